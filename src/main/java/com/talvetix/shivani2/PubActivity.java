/*
 * An Activity that keeps a shared registry of live screens and offers helpers for toasts, resource
 * strings, dialogs, HTTP calls and saving bitmaps. onResume adds the instance to Var.appContent
 * and onDestroy removes it, so exits can finish every screen still registered before ending the
 * process. The static quit dialog sends each menu choice either to a market intent, to exits, or
 * to nothing. The HTTP helpers build a fresh client on each call and turn failures into plain
 * return strings instead of thrown exceptions.
 */
package com.talvetix.shivani2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.ads.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class PubActivity extends Activity 
{
	String[] smcodeget;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
		
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// The base call runs before registration, so the instance is only listed once its resume
		// has gone through.
		super.onResume();
		// onResume runs every time the screen returns to the foreground, so the contains check
		// keeps the same activity from being listed twice.
		if (!Var.appContent.contains(this))
			Var.appContent.add(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing on destroy keeps exits from calling finish on an activity that is already gone.
		Var.appContent.remove(this);
	}

	public void Show(String content)
	{
		// Shows a long toast using this activity as the context.
		Toast.makeText(this, content, Toast.LENGTH_LONG).show();
	}
	
	public String getRs(int iStrName)
	{
		// Looks up a string resource by its id, for example an R.string constant.
		return getResources().getString(iStrName);
	}
	
	static String sApp = "alld";
	
	
	/**
	 * Finishes every registered activity first, then kills this process and calls System.exit;
	 * exceptions from that shutdown are swallowed.
	 */
	public static void exits(Context context){ 
        
		for(Activity activity : Var.appContent)
		{
			activity.finish();
		}
        			
		try{
			android.os.Process.killProcess(android.os.Process.myPid()); 
			System.exit(0); 
		} 
		catch(Exception e){ } 
	}
	
	public static void showDialog(final Context context)
	{
		DialogInterface.OnClickListener onselect = new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into createPopupList, so case 0 is the first label and case 3
				// the fourth; the two must stay in the same order.
				switch (which) {
				case 0:					
					// Opens the market page for this app's own package, then shuts the whole app
					// down through exits.
					Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(it);
					exits(context);
					break;
				case 1:
					exits(context);
					break;
				// Picking an item already closes the list dialog, so the cancel entry needs no
				// action.
				case 2:
					break;
				case 3:
					// Opens a market search for Var.marketdeveloper without exiting, so the app
					// keeps running underneath.
					uri = Uri.parse("market://search?q=pub:" + Var.marketdeveloper);
					it = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(it);
					break;
				}
			}
		};
			
		String createPopupList[] = new String[]
		{
			context.getResources().getString(bt.gg.jason.yes8.R.string.Star_rating),
			context.getResources().getString(bt.gg.jason.yes8.R.string.confirm),
			context.getResources().getString(bt.gg.jason.yes8.R.string.cancel),
			context.getResources().getString(bt.gg.jason.yes8.R.string.view_more)
		};
		AlertDialog alertDialog;
		alertDialog = new AlertDialog.Builder(context).setIcon(android.R.drawable.btn_star)
				.setTitle(context.getResources().getString(bt.gg.jason.yes8.R.string.quit))
				.setItems(createPopupList, onselect)
				.create();
		alertDialog.show();
	}
	
	/**
	 * Timeouts in milliseconds: 3000 to open a connection and 5000 to wait for data on the socket.
	 */
	private static int timeoutConnection = 3000;		
	private static int timeoutSocket = 5000;
	/**
	 * Posts params as a UTF-8 form body; a 200 reply returns the body text, while any other status
	 * or any exception returns the string error.
	 */
	public static String postUrl( String url, List<NameValuePair> params) throws Exception
	{
	    StringBuilder sb = new StringBuilder();
	    try
        {
    	     HttpPost httpRequest =new HttpPost(url);        
    	    httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
    	    HttpResponse httpResponse =getHeepClient().execute(httpRequest);    
    	    if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
    	    {
    	    	String strResult = EntityUtils.toString(httpResponse.getEntity(),HTTP.UTF_8);
				sb.append(strResult);
				Log.v("main", strResult);
    	    }
    	    else
    	    {
    	    	Log.v("main", "Error Response: "+ httpResponse.getStatusLine().toString());
    	    	sb.append("error");
    	    }
	        
        }
        catch(Exception e)
        {
        	// String.valueOf keeps the log call working when the exception message is null.
        	Log.v("main", String.valueOf(e.getMessage()));
        	sb.append("error");
        }
	    
		return sb.toString();
	}
		
	public static HttpClient getHeepClient()
	{
		// Each call builds a new client carrying the two static timeouts, so no connection state
		// is shared between requests.
		HttpParams httpParameters = new BasicHttpParams();
	
		HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		
		return new DefaultHttpClient(httpParameters);
	}
	
	/**
	 * Index 0 holds a layout id from com.google.ads.R, and indices 1 to 52 hold drawables a1 to
	 * a52, so index n maps to drawable an; for example index 5 is a5.
	 */
	protected Integer[] mThumbIds = {
			R.layout.admob_320_50_test,
			bt.gg.jason.yes8.R.drawable.a1, bt.gg.jason.yes8.R.drawable.a2,
			bt.gg.jason.yes8.R.drawable.a3, bt.gg.jason.yes8.R.drawable.a4,
			bt.gg.jason.yes8.R.drawable.a5, bt.gg.jason.yes8.R.drawable.a6,
			bt.gg.jason.yes8.R.drawable.a7, bt.gg.jason.yes8.R.drawable.a8,
			bt.gg.jason.yes8.R.drawable.a9, bt.gg.jason.yes8.R.drawable.a10,
			bt.gg.jason.yes8.R.drawable.a11, bt.gg.jason.yes8.R.drawable.a12,
			bt.gg.jason.yes8.R.drawable.a13, bt.gg.jason.yes8.R.drawable.a14,
			bt.gg.jason.yes8.R.drawable.a15, bt.gg.jason.yes8.R.drawable.a16,
			bt.gg.jason.yes8.R.drawable.a17, bt.gg.jason.yes8.R.drawable.a18,
			bt.gg.jason.yes8.R.drawable.a19, bt.gg.jason.yes8.R.drawable.a20,
			bt.gg.jason.yes8.R.drawable.a21,bt.gg.jason.yes8.R.drawable.a22,
			bt.gg.jason.yes8.R.drawable.a23,bt.gg.jason.yes8.R.drawable.a24,
			bt.gg.jason.yes8.R.drawable.a25, bt.gg.jason.yes8.R.drawable.a26,
			bt.gg.jason.yes8.R.drawable.a27,bt.gg.jason.yes8.R.drawable.a28,
			bt.gg.jason.yes8.R.drawable.a29,bt.gg.jason.yes8.R.drawable.a30,
			bt.gg.jason.yes8.R.drawable.a31,bt.gg.jason.yes8.R.drawable.a32,
			bt.gg.jason.yes8.R.drawable.a33,bt.gg.jason.yes8.R.drawable.a34,
			bt.gg.jason.yes8.R.drawable.a35,bt.gg.jason.yes8.R.drawable.a36,
			bt.gg.jason.yes8.R.drawable.a37, bt.gg.jason.yes8.R.drawable.a38,
			bt.gg.jason.yes8.R.drawable.a39,bt.gg.jason.yes8.R.drawable.a40,
			bt.gg.jason.yes8.R.drawable.a41,bt.gg.jason.yes8.R.drawable.a42,
			bt.gg.jason.yes8.R.drawable.a43,bt.gg.jason.yes8.R.drawable.a44,
			bt.gg.jason.yes8.R.drawable.a45,bt.gg.jason.yes8.R.drawable.a46,
			bt.gg.jason.yes8.R.drawable.a47,bt.gg.jason.yes8.R.drawable.a48,
			bt.gg.jason.yes8.R.drawable.a49,bt.gg.jason.yes8.R.drawable.a50,
			bt.gg.jason.yes8.R.drawable.a51,bt.gg.jason.yes8.R.drawable.a52,
    };
	
	
	
	/**
	 * Writes bm as a JPEG at quality 100 under /sdcard and returns a prefixed status string, for
	 * example url icons/x.jpg gives success:/sdcard/icons/x.jpg.
	 */
	protected String storeImageToFile(String url,Bitmap bm){

		// url is appended as given; if its folders do not exist, opening the stream fails and the
		// method returns fail: with that exception.
		String path = "/sdcard/" + url;
		
		File myIconFile = new File(path);

		try{
			FileOutputStream out = new FileOutputStream(myIconFile);
			try{
				if(bm.compress(Bitmap.CompressFormat.JPEG, 100, out)){
				    out.flush();
				}
				else{
					// A failed compress is turned into an IOException, so the catch below reports
					// it as fail:java.io.IOException: JPEG compression failed.
					throw new IOException("JPEG compression failed");
				}
			}
			finally{
				// The finally block closes the stream on success and on compression failure alike.
				out.close();
			}
		}
		catch(FileNotFoundException e){
			e.printStackTrace();
			return "fail:" + e.toString();
		}
		catch(IOException e){
			e.printStackTrace();
			return "fail:" + e.toString();
		}
		
		return "success:" + path;		
	}
	
	
	
	
		
	/**
	 * Posts with no body; unlike the form version, a non-200 status or an exception yields an
	 * empty string rather than error.
	 */
	public static String postUrl( String url) throws Exception
	{
	    StringBuilder sb = new StringBuilder();
	    try
        {
    	     HttpPost httpRequest =new HttpPost(url); 
    	    HttpResponse httpResponse =getHeepClient().execute(httpRequest);    
    	    if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
    	    {
    	    	String strResult = EntityUtils.toString(httpResponse.getEntity(),HTTP.UTF_8);
				sb.append(strResult);
    	    }
    	    else
    	    {
    	    	Log.v("main", "Error Response: "+ httpResponse.getStatusLine().toString());
    	    }
	        
        }
        catch(Exception e)
        {
        	Log.v("main", String.valueOf(e.getMessage()));
        }
	    
		return sb.toString();
	}
        /**
         * Sends a GET and returns the body on status 200, otherwise error; exceptions are
         * swallowed and leave error in place.
         */
        public static String getParam( String url)
        {
            // The client is built directly, so the timeouts set in getHeepClient do not apply to
            // this request.
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet get = new HttpGet(url);
            String rev = "error";
            try
            {
            	HttpResponse response = httpclient.execute(get);
    			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
    			{
    				// No charset is passed here, so EntityUtils uses the charset the response
    				// declares, or ISO-8859-1 when it declares none.
    				rev = EntityUtils.toString(response.getEntity());
    			} 
    			else 
    			{
    				rev = "error";
    			}
            }catch(Exception e){}
            return rev;
        }
        
        /**
         * Shows a two-button message dialog with caller-supplied labels; both listeners are empty,
         * so either button only dismisses it and the caller gets no result back.
         */
        public void showDialog(String title,String message, String sOk, String sCancle,Context context)
        {
        	AlertDialog alertDialog = new AlertDialog.Builder(context)     
            .setTitle(title)     
            .setMessage(message)     
            .setPositiveButton(sOk, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					
				}
			})     
            .setNegativeButton(sCancle, new DialogInterface.OnClickListener() {				
				public void onClick(DialogInterface dialog, int which) {
				}
			})    
            .create();
        	alertDialog.show();  
        }
}
