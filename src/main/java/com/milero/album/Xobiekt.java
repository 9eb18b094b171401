/*
 * Holds a named shape given by four corner points in wxy, with its own Xbitmap, an opis string and
 * a use_dialog flag that starts true; getRect and contains test positions against those points.
 */
package com.milero.album;

import android.content.Context;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

public class Xobiekt {

	public String nazwa;
	public int[][] wxy; 
    public Xbitmap bmp;
    public boolean use_dialog;
    public String opis;
    
    private Context ctx;
    
	public Xobiekt(Context c) {
		bmp=new Xbitmap(c);
		nazwa="";
		opis="";
		wxy=new int[4][2];
		use_dialog=true;	
		ctx=c;
	}
	
	protected void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}    
    }

	
	public android.graphics.Rect getRect() {
		// The points go round the outline, so corner 2 is opposite corner 0: they give left-top
		// and right-bottom.
		return new Rect(wxy[0][0],wxy[0][1],wxy[2][0],wxy[2][1]);
	}
	
	public boolean contains(int x, int y) {
		// The test uses the bounding box of the four points, not the outline itself; right and
		// bottom edges are excluded, so for corners spanning 0..10 the point (10,5) is outside.
		Path wallpath = new Path();
		wallpath.moveTo(wxy[0][0], wxy[0][1]);
		wallpath.lineTo(wxy[1][0], wxy[1][1]);
		wallpath.lineTo(wxy[2][0], wxy[2][1]);
		wallpath.lineTo(wxy[3][0], wxy[3][1]);
		wallpath.lineTo(wxy[0][0], wxy[0][1]);
		RectF bounds=new RectF(0.0f,0.0f,0.0f,0.0f);
		wallpath.computeBounds(bounds, true);
		return bounds.contains(x, y);
	}
	
}
