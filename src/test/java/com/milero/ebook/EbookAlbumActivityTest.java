/*
 * Tests EbookAlbumActivityAbstract under Robolectric over the application's album from
 * assets/album.xml. It covers browsing that stops at both ends, page turns by presses near the top
 * corners and by swipes, a three-item menu, and recording and playing a page's voice in numbered
 * slot folders under the files folder.
 */
package com.milero.ebook;

import static com.milero.ebook.TestSupport.app;
import static com.milero.ebook.TestSupport.idle;
import static com.milero.ebook.TestSupport.loadAlbum;
import static com.milero.ebook.TestSupport.press;
import static com.milero.ebook.TestSupport.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.Menu;

import com.milero.album.AlbumActivity;
import com.milero.album.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class EbookAlbumActivityTest {

	private static EbookAlbumActivityAbstract open() throws Exception {
		// The activity reads the application's album, so the album is loaded first.
		loadAlbum(null);
		return Robolectric.buildActivity(EbookAlbumActivityAbstract.class).setup().get();
	}

	private static String latestAlert() {
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void browsesTheAppsAlbumWithoutWrapping() throws Exception {
		EbookAlbumActivityAbstract a = open();
		int w = a.imgView.winWidth, h = a.imgView.winHeight;
		assertSame(app().album.pages[0], a.Page);
		assertEquals(app().album.pages[0].getOpis(), a.tx.getText().toString());
		assertEquals(240, a.imgView.getBitmap().getWidth());

		a.priorPage();
		assertEquals(0, a.PageNo);
		// A press near the top-right corner turns to the next page, and the application's
		// currentPageNo follows.
		press(a.imgView, w - 10, 10);
		assertEquals(1, a.PageNo);
		assertEquals(1, app().currentPageNo);
		// a vertical fling on the image shows the page's next image
		swipe(a.imgView, w / 2, h / 2, w / 2, h / 2 + h / 3);
		assertEquals(1, a.Page.getCurrentImageNo());
		swipe(a.imgView, w * 0.9f, h / 2, w * 0.1f, h / 2);
		assertEquals(2, a.PageNo);
		swipe(a.imgView, w * 0.9f, h / 2, w * 0.1f, h / 2);
		// Page 2 is the last of three, so a further swipe leaves it there.
		assertEquals(2, a.PageNo);
		press(a.imgView, 10, 10);
		assertEquals(1, a.PageNo);

		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		assertEquals(3, menu.size());
		a.onOptionsItemSelected(menu.findItem(AlbumActivity.EXIT_MENUID));
		assertTrue(a.isFinishing());
	}

	@Test
	public void recordsAndPlaysThePagesVoice() throws Exception {
		app().record_voice = 1;
		// Slot folder 1 is made beforehand; slot 2 is not, and recording with record_voice 2 ends
		// with voice_createfile_error.
		new File(app().getFilesDir(), "1").mkdir();
		EbookAlbumActivityAbstract a = open();
		assertTrue(a.imgView.drawFunc);
		a.startRecording();
		assertTrue(a.mRecorderActive);
		assertNotNull(a.imgView.funcBitmap);
		// Recording on page 0 into slot 1 creates 1/0-1.mp3 and sets the image view's function
		// bitmap.
		assertTrue(new File(app().getFilesDir(), "1/0-1.mp3").exists());
		a.stopRecording();
		assertFalse(a.mRecorderActive);

		app().record_voice = 2;
		a.startRecording();
		assertFalse(a.mRecorderActive);
		assertEquals(a.getString(R.string.voice_createfile_error), latestAlert());

		// the icon shows where the reading voice has a recording
		app().record_voice = 0;
		app().reading_voice = 1;
		a.setCurrentPage(0);
		// Page 0 has 1/0-1.mp3 from the recording above; page 1 has no recording.
		assertTrue(a.imgView.drawFunc);
		a.setCurrentPage(1);
		assertFalse(a.imgView.drawFunc);

		a.startReading();
		assertEquals(a.getString(R.string.voice_empty), latestAlert());

		// Every media file reports a 1000 ms duration, so idling 1100 ms lets playback complete
		// and turns to page 1.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		a.setCurrentPage(0);
		a.startReading();
		assertTrue(a.mediaPlayer.isPlaying());
		idle(1100);
		assertEquals(1, a.PageNo);
		// the finished player plays the next page's recording
		new File(app().getFilesDir(), "1/0-2.mp3").createNewFile();
		shadowOf(a.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		a.startReading();
		assertTrue(a.mediaPlayer.isPlaying());
		a.stopReading();
		assertEquals(null, a.mediaPlayer);
	}
}
