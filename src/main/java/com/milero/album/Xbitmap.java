/*
 * Holds one image source, either a bitmap set directly or an href naming an app asset, a file path
 * or an app-private file, along with scale, shift, alignment and mime settings. Every loader
 * decodes the href again on each call, and returns the stored bmp only when href is null or empty.
 * getBitmap decodes for the screen, getScaledBitmap applies the scale percent and an optional fit
 * to the screen, getBitmapSize fits the image to a given size, and getSmallBitmap and
 * getSmallJpegBitmap give reduced versions. Missing files, read errors and out-of-memory during
 * decoding are printed or caught, and the loader then returns null.
 */
package com.milero.album;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.DisplayMetrics;

import com.milero.zoomimage.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class Xbitmap {

	/**
	 * Bitmap from setBitmap(Bitmap); the loaders return it only when href is null or empty.
	 */
	private Bitmap bmp;
	/**
	 * A name starting with "assets" is read from the app assets, a name containing the path
	 * separator is opened as a file, and any other name is opened as an app-private file.
	 */
	private String href;
	/**
	 * Size in percent, used by getScaledBitmap; 100 leaves the size unchanged.
	 */
	private int scale;
	private String mime;
	private int shiftx;
	private int shifty;
	private Context ctx; 
	/**
	 * Both alignment fields hold an ALIGN_ constant and start as ALIGN_NONE (0).
	 */
	private int HorAlign;
	private int VertAlign;

	static public final int ALIGN_NONE=0;
	static public final int ALIGN_LEFT=1;
	static public final int ALIGN_CENTER=2;
	static public final int ALIGN_RIGHT=3;
	
	/**
	 * mime stays null until setMime is called.
	 */
	public Xbitmap(Context c) {
		scale=100;
		href="";
		shiftx = 0;
		shifty = 0;
		ctx=c;
	}
	
	protected void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}    
    }

	public void setBitmap(Bitmap abmp) {
		bmp=abmp;
	}

	public void setBitmap(String ahref) {
		href=ahref;
	}
	
	// aScale in %
	public void setScale(int aScale) {
		scale=aScale;
	}

	public void setShiftX(int shift) {
		shiftx=shift;
	}

	public void setShiftY(int shift) {
		shifty=shift;
	}

	public void setMime(String m) {
		// Only the empty string is replaced by "jpg"; any other value is stored as given.
		if (m.equals("")) m="jpg";
		mime=m;
	}
	
	public boolean isOwnerImage() {
		// True for an href that is a file path; asset hrefs and bare app-private names give false.
		return !href.startsWith("assets") && href.contains(File.separator);
	}

	public void setAlign(String s) {
		// Matching is exact and case-sensitive, so "right" or any other string sets ALIGN_NONE.
		if (s.equals("RIGHT")) HorAlign=ALIGN_RIGHT;
		else if (s.equals("CENTER")) HorAlign=ALIGN_CENTER;
		else if (s.equals("LEFT")) HorAlign=ALIGN_LEFT;
		else HorAlign=ALIGN_NONE;
	}

	public void setVAlign(String s) {
		// Vertical alignment uses the same LEFT, CENTER and RIGHT words as setAlign.
		if (s.equals("RIGHT")) VertAlign=ALIGN_RIGHT;
		else if (s.equals("CENTER")) VertAlign=ALIGN_CENTER;
		else if (s.equals("LEFT")) VertAlign=ALIGN_LEFT;
		else VertAlign=ALIGN_NONE;
	}
	
	public String getHref() {
		return href;
	}

	// href without the "assets/" prefix
	public String getAssetsHref() {
		// Non-asset hrefs give the empty string.
		String s="";
		if (href.startsWith("assets"))
			s=href.substring(7);
		return s;
	}

	public int getShiftX() {
		return shiftx;
	}

	public int getShiftY() {
		return shifty;
	}
	
	public int getScale() {
		// The fallback is stored, so a scale of 0 or below reads back as 100 from then on.
		if (scale<1) scale=100;
		return scale;
	}  
	
	   
    public Bitmap getSignedBitmap(boolean fullScreen) {
        return getScaledBitmap(fullScreen);
    }  
    
 /**
  * Returns input unchanged when it already fits; otherwise both sides are scaled by the ratio p,
  * so the source aspect ratio is kept.
  */
 static public Bitmap resizeBitmap(Bitmap input, int destWidth, int destHeight) { 
        //GetThe Input Image Width And Height 
        int srcWidth  = input.getWidth(); 
        int srcHeight = input.getHeight(); 
        boolean needsResize = false; 
        float p = 1; 
        if (srcWidth > destWidth || srcHeight > destHeight) { 
            needsResize = true; 
            // the smaller ratio, so both sides fit
            if ((float) destWidth / srcWidth < (float) destHeight / srcHeight) { 
                p = (float) destWidth / srcWidth; 
            } else { 
                p = (float) destHeight / srcHeight; 
            } 
        } 
        if (needsResize) { 
            // Example: 2000x1000 into 1080x1920 gives ratios 0.54 and 1.92, so p is 0.54 and the
            // result is 1080x540.
            return Bitmap.createScaledBitmap(input, Math.round(srcWidth * p), Math.round(srcHeight * p), true); 
        } else { 
            return input; 
        } 
    } 
 public Bitmap getScaledBitmap(boolean fullScreen) {	 
	// A null href with no bmp passes this check; getBitmap then returns bmp, which is null, so the
	// method still returns null.
	if (bmp==null && "".equals(href)) return null;
 	DisplayMetrics dm=ctx.getResources().getDisplayMetrics();
 	// Decoding can reset scale to 100 after sampling, so getScale must be read after this call.
 	Bitmap b=getBitmap();
 	if (b==null) return null;
 	
 	// Scaling draws onto a canvas of the scaled size: 1000x800 at 80 becomes 800x640, and integer
 	// division truncates, so a width of 999 becomes 799.
 	if (getScale()!=100) {

 		Bitmap mBitmap=Bitmap.createBitmap(b.getWidth()*getScale()/100,b.getHeight()*getScale()/100, Bitmap.Config.ARGB_8888);
 		Canvas mCanvas=new Canvas();
       	mCanvas.setBitmap(mBitmap);
    	mCanvas.scale(1.0f*getScale()/100,1.0f*getScale()/100);
    	mCanvas.drawBitmap(b,0, 0, null);
    	b=Bitmap.createScaledBitmap(mBitmap,mBitmap.getWidth(), mBitmap.getHeight(), true);
	}

 		
    // Fitting happens only in full-screen mode and only when a side exceeds the display.
    if (fullScreen && (b.getWidth()>dm.widthPixels || b.getHeight()>dm.heightPixels)) {
    	// skip resizing when the overflow is within 10% of the screen size
    	boolean needsResize = true; 
    	// Either side alone can cancel the resize: on a 1080x1920 screen a 1150x2500 bitmap is 70
    	// over in width, within 108, so it stays full size although its height is 580 over.
    	if (b.getWidth() > dm.widthPixels) { 
    		if (b.getWidth() - dm.widthPixels <= dm.widthPixels*0.1) 
    			needsResize = false; 
    	}
    	if (b.getHeight() > dm.heightPixels) { 
    		if (b.getHeight() - dm.heightPixels <= dm.heightPixels*0.1) 
    			needsResize = false; 
    	}
 		// resizeBitmap keeps the aspect ratio, so the other side may end up smaller than the
 		// screen.
 		if (needsResize) b=resizeBitmap(b, dm.widthPixels, dm.heightPixels);
 	}
       	
   	return b;
 	
 }  
   
    
     private void showOutOfMemoryError() {
     }

	private FileInputStream openFile(String name) throws FileNotFoundException {
		// Only the presence of a separator decides; a bare name is opened from the app's private
		// files.
		if (name.contains(File.separator))
			return new FileInputStream(new File(name));
		return ctx.openFileInput(name);
	}

     
	public Bitmap getBitmap() {	
    	Bitmap b=null;
    	// An href of null or empty falls through to the directly set bmp; otherwise the href always
    	// takes priority over bmp.
    	if (bmp==null && "".equals(href)) return null;
    	if (href!=null && !href.equals("")) {
    		DisplayMetrics dm=ctx.getResources().getDisplayMetrics();
	    	if (href.startsWith("assets")) {
				// Drops the seven-character "assets/" prefix to get the path inside the assets.
				String s=href.substring(7);
		        AssetManager mgr = ctx.getAssets();
		        InputStream os;
					try {
						os = mgr.open(s);

				        BitmapFactory.Options options = new BitmapFactory.Options();
				        // The first pass reads only the image size into options, without
				        // allocating pixels.
				        options.inJustDecodeBounds = true;
				        try {
				        	BitmapFactory.decodeStream(os, null, options);
					        os.close();
				            options.inSampleSize = 1;
				            // Sampling is used only when a side is at least twice the screen side:
				            // on 1080x1920, a 4000x3000 asset gives 3.7 and is sampled, while
				            // 2000x1500 gives 1.85 and 0.78 and is decoded at full size.
				            if((float)options.outWidth / dm.widthPixels >= 2 || (float)options.outHeight/dm.heightPixels >=2)
				               {
				            	options.inSampleSize = BitmapUtils.calculateInSampleSize(options, dm.widthPixels, dm.heightPixels);
				               }
					        // The bounds pass consumed the stream, so the asset is opened again
					        // for the real decode.
					        os=mgr.open(s);
				            options.inJustDecodeBounds = false;
						try {
					        b = BitmapFactory.decodeStream(os, null, options);
					        os.close();
				            // A sampled bitmap is already reduced, so scale is reset to 100 and
				            // getScaledBitmap does not shrink it a second time.
				            if (options.inSampleSize>1)
				            	setScale(100);
			            } catch (java.lang.OutOfMemoryError e)
			            {
			            	showOutOfMemoryError();
			            }
				        } catch (java.lang.OutOfMemoryError e) {
				        	e.printStackTrace();
				        }
					} catch (IOException emsg) {
						emsg.printStackTrace();
					}
	    	} else {
	    		try {
	    			// Files are decoded at full size, without the sampling that assets get.
	    			FileInputStream fis = openFile(href);
	    			try {
	    				b=BitmapFactory.decodeStream(fis);
			    		fis.close();
	    			} catch (java.lang.OutOfMemoryError e) {
	    				showOutOfMemoryError();
	    			}
				} catch (FileNotFoundException emsg) {
					// The error is only printed, and b stays null.
					emsg.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
    	} else {
    		b=bmp;
    	}
    	
    	return b;
    }

	/**
	 * When href is empty, bmp is returned as set, with no resizing.
	 */
	public Bitmap getBitmapSize(int widthPixels, int heightPixels) {	
    	Bitmap b=null;
    	if (bmp==null && "".equals(href)) return null;
    	if (href!=null && !href.equals("")) {
	    	if (href.startsWith("assets")) {
				String s=href.substring(7);
				AssetManager mgr = ctx.getAssets();
		        InputStream os;
					try {
						os = mgr.open(s);
		                
					try {
						
						b=BitmapUtils.decodeSampledBitmapFromStream(os, widthPixels, heightPixels);
						os.close();
	        		} catch (java.lang.OutOfMemoryError e) {
	        			showOutOfMemoryError();        			
		            }
				} catch (IOException emsg) {
					emsg.printStackTrace();
				}
	    	} else {
	    		try {
	    			FileInputStream fis = openFile(href);
	    			try {
	    				b=BitmapUtils.decodeSampledBitmapFromStream(fis, widthPixels, heightPixels);
	    				fis.close();
	        		} catch (java.lang.OutOfMemoryError e) {
	        			showOutOfMemoryError();        			
		            }
				} catch (FileNotFoundException emsg) {
					emsg.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    	
	    	if (b!=null) {
	    		// After sampled decoding the result is shrunk to fit the requested size whenever
	    		// it differs.
	    		if (widthPixels!=b.getWidth() || heightPixels!=b.getHeight()) {
	    			// resizeBitmap only shrinks, so a result smaller than the request on both
	    			// sides is returned unchanged.
	    			b = resizeBitmap(b, widthPixels, heightPixels);
	    		}
	    	}
    	} else {
    		b=bmp;
    	}
    	
    	return b;
    }
	
	/**
	 * Assets come from the thumbnail copy under "s/", while files are decoded from href itself at
	 * full size.
	 */
	public Bitmap getSmallBitmap() {
    	
    	Bitmap b=null;
    	if (bmp==null && "".equals(href)) return null;
    	if (href!=null && !href.equals("")) {

	    	String s=href;
	    	if (href.startsWith("assets")) {
	        			// thumbnails are kept under assets "s/"
	        			s="s/"+href.substring(7);
				        AssetManager mgr = ctx.getAssets();
				        InputStream is;
						try {
							is = mgr.open(s);
							try {
								b=BitmapFactory.decodeStream(is);
								is.close();
							} catch (java.lang.OutOfMemoryError e) {
								showOutOfMemoryError();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					
	    	} else {
	    		try {
					FileInputStream fis = openFile(s);
					try {
			    		b=BitmapFactory.decodeStream(fis);
			    		fis.close();
					} catch (java.lang.OutOfMemoryError e) {
						showOutOfMemoryError();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    } else {
	    	b=bmp;
	    }
    	
    	return b;
    }


    /**
     * No bounds pass is made, so the caller picks the factor; 4 turns a 4000x3000 image into
     * 1000x750.
     */
    public static Bitmap decodeSampledBitmapFromStream(InputStream is, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeStream(is, null, options);
    }

    /**
     * Unlike getSmallBitmap, assets are read from the same path as getBitmap and reduced only by
     * inSampleSize.
     */
    public Bitmap getSmallJpegBitmap(int inSampleSize) {
    	
    	Bitmap b=null;
    	if (bmp==null && "".equals(href)) return null;
    	if (href!=null && !href.equals("")) {

	    	String s=href;
	    	if (href.startsWith("assets")) {
        			s=href.substring(7);
			        AssetManager mgr = ctx.getAssets();
			        InputStream is;
					try {
						is = mgr.open(s);
						try {
							b=decodeSampledBitmapFromStream(is, inSampleSize);
							is.close();
						} catch (java.lang.OutOfMemoryError e) {
							showOutOfMemoryError();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					
	    	} else {
	    		try {
					FileInputStream fis = openFile(s);
					try {
			    		b=decodeSampledBitmapFromStream(fis, inSampleSize);
			    		fis.close();
					} catch (java.lang.OutOfMemoryError e) {
						showOutOfMemoryError();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    } else {
	    	b=bmp;
	    }
    	
    	return b;
    }



	public String getMime() {
		return mime;
	}

	public int getAlign() {
		return HorAlign;
	}

	public int getVAlign() {
		return VertAlign;
	}


}
