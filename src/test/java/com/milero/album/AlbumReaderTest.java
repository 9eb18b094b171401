/*
 * Tests AlbumReader, XmlUtils and BitmapUtils under Robolectric. It covers the fields read from a
 * test album, an inline album with unusual text, bitmaps set directly or by absolute path,
 * background loading behind a progress dialog, reading over HTTP, and the rules of the parser and
 * bitmap helpers. Native graphics mode is on, so decoded bitmaps have their real sizes, which many
 * assertions compare.
 */
package com.milero.album;

import static com.milero.ebook.TestSupport.app;
import static com.milero.ebook.TestSupport.loadAlbum;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.milero.zoomimage.BitmapUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumReaderTest {

	@Test
	public void loadDataReadsTheWholeAlbum() throws Exception {
		Xalbum album = loadAlbum("/test-album.xml");
		assertEquals("Test\nalbum", album.getTytul());
		assertEquals("Autor", album.getAutor());
		assertEquals("Opis\nalbumu", album.getOpis());
		assertEquals(800, album.stageWidth);
		assertEquals(480, album.stageHeight);
		assertEquals(0x102030, album.background_color);
		assertEquals(0x80FF0000, album.title_font_color);
		assertFalse(album.scale_on_width);
		assertEquals("Diavlo_MEDIUM_II_37.otf", album.title_font_name);
		assertEquals("30", album.title_font_size);
		assertEquals(12, album.okladka_left);
		assertEquals(34, album.okladka_top);
		assertEquals(2, album.pages.length);

		Xstrona p = album.pages[0];
		assertEquals("Pierwsza", p.getTytul(false));
		assertEquals("yes", p.sound);
		assertEquals(4, p.ramka_fillx);
		assertEquals(2, p.ramka_filly);
		// a chunk goes to a private file that Xbitmap decodes
		assertEquals("r0.png", p.ramka.getHref());
		assertEquals(24, p.ramka.getBitmap().getWidth());
		Xbitmap image = p.img[0].bmp;
		assertEquals("assets/p0.png", image.getHref());
		assertEquals(240, image.getBitmap().getWidth());
		assertEquals(90, image.getScale());
		assertEquals(5, image.getShiftX());
		assertEquals(6, image.getShiftY());
		assertEquals(Xbitmap.ALIGN_CENTER, image.getAlign());
		assertEquals(Xbitmap.ALIGN_RIGHT, image.getVAlign());
		assertEquals("s0", p.img[0].voice_ref);
		assertEquals("", p.font_name);
		assertEquals("20", p.font_size);
		assertEquals(0xFF102030, p.font_color);
		assertEquals(Paint.Align.RIGHT, p.opis_align);
		assertEquals(new android.graphics.Rect(10, 300, 790, 470), p.text_rect);
		assertEquals("Lewa\nstrona", p.getLeftOpis());
		assertEquals("Prawa        strona", p.getRightOpis());

		Xstrona q = album.pages[1];
		// Page 1's first image is a private file like r0.png above and its second an asset; with
		// no left text, getLeftOpis gives an empty string.
		assertEquals("p1i0.png", q.img[0].bmp.getHref());
		assertEquals(24, q.img[0].bmp.getBitmap().getHeight());
		assertEquals("assets/p1.png", q.img[1].bmp.getHref());
		assertEquals(Paint.Align.CENTER, q.opis_align);
		assertEquals("", q.getLeftOpis());
		assertEquals("Tylko prawa", q.getRightOpis());
	}

	@Test
	public void everyObjectOfAnImageIsRead() throws Exception {
		Xobiekt[] obj = loadAlbum("/test-album.xml").pages[0].img[0].obj;
		// Of the three objects, obj[1] has a four-corner outline whose bounding rectangle is
		// 120,60 to 200,140, and obj[2] has an empty description and its own picture file.
		assertEquals(3, obj.length);
		assertEquals("Drzewo", obj[1].nazwa);
		assertEquals("Stare\ndrzewo", obj[1].opis);
		assertArrayEquals(new int[][] {{120, 60}, {200, 60}, {200, 140}, {120, 140}}, obj[1].wxy);
		assertEquals(new android.graphics.Rect(120, 60, 200, 140), obj[1].getRect());
		assertEquals("Ptak", obj[2].nazwa);
		assertEquals("", obj[2].opis);
		assertEquals("p0i0o2.png", obj[2].bmp.getHref());
	}

	@Test
	public void aFirstPageWithoutNrAndATitleNameWithAHyphen() throws Exception {
		Xalbum album = new Xalbum(app());
		// The album is built inline: a page with no nr attribute, and a title whose text sits
		// inside a backslash-parenthesis wrapper, with a hyphen and a non-ASCII letter.
		new AlbumReader(app(), album).loadData(new ByteArrayInputStream(("<album><strony>"
				+ "<strona tytul=\"\\(Stare Miasto-Zach\u00f3d)\"><opis><t>\\(desc)</t></opis></strona>"
				+ "</strony></album>").getBytes("UTF-8")));
		assertEquals(1, album.pages.length);
		// The wrapper is removed and the hyphen kept; a description that is only such a wrapper
		// reads back as one space.
		assertEquals("Stare Miasto-Zach\u00f3d", album.pages[0].getTytul(false));
		assertEquals(" ", album.pages[0].getOpis());
	}

	@Test
	public void bitmapsSetDirectlyOrByAnAbsolutePathAndFittedToTheScreen() throws Exception {
		Bitmap wide = Bitmap.createBitmap(800, 200, Bitmap.Config.ARGB_8888);
		Xbitmap direct = new Xbitmap(app());
		direct.setBitmap(wide);
		assertSame(wide, direct.getBitmap());
		// full screen, an image wider than the screen keeps its shape
		DisplayMetrics dm = app().getResources().getDisplayMetrics();
		// Fitting the 800 by 200 bitmap to the full screen width keeps its 4:1 shape, so on a
		// 320-pixel-wide screen it becomes 320 by 80.
		Bitmap fitted = direct.getScaledBitmap(true);
		assertEquals(dm.widthPixels, fitted.getWidth());
		assertEquals(Math.round(200f * dm.widthPixels / 800), fitted.getHeight());

		File own = new File(app().getFilesDir(), "moje.png");
		try (InputStream in = app().getAssets().open("p0.png")) {
			Files.copy(in, own.toPath());
		}
		Xbitmap owner = new Xbitmap(app());
		// p0.png is 240 pixels wide, so the factor-2 JPEG and the 120 by 80 request both come out
		// at half that width.
		owner.setBitmap(own.getPath());
		assertEquals(240, owner.getSmallBitmap().getWidth());
		assertEquals(120, owner.getSmallJpegBitmap(2).getWidth());
		assertEquals(120, owner.getBitmapSize(120, 80).getWidth());
	}

	@Test
	public void loadDataxCallsTheListenerAfterLoadingBehindItsDialog() throws Exception {
		android.app.Activity activity = Robolectric.setupActivity(android.app.Activity.class);
		Xalbum album = new Xalbum(activity);
		AlbumReader reader = new AlbumReader(activity, album);
		AtomicBoolean loaded = new AtomicBoolean();
		// The listener records whether both pages were already in the album when it ran, so a call
		// made before loading ended would fail the test.
		reader.setXMLloadedListener(() -> loaded.set(album.pages.length == 2));
		reader.loadDatax(getClass().getResourceAsStream("/test-album.xml"));
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The loop alternates sleeping and idling the main looper until the listener has run, for
		// at most 100 rounds of 50 ms, about five seconds; the progress dialog must be showing
		// before and dismissed after.
		for (int i = 0; i < 100 && !loaded.get(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(loaded.get());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void getUrlDataReadsTheAlbumOverHttp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back for the URL; the handler
		// serves the test album's bytes with status 200.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/album.xml", exchange -> {
			byte[] body = getClass().getResourceAsStream("/test-album.xml").readAllBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			Xalbum album = new Xalbum(app());
			AlbumReader reader = new AlbumReader(app(), album);
			reader.loadData(reader.getUrlData("http://127.0.0.1:" + server.getAddress().getPort() + "/album.xml"));
			assertEquals("Test\nalbum", album.getTytul());
			assertEquals(2, album.pages.length);
		} finally {
			server.stop(0);
		}
	}

	private static XmlPullParser parser(String xml) throws Exception {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(new StringReader(xml));
		return parser;
	}

	@Test
	public void xmlUtilsRules() throws Exception {
		// beginDocument fails both on a wrong first tag and on empty input, which has no start tag
		// at all.
		assertThrows(XmlPullParserException.class, () -> XmlUtils.beginDocument(parser("<strony/>"), "album"));
		assertThrows(XmlPullParserException.class, () -> XmlUtils.beginDocument(parser(""), "album"));
		XmlPullParser p = parser("<album>text<a/></album>");
		XmlUtils.beginDocument(p, "album");
		// The text before a is skipped; after a, the parser passes the end tags of a and album and
		// stops at END_DOCUMENT.
		XmlUtils.nextElement(p);
		assertEquals("a", p.getName());
		XmlUtils.nextElement(p);
		assertEquals(XmlPullParser.END_DOCUMENT, p.getEventType());

		assertEquals(0x00FF00, XmlUtils.convertValueToUnsignedInt("#00FF00", 7));
		assertEquals(0xFF00005C, XmlUtils.convertValueToUnsignedInt("#FF00005C", 7));
		assertEquals(0x1F, XmlUtils.convertValueToUnsignedInt("0x1F", 7));
		// 4278190172 is parsed as a long and its low 32 bits are kept: 4278190172 - 4294967296 =
		// -16777124, the same bits as 0xFF00005C.
		assertEquals(-16777124, XmlUtils.convertValueToUnsignedInt("4278190172", 7));
		assertEquals(7, XmlUtils.convertValueToUnsignedInt(null, 7));
	}

	@Test
	public void bitmapUtilsRules() throws Exception {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.outWidth = 1000;
		o.outHeight = 800;
		// For 1000 by 800 and a 250 by 200 request, two halvings give 250 by 200 and a third would
		// give 125 wide, so 4. For 250 by 300, the second halving leaves a height of 200, below
		// 300, so 2. For a width of 1200, even one halving falls short, so 1.
		assertEquals(4, BitmapUtils.calculateInSampleSize(o, 250, 200));
		assertEquals(2, BitmapUtils.calculateInSampleSize(o, 250, 300));
		assertEquals(1, BitmapUtils.calculateInSampleSize(o, 1200, 100));

		try (InputStream in = app().getAssets().open("p0.png")) {
			// p0.png, 240 pixels wide, fits 100 by 60 at sample 2 (a sample of 4 would give 60
			// wide) and decodes at 120 by 80.
			Bitmap b = BitmapUtils.decodeSampledBitmapFromStream(in, 100, 60);
			assertEquals(120, b.getWidth());
			assertEquals(80, b.getHeight());
		}

		Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		red.eraseColor(0xFFFF0000);
		// The red square is stretched over 10,5 to 90,45 in the 100 by 50 window, so the 10-pixel
		// side margins and the 5-pixel top and bottom margins stay transparent.
		Bitmap fill = BitmapUtils.resizeBitmapFill(red, 100, 50, 10, 5, true);
		assertEquals(100, fill.getWidth());
		assertEquals(50, fill.getHeight());
		assertEquals(0, fill.getPixel(5, 25));
		assertEquals(0, fill.getPixel(50, 2));
		assertEquals(0xFFFF0000, fill.getPixel(11, 6));
		assertEquals(0xFFFF0000, fill.getPixel(88, 44));
		assertEquals(0, fill.getPixel(95, 25));
		// Three bytes hold no image, so the second decode returns null.
		assertNull(BitmapUtils.decodeSampledBitmapFromStream(new java.io.ByteArrayInputStream(new byte[3]), 1, 1));
	}
}
