/*
 * Bundles an Xbitmap, a one-element Xobiekt array and an empty voice_ref for one Context.
 */
package com.milero.album;

import android.content.Context;

public class Ximage {

	public Xbitmap bmp;
	public Xobiekt[] obj;
	public String voice_ref;
	private Context ctx;
	
	public Ximage(Context c) {
		bmp=new Xbitmap(c);
		obj=new Xobiekt[1];
		obj[0]=new Xobiekt(c);
		ctx=c;
		voice_ref="";
	} 
}
