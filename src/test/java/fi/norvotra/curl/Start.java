package fi.norvotra.curl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.milero.ebook.EbookApplicationAbstract;
import com.milero.ebook.TestSupport;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches the app as a device would, in landscape, and writes the
 * reader's screen to target/screen.png. The test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class Start {

	@Test
	public void start() throws Exception {
		EbookCurlAbstractActivity reader = TestSupport.openReader();
		// The decor view, so the screenshot holds the whole window, not just the pages.
		View screen = reader.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(b));
		// Relative to the working directory; FileOutputStream throws if target is missing.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality 100 is ignored.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		EbookApplicationAbstract app = (EbookApplicationAbstract) reader.getApplication();
		System.out.println("Album: " + app.album.getTytul() + ", pages in the reader: "
				+ reader.mPageProvider.getPageCount());
	}
}
