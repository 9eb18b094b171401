/*
 * Drives the e-book reader activity through its CurlView in an 800x480 dp landscape configuration.
 * It covers page spreads and swipes, the recording icon, the recording error, and voice playback
 * that turns pages. Settings on the application object are made before openReader, so the reader
 * starts with them. Touches reach the view through dispatchTouchEvent, and idle lets time pass for
 * timed playback. Results are checked by index, files, the icon bitmap, the latest alert and
 * pixels of a fresh full-view drawing.
 */
package fi.norvotra.curl;

import static com.milero.ebook.TestSupport.app;
import static com.milero.ebook.TestSupport.idle;
import static com.milero.ebook.TestSupport.openReader;
import static com.milero.ebook.TestSupport.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.milero.album.R;
import com.milero.ebook.LoadVoice;
import com.milero.ebook.TestSupport;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class EbookCurlTest {

	private static final int TEAL = 0xFF007878;

	private static int pixel(CurlView view, int x, int y) {
		// Draws the whole view anew on each call, so a pixel reflects the spread at the current
		// index.
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		return b.getPixel(x, y);
	}

	private static void tapIcon(EbookCurlAbstractActivity reader) {
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point inside funcRect, 50 ms apart, make a tap on the reader's
		// function icon.
		int x = reader.funcRect.centerX(), y = reader.funcRect.centerY();
		reader.mCurlView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		reader.mCurlView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static CharSequence latestAlert() {
		// Reads the message of the most recent AlertDialog through its Robolectric shadow.
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage();
	}

	@Test
	public void coverSpreadsAndEndPageTurnBySwipe() throws Exception {
		EbookCurlAbstractActivity reader = openReader();
		CurlView view = reader.mCurlView;
		int w = view.getWidth(), h = view.getHeight();
		assertEquals(0, view.getCurrentIndex());
		// cover on the right, white; nothing but the background on the left
		assertEquals(0xFFFFFFFF, pixel(view, w * 3 / 4, h / 4));
		assertEquals(0xFFFFFFE6, pixel(view, w / 4, h / 2));

		// A swipe from 0.9w to 0.1w gives dx = -0.8w, past the w/10 threshold, so the index goes
		// up by one.
		swipe(view, w * 0.9f, h / 2, w * 0.1f, h / 2);
		assertEquals(1, view.getCurrentIndex());
		// page 0's frame: its left edge on the left page, its right edge on the right page
		assertEquals(TEAL, pixel(view, 2, h / 2));
		assertEquals(TEAL, pixel(view, w - 3, h / 2));
		assertEquals(0xFFFFFFFF, pixel(view, w / 2 + 20, h / 2));

		swipe(view, w * 0.1f, h / 2, w * 0.9f, h / 2);
		assertEquals(0, view.getCurrentIndex());

		view.setCurrentIndex(4);
		// the end page on the left with the logo; no page on the right
		assertEquals(0xFF288C3C, pixel(view, w / 6 + w / 24, h - 20 - w / 24));
		assertEquals(0xFFFFFFE6, pixel(view, w * 3 / 4, h / 2));
		// setCurrentIndex clamps to the page count, and reading back 4 after this swipe means the
		// count is 4. So the right page is never requested (4 < 4 fails), and the forward swipe's
		// 5 is held at 4.
		swipe(view, w * 0.9f, h / 2, w * 0.1f, h / 2);
		assertEquals(4, view.getCurrentIndex());
	}

	@Test
	public void recordingTapStartsAndStopsTheRecorder() throws Exception {
		app().record_voice = 1;
		app().voice_name = "Nowy";
		// Folder 1 is made before the reader opens, matching record_voice = 1; the next test sets
		// 2 without such a folder and expects the error.
		new File(app().getFilesDir(), "1").mkdir();
		EbookCurlAbstractActivity reader = openReader();
		// The icon pixel at (24,24) is read before, during and after recording; it takes another
		// value while recording and its first value again once stopped.
		assertEquals(0xFFDC1E1E, reader.funcBitmap.getPixel(24, 24));
		swipe(reader.mCurlView, 700, 200, 100, 200);

		tapIcon(reader);
		assertTrue(new File(app().getFilesDir(), "1/0-1.mp3").exists());
		assertTrue(reader.mRecorderActive);
		assertEquals(0xFF5A5A5A, reader.funcBitmap.getPixel(24, 24));

		tapIcon(reader);
		assertFalse(reader.mRecorderActive);
		assertEquals(0xFFDC1E1E, reader.funcBitmap.getPixel(24, 24));
		// Stopping the recorder leaves the page where it was.
		assertEquals(1, reader.mCurlView.getCurrentIndex());

		// back during a recording stops it
		tapIcon(reader);
		reader.onBackPressed();
		assertFalse(reader.mRecorderActive);
	}

	@Test
	public void recordingIntoAMissingVoiceFolderShowsTheError() throws Exception {
		app().record_voice = 2;
		app().voice_name = "Nowy";
		EbookCurlAbstractActivity reader = openReader();
		swipe(reader.mCurlView, 700, 200, 100, 200);
		tapIcon(reader);
		assertFalse(reader.mRecorderActive);
		assertEquals("B\u0142\u0105d podczas tworzenia nagrania", latestAlert().toString());
	}

	@Test
	public void anImportedVoicePlaysPageAfterPage() throws Exception {
		LoadVoice.wypakujVoice(app(), TestSupport.voicePack("0-1.mp3", "abc", "0-2.mp3", "abc").getPath());
		app().reading_voice = 1;
		// Each data source reports a 1000 ms track, so idle(1100) covers one track and idle(1500)
		// more than one.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		EbookCurlAbstractActivity reader = openReader();
		CurlView view = reader.mCurlView;
		swipe(view, 700, 200, 100, 200);
		assertEquals(0xFF1E5AC8, reader.funcBitmap.getPixel(30, 24));

		// a second tap stops the track, so the page stays
		tapIcon(reader);
		tapIcon(reader);
		idle(1500);
		assertEquals(1, view.getCurrentIndex());

		// each finished track turns the page and plays the next; page 3 has none
		tapIcon(reader);
		idle(1100);
		assertEquals(2, view.getCurrentIndex());
		idle(1100);
		assertEquals(3, view.getCurrentIndex());
		// The expected text is read from the voice_empty resource, so the check follows that
		// string's wording.
		assertEquals(app().getString(R.string.voice_empty), latestAlert().toString());

		reader.onBackPressed();
		// Back with nothing playing or recording finishes the activity.
		assertTrue(reader.isFinishing());
	}
}
