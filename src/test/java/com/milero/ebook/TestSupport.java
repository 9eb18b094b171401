package com.milero.ebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.milero.album.AlbumReader;
import com.milero.album.Xalbum;

import fi.norvotra.curl.EbookCurlAbstractActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helpers: the app's start as a device makes it, an album read the way the app reads it,
 * and touches as a finger gives them.
 */
public class TestSupport {

	public static EbookApplicationAbstract app() {
		return (EbookApplicationAbstract) RuntimeEnvironment.getApplication();
	}

	/** Starts the manifest's launcher; gives the intent it starts once the album has loaded. */
	public static Intent launch() throws Exception {
		// The launcher is taken from the manifest, so the test follows the manifest rather than a
		// named class.
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Activity launcher = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
		Intent next = null;
		// This waits up to 200 * 50 ms. The sleep lets the background load run and idle runs its
		// main-thread callbacks. The result is null if nothing was started.
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(launcher).getNextStartedActivity();
		}
		return next;
	}

	public static EbookCurlAbstractActivity openReader() throws Exception {
		return Robolectric.buildActivity(EbookCurlAbstractActivity.class, launch()).setup().get();
	}

	/** Reads an album resource (assets/album.xml when name is null) into the application. */
	public static Xalbum loadAlbum(String name) throws Exception {
		// The album is stored in the application before reading, as LoadAlbum does.
		app().album = new Xalbum(app());
		new AlbumReader(app(), app().album).loadData(name == null ? app().getAssets().open("album.xml")
				: TestSupport.class.getResourceAsStream(name));
		return app().album;
	}

	/** A voice pack in the cache folder: entry names, each followed by its text. */
	public static File voicePack(String... entries) throws Exception {
		// Each call writes the same file, so callers rename it to keep a pack.
		File zip = new File(app().getCacheDir(), "glos.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// Entries come in name/text pairs; an odd count throws ArrayIndexOutOfBoundsException.
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry(entries[i]));
				out.write(entries[i + 1].getBytes("UTF-8"));
			}
		}
		return zip;
	}

	public static void idle(long millis) {
		// idleFor advances the main looper's clock and runs the delayed messages that fall due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A press held past the tap timeout, then let go. */
	public static void press(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The 150 ms of looper time lets timed gesture messages run before the release.
		idle(150);
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y, 0));
		idle(0);
	}

	/** A quick swipe from x1,y1 to x2,y2. */
	public static void swipe(View view, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		// One midway move and 40 ms from start to end make the swipe fast enough to count as a
		// fling.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, y2, 0));
		idle(0);
	}
}
