/*
 * Holds an album's text fields, display settings and array of Xstrona pages, and converts screen
 * coordinates to stage coordinates using the device display metrics.
 */
package com.milero.album;

import android.content.Context;

public class Xalbum {

	public int okladka_nr;
	public int okladka_left;
	public int okladka_top;
	public int title_font_color = 0x000000;
	private Context ctx;
	private String tytul;
	private String autor;
	private String opis;
	public String title_font_name;
	public String title_font_size;
	public boolean demo = false;
	public int background_color = 0x000000;
	
	public int stageWidth;
	public int stageHeight;
	public boolean scale_on_width = false;
	
	public Xstrona[] pages;
	
	public Xalbum(Context c) {
		ctx = c;
		pages = null;
	}
	
	/**
	 * Multiplies before dividing so integer division keeps precision; with stageWidth 800 on a
	 * 480-pixel-wide display, x 240 gives 800*240/480 = 400.
	 */
	public int stageX(int x) {
		return (stageWidth * x / ctx.getResources().getDisplayMetrics().widthPixels);
	}
	
	public int stageY(int y) {
		return (stageHeight * y / ctx.getResources().getDisplayMetrics().heightPixels);
	}
	
	
	/**
	 * Sums the image counts of every page; pages starts null in the constructor, so it must be
	 * assigned first or this throws NullPointerException.
	 */
	public int getImagesCount() {
		int k = 0;
		for (int i=0; i<pages.length; i++) {
			k=k+pages[i].getImagesCount();
		}
		return k;
	}
	
	public String getTytul() {
		return tytul;
	}
	
	public String getAutor() {
		return autor;
	}
	
	public String getOpis() {
		return opis;
	}
	
	public void setTytul(String atytul) {
		tytul = atytul;
	}
	
	public void setAutor(String aautor) {
		autor = aautor;
	}
	
	public void setOpis(String aopis) {
		opis = aopis;
	}
}
