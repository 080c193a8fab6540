/*
 * Holds app-wide static state: the list of live activities that the exit path finishes, and the
 * publisher name used in store searches.
 */
package com.talvetix.shivani2;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Var 
{
	// Each activity that has resumed and is not yet destroyed, once; PubActivity.exits() finishes them all.
	public static List<Activity> appContent = new ArrayList<Activity>();
	
	// The publisher that the quit menu's view_more item searches the store for.
	public static String marketdeveloper = "talvetix";
}
