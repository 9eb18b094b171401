package com.milero.zoomimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sampled decoding and window-filling scaling of bitmaps for the album views.
 */
public class BitmapUtils {

	/**
	 * The largest power of two that keeps both sides at least the requested size.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// With a 1000x800 source, a 250x200 request gives 4 (exactly 250x200). A 250x300 request
		// gives 2, because 800/4 = 200 < 300.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight)
			inSampleSize *= 2;
		return inSampleSize;
	}

	/**
	 * Reads the stream once and decodes it subsampled for the requested size; null when the
	 * stream can't be read or holds no image.
	 */
	public static Bitmap decodeSampledBitmapFromStream(InputStream is, int reqWidth, int reqHeight) {
		byte[] data;
		try {
			// The bytes are kept because both decode passes need them and a stream can't be
			// rewound.
			data = is.readAllBytes();
		} catch (IOException e) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds-only pass fills outWidth/outHeight without allocating pixels. For data that
		// holds no image, the second decode returns null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * A window-sized bitmap with the input stretched over the window less fillX at the left and
	 * right and fillY at the top and bottom.
	 */
	public static Bitmap resizeBitmapFill(Bitmap input, int winWidth, int winHeight, int fillX, int fillY, boolean filter) {
		Bitmap output = Bitmap.createBitmap(winWidth, winHeight, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setFilterBitmap(filter);
		// The margins stay transparent: a 100x50 window with fill 10,5 draws into (10,5)-(90,45).
		new Canvas(output).drawBitmap(input, null, new Rect(fillX, fillY, winWidth - fillX, winHeight - fillY), paint);
		return output;
	}
}
