/*
 * Models a page numbered nr: an array of Ximage items with a cursor, plus text, font and layout
 * settings. The cursor currentImage is shared by the navigation methods, which move it and return
 * the new index, and by getCurrentImage, which reads it. addOwnImage and deleteOwnImage rebuild
 * the array one element longer or shorter. getTytul and getOpis resolve a "\(name)" marker in the
 * stored title through string resources.
 */
package com.milero.album;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;

public class Xstrona {

	private Context ctx;
	
	private String tytul_x;
	private String opis_x;
	
	public int nr;
	public Ximage[] img;
	public Xbitmap ramka;
	public String font_name;
	public String font_size;
	public String title_font_name;
	public String title_font_size;
	public int ramka_fillx;
	public int ramka_filly;
	public Rect text_rect;
	public Paint.Align opis_align;
	public int font_color=0xff000000;
	public String sound="no";
	public Boolean hasOwnerImages=false;
	
	/**
	 * setCurrentImageNo stores any value unchecked, and getCurrentImage needs it in
	 * 0..img.length-1.
	 */
	private int currentImage=0;
	
	public Xstrona(Context c,int anr) {
		super();
		nr=anr;
		tytul_x="";
		opis_x="";
		img=new Ximage[1];
		img[0]=new Ximage(c);
		ramka=new Xbitmap(c);
		font_name="";
		font_size="";
		title_font_name="";
		title_font_size="";
		ramka_fillx=0;
		ramka_filly=0;
		text_rect=new Rect(0,0,0,0);
		opis_align=Paint.Align.LEFT;
		ctx=c;
	}

	public Ximage getFirstImage() {
		currentImage=0;
		return img[currentImage];
	}
	
	public Ximage getLastImage() {
		currentImage=img.length-1;
		return img[currentImage];
	}

	public Ximage getCurrentImage() {
		return img[currentImage];
	}


	public Ximage getImage(int i) {
		return img[i];
	}
	
	public int getImagesCount() {
		return img.length;
	}
	
	public int getCurrentImageNo() {
		return currentImage;
	}
	
	/**
	 * At index 0 it returns -1 and leaves the cursor unchanged.
	 */
	public int getPriorImageNo() {
		if (currentImage >0) {
			currentImage--;			
			return currentImage;
		}
		return -1;
	}

	/**
	 * On the last image it returns -1 without moving, so a one-image page always gives -1.
	 */
	public int getNextImageNo() {
		if (currentImage<img.length-1) {
			currentImage++;
			return currentImage;
		}
		return -1;
	}
	
	
	// a title "\(name)" is looked up as a string resource; the native name may be appended
	public String getTytul(boolean nativeName) {
		String x=tytul_x;
		// Text before the marker is dropped and the final character is cut off, so "\(Red Fox)"
		// gives the name "Red Fox" and the resource key "red_fox".
		if (x.indexOf("\\(")>-1) {
			Resources res=ctx.getResources();
			int j=x.indexOf("\\(")+1;
			if (j>0) {
				x=x.substring(j);
				x=x.substring(1, x.length()-1);
				String xx=x;
        		String s=x.toLowerCase().replaceAll(" ", "_").replace("-", "$");
				
        		int k2 = res.getIdentifier(s, "string", ctx.getPackageName());
        		// With no resource, the raw name becomes the title and nothing is appended.
        		if (k2!=0) x=res.getString(k2);
        		else xx="";
        		
        		if (x.equals(xx)) xx="";

        		x=x.trim();
				// Otherwise, unless nativeName is set, the name follows the resource text after a
				// backslash, as in "<text>\Red Fox".
				if (x.equals("")) x=xx;
				else if (!nativeName && xx!="") x+="\\"+xx.replaceAll("[$]", "-");
			}

		}
		
		return x;
	}

	public String getLeftOpis() {
		String s=getOpis();
		// Splits at the first '#': "a#b" gives "a" here and "b" from getRightOpis; without '#' the
		// left part is empty and the right part is the whole text.
		int k=s.indexOf('#');
		if (k==-1) s="";
		else s=s.substring(0, k);
		return s;
	}

	public String getRightOpis() {
		String s=getOpis();
		int k=s.indexOf('#');
		if (k>=0) s=s.substring(k+1);
		return s;
	}
	
	public String getOpis() {
		
		String x=opis_x;

		// For "\(desc)" the key is the title's marker name plus "_desc", such as "red_fox_desc"; a
		// missing or blank resource yields a single space.
		int j=x.indexOf("\\(desc)");
		if (j>-1) {

			x=tytul_x;
			String xx="";
			
			if (x.indexOf("\\(")>-1) {
				j=x.indexOf("\\(")+1;
				if (j>0) {
					x=x.substring(j);
					xx=x.substring(1, x.length()-1);
				}
			}

    		String s = xx.toLowerCase().replaceAll(" ", "_").replace("-", "$");
    		Resources res=ctx.getResources();

    		s += "_desc";
    		int k2 = res.getIdentifier(s, "string", ctx.getPackageName());
    		if (k2!=0) s=res.getString(k2);
    		else s="";

    		s=s.trim();
    		if (s.equals("")) s=" ";

    		return s;
		}
		return x;
	}

	
	public void setTytul(String x) {
		tytul_x=x;
	}
	public void setOpis(String x) {
        opis_x=x;
    }
	
	public void setCurrentImageNo(int p) {
		currentImage=p;
	}
	
	public void addOwnImage(String afile){
		// Appends a new image for afile at scale 80, centred vertically; hasOwnerImages is never
		// cleared again by deleteOwnImage.
		int lastZdjecie=img.length;
		Ximage[] tmpimages = new Ximage[lastZdjecie + 1];
		for (int i = 0; i < lastZdjecie; i++) tmpimages[i] = img[i];
		img = tmpimages;
		img[lastZdjecie] = new Ximage(ctx);
		img[lastZdjecie].bmp = new Xbitmap(ctx);
		img[lastZdjecie].bmp.setBitmap(afile);
		img[lastZdjecie].bmp.setScale(80);
		img[lastZdjecie].bmp.setVAlign("CENTER");
		hasOwnerImages=true;
	}
	
    public void deleteOwnImage(int k) {
    	// k must be a valid index; the file at its href is deleted first, the other images keep
    	// their order, and currentImage is left as it is.
    	String s = img[k].bmp.getHref();
    	File file = new File(s);
		file.delete();
	    	
		int lastZdjecie = img.length - 1;
		Ximage[] tmpimages = new Ximage[lastZdjecie];
		for (int i = 0, j = 0; i < img.length; i++) {
			if (i != k) {
				tmpimages[j] = img[i];
				j++;
			}
		}
		img = tmpimages;
	}
    
}
