/*
 * Tests AlbumActivity under Robolectric: browsing pages by calls, swipes and the options menu,
 * dialogs opened by pressing objects on the image, owner images added and deleted, and the rules
 * for the first image shown, the title text size and wrapping at the ends of the page list. Each
 * test sets an album on the activity and shows page 0 before the activity starts, then drives the
 * image view with synthetic touches.
 */
package com.milero.album;

import static com.milero.ebook.TestSupport.app;
import static com.milero.ebook.TestSupport.loadAlbum;
import static com.milero.ebook.TestSupport.press;
import static com.milero.ebook.TestSupport.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

	/** AlbumActivity as a caller opens it: its album set, then the first page, before the first layout. */
	private static AlbumActivity open(String albumName) throws Exception {
		// Only create runs here, so the album and the current page are set before start, resume
		// and the first layout; a null name loads assets/album.xml.
		ActivityController<AlbumActivity> c = Robolectric.buildActivity(AlbumActivity.class).create();
		c.get().album = loadAlbum(albumName);
		c.get().setCurrentPage(0);
		return c.start().resume().visible().get();
	}

	/** Presses the screen where onDraw draws the image point x,y. */
	private static void pressImage(AlbumActivity a, int x, int y) {
		// The image view keeps its scale and image offset in private fields, read reflectively; an
		// image point lands on screen at (offset + point) * scale, so this follows whatever
		// fitting the first layout chose.
		float scale = ReflectionHelpers.getField(a.imgView, "ScaleFactor");
		float left = ReflectionHelpers.getField(a.imgView, "ooX");
		float top = ReflectionHelpers.getField(a.imgView, "ooY");
		press(a.imgView, (left + x) * scale, (top + y) * scale);
	}

	private static Dialog pressedDialog(AlbumActivity a, int x, int y) {
		// Clearing the latest dialog first lets a press that opens nothing return null.
		ShadowDialog.reset();
		pressImage(a, x, y);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void browsesWithWrapAroundMenuAboutAndZoom() throws Exception {
		AlbumActivity a = open(null);
		int w = a.imgView.winWidth, h = a.imgView.winHeight;
		assertEquals("Na łące kwitną\nwiosenne kwiaty.#Słońce świeci\nnad całą łąką.", a.tx.getText().toString());
		// From page 0 of the three-page asset album, going back wraps to page 2, and a
		// right-to-left swipe from there wraps forward to page 0.
		a.priorPage();
		assertEquals(2, a.PageNo);
		swipe(a.imgView, w * 0.9f, h / 2, w * 0.1f, h / 2);
		assertEquals(0, a.PageNo);
		swipe(a.imgView, w * 0.9f, h / 2, w * 0.1f, h / 2);
		assertSame(a.album.pages[1], a.Page);
		// a vertical fling on the image shows the page's next image
		swipe(a.imgView, w / 2, h / 2, w / 2, h / 2 + h / 3);
		assertEquals(1, a.Page.getCurrentImageNo());
		assertEquals(200, a.imgView.getBitmap().getWidth());

		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		assertEquals(6, menu.size());
		a.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(AlbumActivity.PLAY_ON_MENUID).isVisible());
		assertFalse(menu.findItem(AlbumActivity.PLAY_OFF_MENUID).isVisible());
		// Selecting the PLAY_OFF_MENUID item turns image playing on, after which the prepared menu
		// swaps which of the two play items is visible.
		a.onOptionsItemSelected(menu.findItem(AlbumActivity.PLAY_OFF_MENUID));
		a.onPrepareOptionsMenu(menu);
		assertTrue(a.imgView.getPlayingImg());
		assertFalse(menu.findItem(AlbumActivity.PLAY_ON_MENUID).isVisible());
		assertTrue(menu.findItem(AlbumActivity.PLAY_OFF_MENUID).isVisible());

		a.onOptionsItemSelected(menu.findItem(AlbumActivity.ABOUT_MENUID));
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Album rodzinny", shadowOf(about).getTitle().toString());
		WebView web = (WebView) shadowOf(about).getView();
		// The About dialog's body is a WebView, so its text is checked in the HTML last loaded
		// into it.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("albumu.<br>Zdjęcia"));

		a.onOptionsItemSelected(menu.findItem(AlbumActivity.NEXT_MENUID));
		assertEquals(2, a.PageNo);
		a.onOptionsItemSelected(menu.findItem(AlbumActivity.EXIT_MENUID));
		assertTrue(a.isFinishing());
	}

	@Test
	public void pressOnAnObjectOpensItsDialog() throws Exception {
		AlbumActivity a = open("/test-album.xml");
		// Point 160,100 is the centre of the Drzewo object's rectangle, 120,60 to 200,140 in the
		// test album; the dialog's picture is 80 by 80, the same size as that rectangle.
		Dialog d = pressedDialog(a, 160, 100);
		assertTrue(d.isShowing());
		assertEquals("Drzewo", shadowOf(d).getTitle().toString());
		assertEquals("Stare\ndrzewo", ((TextView) d.findViewById(R.id.TextView01)).getText().toString());
		BitmapDrawable picture = (BitmapDrawable) ((ImageView) d.findViewById(R.id.ImageView01)).getDrawable();
		assertEquals(80, picture.getBitmap().getWidth());
		assertEquals(80, picture.getBitmap().getHeight());
		d.findViewById(R.id.Button01).performClick();
		assertFalse(d.isShowing());

		// Point 100,100 lies left of that rectangle and, by this assertion, outside every other
		// object, so no dialog appears.
		assertNull(pressedDialog(a, 100, 100));

		// no description: the object's own picture alone
		d = pressedDialog(a, 190, 25);
		assertEquals("Ptak", shadowOf(d).getTitle().toString());
		assertNull(d.findViewById(R.id.TextView01));
		// Without a text view, the first child of the dialog's content is the image, 24 pixels
		// wide.
		assertEquals(24, ((BitmapDrawable) ((ImageView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void ownImagesAreAddedShownAndDeleted() throws Exception {
		AlbumActivity a = open("/test-album.xml");
		// p1.png is copied into the files folder so the owner image is a real file that
		// deleteOwnImage can remove.
		File own = new File(app().getFilesDir(), "moje.png");
		try (InputStream in = app().getAssets().open("p1.png")) {
			Files.copy(in, own.toPath());
		}
		Xstrona p = a.album.pages[0];
		p.addOwnImage(own.getPath());
		assertTrue(p.hasOwnerImages);
		// With default_1_image at -2, showing page 0 again picks the owner image, index 1, which
		// is p1.png at 160 pixels wide.
		a.default_1_image = -2;
		a.setCurrentPage(0);
		assertEquals(1, p.getCurrentImageNo());
		assertEquals(160, a.imgView.getBitmap().getWidth());
		p.deleteOwnImage(1);
		assertFalse(own.exists());
		assertEquals(1, p.getImagesCount());
	}

	@Test
	public void pageRules() throws Exception {
		AlbumActivity a = open("/test-album.xml");
		Xstrona p = a.album.pages[0];
		// Only a path is added, with no file copied; it gives the page a second image index for
		// the rules below.
		p.addOwnImage(new File(app().getFilesDir(), "moje.png").getPath());
		a.default_1_image = -1;
		a.setCurrentPage(0);
		assertEquals(0, p.getCurrentImageNo());
		// Here -1 picks image 0, and 5, past the last index, ends at the last image, 1.
		a.default_1_image = 5;
		a.setCurrentPage(0);
		assertEquals(1, p.getCurrentImageNo());
		// -1 with only owner images on the page: the first
		p.img[0].bmp.setBitmap(new File(app().getFilesDir(), "inne.png").getPath());
		a.default_1_image = -1;
		a.setCurrentPage(0);
		assertEquals(0, p.getCurrentImageNo());

		// title size: the page's, else the album's, else 48
		Xstrona q = a.album.pages[1];
		q.title_font_size = "20";
		a.setCurrentPage(1);
		assertEquals(20f, a.imgView.titlePaint.getTextSize(), 0);
		q.title_font_size = "";
		// 30 is the test album's own title_font_size.
		a.setCurrentPage(1);
		assertEquals(30f, a.imgView.titlePaint.getTextSize(), 0);
		a.album.title_font_size = "";
		a.setCurrentPage(1);
		assertEquals(48f, a.imgView.titlePaint.getTextSize(), 0);

		// ends of the page list wrap only outside ebook mode
		a.listaCykliczna = false;
		a.nextPage();
		assertEquals(1, a.PageNo);
		a.setCurrentPage(0);
		a.priorPage();
		assertEquals(0, a.PageNo);
	}
}
