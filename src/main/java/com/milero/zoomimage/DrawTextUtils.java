/*
 * Lays out a string wrapped to the width of the given rectangle and draws it with its top-left
 * corner at the rectangle's corner, then returns the layout.
 */
package com.milero.zoomimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class DrawTextUtils {

	public static StaticLayout drawTextInRect(Context ctx, Canvas canvas, String text, Rect rect, float textSize, Paint paint) {

		paint.setTextSize(textSize);
		paint.setFilterBitmap(true);

		TextPaint p = new TextPaint();
		p.set(paint);
		p.setStrokeWidth(2f);

		StaticLayout sl = new StaticLayout(text, p, rect.width(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

		// The save and restore pair undoes the translation, so later drawing on this canvas keeps
		// its original origin.
		canvas.save();
		canvas.translate(rect.left, rect.top);
		sl.draw(canvas);
		canvas.translate(-rect.left, -rect.top);
		canvas.restore();

		return sl;
	}

}
