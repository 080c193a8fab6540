/*
 * Robolectric tests for PubActivity, started through the package's launch intent so the manifest's
 * launcher entry is checked too. Each test gets a local HttpServer on a free port. It records the
 * method and body of the last request in received and answers with a fixed UTF-8 body, using
 * whatever status the test has set. catchExit installs a SecurityManager that records the
 * System.exit status and blocks the exit, and stop removes it again. The tests cover activity
 * tracking in Var.appContent, the quit menu's item order and actions, the HTTP helpers' failure
 * values, the thumbnail ids and image saving.
 */
package com.talvetix.shivani2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import bt.gg.jason.yes8.R;

@RunWith(RobolectricTestRunner.class)
public class PubActivityTest
{
	private ActivityController<PubActivity> controller;
	private PubActivity activity;
	private HttpServer server;
	private String base;
	private int status = 200;
	private String received;
	private Integer exitStatus;

	@Before
	public void start() throws Exception {
		// appContent is static and outlives each test, so stale activities from an earlier test
		// would break the list equality checks.
		Var.appContent.clear();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("bt.gg.jason.yes8");
		// Fails early if PubActivity is no longer the package's launcher activity.
		assertEquals(PubActivity.class.getName(), launch.getComponent().getClassName());
		controller = Robolectric.buildActivity(PubActivity.class, launch).setup();
		activity = controller.get();

		// Port 0 lets the OS pick a free port; base reads the chosen port back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// Each request overwrites received, so an assertion sees only the latest call.
			received = ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] body = "héllo".getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
			// status is read when the response is sent, so a test can change it between calls;
			// body.length counts bytes, which is 6 for "héllo" because é takes two.
			ex.sendResponseHeaders(status, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stop() {
		server.stop(0);
		// Runs even when catchExit was not called, and the no-op checkPermission lets this reset
		// pass.
		System.setSecurityManager(null);
	}

	// Lets a test see System.exit(0): exits() swallows the exception that stops it.
	private void catchExit() {
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission perm) { }
			@Override public void checkExit(int status) {
				exitStatus = status;
				// Throwing keeps the test JVM alive; exits() swallows the exception, so exitStatus
				// is the only trace left.
				throw new SecurityException("exit");
			}
		});
	}

	@Test
	public void startAddsActivityOnEveryResume() {
		assertEquals(Arrays.asList(activity), Var.appContent);
		// A second resume must not add a duplicate entry.
		controller.pause().resume();
		assertEquals(Arrays.asList(activity), Var.appContent);
		// Destroy removes the entry, leaving the list empty.
		controller.pause().stop().destroy();
		assertTrue(Var.appContent.isEmpty());
	}

	@Test
	public void showMakesLongToast() {
		activity.Show("hi");
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void getRsReadsString() {
		assertEquals(activity.getString(R.string.quit), activity.getRs(R.string.quit));
		assertFalse(activity.getRs(R.string.quit).isEmpty());
	}

	@Test
	public void exitsFinishesAllAndExits() {
		catchExit();
		PubActivity.exits(activity);
		assertTrue(activity.isFinishing());
		assertEquals(Integer.valueOf(0), exitStatus);
	}

	private AlertDialog openQuitMenu() {
		PubActivity.showDialog(activity);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void quitMenu() {
		catchExit();
		AlertDialog dialog = openQuitMenu();
		assertEquals(activity.getString(R.string.quit), shadowOf(dialog).getTitle());
		assertArrayEquals(new String[] { activity.getString(R.string.Star_rating), activity.getString(R.string.confirm),
				activity.getString(R.string.cancel), activity.getString(R.string.view_more) }, shadowOf(dialog).getItems());

		// Item indices are 0 Star_rating, 1 confirm, 2 cancel, 3 view_more; cancel only closes the
		// dialog.
		shadowOf(dialog).clickOnItem(2);
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(exitStatus);
		assertFalse(activity.isFinishing());

		// view_more starts a store search for the publisher and does not exit.
		shadowOf(openQuitMenu()).clickOnItem(3);
		assertEquals("market://search?q=pub:" + Var.marketdeveloper, shadowOf(activity).getNextStartedActivity().getDataString());
		assertNull(exitStatus);

		// confirm exits with status 0 and starts no activity.
		shadowOf(openQuitMenu()).clickOnItem(1);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(Integer.valueOf(0), exitStatus);

		// Cleared because the confirm click already set it, and a stale 0 would let the next check
		// pass.
		exitStatus = null;
		// Star_rating opens the app's store page and then exits.
		shadowOf(openQuitMenu()).clickOnItem(0);
		assertEquals("market://details?id=bt.gg.jason.yes8", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals(Integer.valueOf(0), exitStatus);
	}

	@Test
	public void postUrlWithParams() throws Exception {
		assertEquals("héllo", PubActivity.postUrl(base, Arrays.asList(new BasicNameValuePair("q", "a é"))));
		// Form encoding turns the space into + and é into its UTF-8 percent bytes.
		assertEquals("POST q=a+%C3%A9", received);
		status = 500;
		// With params, a non-200 reply yields "error".
		assertEquals("error", PubActivity.postUrl(base, Arrays.asList(new BasicNameValuePair("q", "x"))));
	}

	@Test
	public void postUrlWithoutBody() throws Exception {
		assertEquals("héllo", PubActivity.postUrl(base));
		assertEquals("POST ", received);
		status = 404;
		// Without params, a non-200 reply yields an empty string instead.
		assertEquals("", PubActivity.postUrl(base));
	}

	@Test
	public void getParamGets() {
		assertEquals("héllo", PubActivity.getParam(base));
		assertEquals("GET ", received);
		status = 500;
		// getParam returns "error" on a 500, like the form variant.
		assertEquals("error", PubActivity.getParam(base));
	}

	@Test
	public void thumbIdsResolve() {
		// 53 entries: index 0 is the ad test layout, and 1 to 52 are drawables named a1 to a52.
		assertEquals(53, activity.mThumbIds.length);
		assertEquals(com.google.ads.R.layout.admob_320_50_test, (int) activity.mThumbIds[0]);
		assertNotNull(activity.getResources().getLayout(activity.mThumbIds[0]));
		for (int n = 1; n <= 52; n++) {
			assertEquals("a" + n, activity.getResources().getResourceEntryName(activity.mThumbIds[n]));
			assertNotNull(activity.getDrawable(activity.mThumbIds[n]));
		}
	}

	@Test
	public void storeImageToFile() throws Exception {
		// storeImageToFile writes under /sdcard, so the directory must exist for the success case.
		new File("/sdcard").mkdirs();
		Bitmap bm = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// On success the result is "success:" followed by the full path.
		assertEquals("success:/sdcard/pubtest.jpg", activity.storeImageToFile("pubtest.jpg", bm));
		byte[] jpeg = Files.readAllBytes(new File("/sdcard/pubtest.jpg").toPath());
		// The first two bytes are the JPEG start-of-image marker, showing the bitmap was
		// compressed as JPEG.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		// A parent directory that does not exist makes the write throw; the result is "fail:"
		// followed by the exception text.
		assertTrue(activity.storeImageToFile("missing/x.jpg", bm).startsWith("fail:java.io.FileNotFoundException"));
	}

	@Test
	public void messageDialogButtonsOnlyClose() {
		activity.showDialog("T", "M", "OK", "No", activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("T", shadowOf(dialog).getTitle());
		assertEquals("M", shadowOf(dialog).getMessage());
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The dismiss that follows a button click is delivered through the main looper, so it is
		// run before isShowing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}
}
