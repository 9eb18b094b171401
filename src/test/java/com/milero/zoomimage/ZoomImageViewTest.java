/*
 * Checks ZoomImageView under Robolectric with native graphics. Each test builds a fresh view,
 * gives it a bitmap or settings, lays it out at the display's size and draws it to an off-screen
 * bitmap. It then reads back mapped coordinates, fields or pixels. Layout comes before drawing and
 * before reading layout-derived fields such as titleRect or ooY.
 */
package com.milero.zoomimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.TextView;

import com.milero.album.Xobiekt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZoomImageViewTest {

	/**
	 * Screen size from the application's resources; layout and the drawing bitmap both use it, so
	 * drawn pixels line up with layout coordinates.
	 */
	private static final DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();

	private static ZoomImageView view() {
		return new ZoomImageView(RuntimeEnvironment.getApplication());
	}

	/** The first layout, at the screen's size. */
	private static ZoomImageView laidOut(ZoomImageView v) {
		v.layout(0, 0, dm.widthPixels, dm.heightPixels);
		return v;
	}

	private static Bitmap draw(ZoomImageView v) {
		Bitmap b = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	private static Bitmap solid(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	@Test
	public void zoomModeKeepsTheImageCentredAndDragsAtFingerSpeed() {
		ZoomImageView v = view();
		v.setImageBitmap(solid(100, 100, Color.WHITE), 0, 0, 2, 2, 0, 1);
		laidOut(v).PlayOnOff();
		// A detector subclass that always reports a factor of 2 lets one onScale call zoom the
		// view without real pinch events.
		v.mScaleListener.onScale(new ScaleGestureDetector(v.getContext(), v.mScaleListener) {
			@Override
			public float getScaleFactor() {
				return 2f;
			}
		});
		draw(v);
		int middle = v.winWidth / 2;
		// Before any drag, the view's middle column maps to image x 50, the centre of the 100 px
		// bitmap.
		assertEquals(50, v.getXimage(middle));

		long t = SystemClock.uptimeMillis();
		// Down at x 100 and up at x 140 make a 40 px drag to the right, so the middle column
		// afterwards maps to 50 - 20 = 30.
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 140, 100, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 140, 100, 0));
		draw(v);
		// 40 px at scale 2 are 20 image px
		assertEquals(30, v.getXimage(middle));
	}

	@Test
	public void redrawsAndRefreshesLeaveThePictureInPlace() {
		ZoomImageView v = view();
		v.menuBitmapOnRight = true;
		v.setTytul("Tytu\u0142", "30", null);
		v.setImageBitmap(solid(100, 100, Color.WHITE), 40, 0, 0, 0, 0, 1);
		v.foregroundImg = solid(10, 10, Color.RED);
		v.fillX = 80;
		laidOut(v);
		float left = v.titleRect.left;
		Bitmap first = draw(v);
		draw(v);
		// A second draw must not shift the title's rectangle, and after refresh a draw must give
		// the same pixels as the first one.
		assertEquals(left, v.titleRect.left, 0);
		v.refresh();
		assertTrue(first.sameAs(draw(v)));
	}

	@Test
	public void backgroundAndCirclePointsAreDrawnInPlace() {
		ZoomImageView v = view();
		v.backgroundImg = solid(10, 10, Color.RED);
		assertEquals(Color.RED, draw(laidOut(v)).getPixel(dm.widthPixels - 5, dm.heightPixels - 5));

		// at scale 1, a centred 100x100 image; a two-point object is a circle about the first
		v = view();
		v.stageWidth = dm.heightPixels;
		v.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), 0, 0, 2, 2, 0, 1);
		Xobiekt o = new Xobiekt(v.getContext());
		o.wxy = new int[][] {{20, 20}, {30, 20}};
		v.setDisplayPoints(new Xobiekt[] {o});
		Bitmap b = draw(laidOut(v));
		int x = (dm.widthPixels - 100) / 2 + 30, y = (dm.heightPixels - 100) / 2 + 20;
		// The points (20,20) and (30,20) are 10 px apart, so (30,20) lies on the circle's edge;
		// shifted by the centring margin it lands at x, y, whose red channel must exceed 0x40.
		assertTrue(Color.red(b.getPixel(x, y)) > 0x40);
	}

	@Test
	public void aTopAlignedImageWithoutTitleAndTextAtTheScreensFoot() {
		ZoomImageView v = view();
		v.setImageBitmap(solid(100, 100, Color.WHITE), 0, 0, 0, 1, 0, 1);
		laidOut(v);
		// ooY is private, so it is read by reflection; with these arguments the image's top is
		// expected at screen y 0.
		float top = ReflectionHelpers.getField(v, "ooY");
		assertEquals(0, top, 0);

		v = view();
		v.txtView = new TextView(v.getContext());
		v.setOpis("Tekst", "", "40", new Rect(0, 480, 800, 480), Align.LEFT);
		laidOut(v);
		// The text rectangle has zero height (top and bottom are both 480), and the text size is
		// expected to equal default_minimum_font_size.
		assertEquals(v.default_minimum_font_size, v.txtView.getTextSize(), 0);
	}
}
