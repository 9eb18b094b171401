/*
 * Renders the textures for each leaf of a page-curl album, one page index at a time. The back side
 * of leaf k shows the left half of album page k's double-width frame with its left caption, and
 * the front side shows the right half of page k-1's frame with its right caption. Leaf 0 gets a
 * title cover, and the extra leaf at pages.length gets a closing page. Index -1 produces a back
 * texture holding only the activity's function icon. Text sizing goes through adjustFontSize and
 * validateFontSize, which shrink a Paint until its text fits.
 */
package fi.norvotra.curl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import com.milero.album.R;
import com.milero.ebook.EbookApplicationAbstract;

import java.io.File;

public class EbookCurlPageProvider implements CurlView.PageProvider {

	private Context ctx;
	protected EbookApplicationAbstract app;
	private EbookCurlAbstractActivitySkeleton ebookActivity;
	
	/**
	 * The activity also serves as the Context for views, assets and resources.
	 */
	public EbookCurlPageProvider(EbookApplicationAbstract aapp, EbookCurlAbstractActivitySkeleton aEbookActivity) {
		
		ebookActivity = aEbookActivity;
		ctx = ebookActivity;
		app = aapp;
	}

	@Override
	public int getPageCount() {
		// The extra leaf past the last album page holds the closing page.
		return app.album.pages.length+1;
	}

	@Override
	public void updatePage(CurlPage page, int width, int height, int index) {
		int w;
		int h;
		Matrix m = new Matrix();
		Bitmap bb;

		// Index -1 draws nothing but funcBitmap, into an otherwise transparent back texture.
		if (index == -1) {
			
			Bitmap bbb = ebookActivity.funcBitmap;
			int w2;
			// With a 90 px tall icon, w2 is 30, so the icon is scaled into the square
			// (15,15)-(45,45).
			w2 = bbb.getHeight() / 3;
			Canvas c1;
			
			Bitmap b1 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			c1 = new Canvas(b1);
	        c1.drawBitmap(bbb,null, new Rect(w2/2, w2/2, w2*3/2, w2*3/2), null);
    		m.reset();
	        m.postScale(-1, 1);   //Matrix.postScale Post-concats the matrix with the specified scale.
	        m.postTranslate(-b1.getWidth(), 0);
	        b1 = Bitmap.createBitmap(b1, 0, 0, b1.getWidth(), b1.getHeight(), m, true);
			page.setTexture(b1, CurlPage.SIDE_BACK);
			
		} else
        {  	
	        String opis_font_name;
	        Typeface opisTypeface;
	        float left;
			float top;

	        TextView tw;
        	tw = new TextView(ctx);
	
        	int k = index;
			// Any reading in progress is stopped before a new leaf is rendered.
			ebookActivity.stopReading();

	        // Rysuj do pamięci na ramkę
            Bitmap b1 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c1 = new Canvas(b1);

	        // tylko wewnątrz albumu
			if (k<app.album.pages.length) {

                b1.eraseColor(Color.WHITE);
	            	            
	            bb = app.album.pages[k].ramka.getScaledBitmap(true);
        		if (bb!=null)
        		{
        			// The frame is twice the leaf width, so it is cropped to at most width*2 by
        			// height and stretched to width*2. Only its left half lands on this width-wide
        			// canvas; the right half is drawn on the next leaf's front.
        			w = width*2;
        	        if (w>bb.getWidth()) w=bb.getWidth();
        	        h = height;
        	        if (h>bb.getHeight()) h=bb.getHeight();

        	        if (w>0) {
        	        	c1.drawBitmap(Bitmap.createBitmap(bb, 0, 0, w, h, null, true), null, new Rect(0, 0, width*2,height),null);
        	        }
                    // The frame bitmap is freed only after its crop has been drawn.
                    bb.recycle();

        		}

        		if ( k>=0 ) {
                    String s;
	                s = app.album.pages[k].getLeftOpis();
	                if (s.length() > 0) {
	                	opis_font_name = app.album.pages[k].font_name;
	                	try {
	                		// If the page's font asset cannot be loaded, a bundled fallback font
	                		// is used instead.
	                		opisTypeface = Typeface.createFromAsset(ctx.getAssets(), "fonts/" + opis_font_name);
	                	} catch (Exception e) {
	                		opis_font_name = "Diavlo_MEDIUM_II_37.otf";
	                		opisTypeface = Typeface.createFromAsset(ctx.getAssets(), "fonts/" + opis_font_name);
	                	}
	                    Paint opisPaint = new Paint();
	                    opisPaint.setTypeface( opisTypeface );
	                    // The stored size is decoded as an integer, so decimal, hex and octal
	                    // forms are accepted, and 26 is added to it.
	                    opisPaint.setTextSize(Integer.decode(app.album.pages[k].font_size)+26);

	                    left = 0f;
	                    // The caption's top is scaled from album stage coordinates to the leaf
	                    // height.
	                    top = app.album.pages[k].text_rect.top*height/app.album.stageHeight;

	                    // The paint is shrunk to fit the whole caption from getOpis, although only
	                    // the left part is displayed.
	                    validateFontSize(left, top, app.album.pages[k].getOpis(), opisPaint, width);
	                    
	                	tw.setText(s);
	                    tw.setTextColor(ebookActivity.fontColor );
	                    if (app.album.pages[k].font_color!=0) tw.setTextColor(app.album.pages[k].font_color);
	                    tw.setTextSize(TypedValue.COMPLEX_UNIT_PX, opisPaint.getTextSize());
	                    tw.setTypeface( opisTypeface );

	                    tw.layout((int) left, (int) top, width, height);
	                    // The caption is drawn 2 px to the right, and the translation is undone so
	                    // later drawing is not offset.
	                    c1.translate(2, 0);
		                tw.draw(c1);
		                c1.translate(-2, 0);
	                }
        		}
	        }

    		// strona końcowa
    		if (k==app.album.pages.length) {
        		String s;
        		int ww;

	        	// napiszmy cos na koniec
            	s = "KONIEC "; // ww - podaje szerokosc opisu
            	// The closing text is fitted to half the width, starting at 92, and the returned
            	// width centres it.
            	ww = adjustFontSize(ebookActivity.titlePaint, s, width/2, 92f);
            	ebookActivity.titlePaint.setColor(ebookActivity.titleFontColor);
            	c1.drawText(s, (width - ww) / 2, (height - ebookActivity.titlePaint.getFontSpacing()) / 2, ebookActivity.titlePaint);
            	
            	Bitmap bl;
        		float bw;
        		float bh;
        		
            	bl = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.alogo);
    			// The logo fills the middle third of the width, keeps its aspect ratio and sits 20
    			// px above the bottom.
    			bw = width/3;
    			bh = (bw*bl.getHeight())/bl.getWidth();
            	c1.drawBitmap(bl, null, new RectF(bw, height-bh-20, width-bw, height-20), null);
    		}
    		
    		// The back texture is stored mirrored left to right. b1 can be recycled because
    		// createBitmap with a transform returns a new bitmap.
    		m.reset();
    		m.postScale(-1, 1);   //Matrix.postScale Post-concats the matrix with the specified scale.
    		m.postTranslate(-b1.getWidth(), 0);
    		page.setTexture(Bitmap.createBitmap(b1, 0, 0, b1.getWidth(), b1.getHeight(), m, true), CurlPage.SIDE_BACK);
    		b1.recycle();

	        // Rysuj do pamięci na ramkę
            Bitmap b2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c2 = new Canvas(b2);
	        TextView tv = new TextView(ctx);

	        
            b2.eraseColor(Color.WHITE);

            // Wstepnie strona tytulowa
            if (k==0)
            {
            	Bitmap bl;
        		float bw;
        		float bh;
            	String s;
            	int w2;
            	
        		s = app.album.getTytul();

        		ebookActivity.titlePaint.setTextSize(92f);
        		// The title is fitted to 80% of the width starting from 92, and w2 centres a
        		// single-line title.
        		w2 = adjustFontSize(ebookActivity.titlePaint, s, (int)(width*.8f), 92f);
        		ebookActivity.titlePaint.setColor(ebookActivity.titleFontColor);
    			int ii = s.indexOf("\n");
    			if ( ii==-1) {
            		c2.drawText(s, (width - w2) / 2, (height - ebookActivity.titlePaint.getFontSpacing()) / 2, ebookActivity.titlePaint);
    			} else
    			{
    				// For a two-line title, the size is fitted to the first line, measured up to
    				// one char before the newline, and both lines are drawn centred at two fifths
    				// of the height.
    				adjustFontSize(ebookActivity.titlePaint, s.substring(0,ii-1), width/2, 92f);
    				int s_hight = (int) (2*(height-ebookActivity.titlePaint.getFontSpacing())/5);
                	ebookActivity.titlePaint.setTextAlign(Align.CENTER);
    				c2.drawText(s.substring(0,ii), width/2, s_hight, ebookActivity.titlePaint);
    				c2.drawText(s.substring(ii+1), width/2, s_hight+ebookActivity.titlePaint.getFontSpacing(), ebookActivity.titlePaint);
                	// titlePaint is shared with the closing page, which centres text itself with
                	// left alignment, so the alignment has to be restored.
                	ebookActivity.titlePaint.setTextAlign(Align.LEFT);
    			}
    				
    			bh = height/3;
        		bw = width;
        		// Rysuj obrazek okładki 1/3 wysokości ekranu
            	bl = app.album.pages[0].ramka.getScaledBitmap(true);
            	if (bl!=null)
            	{
            		// zmniejsz do połowy
            		bw = (bl.getWidth()/2*bh)/bl.getHeight();
            		// The cover crop starts at okladka_left and okladka_top, scaled from the stage
            		// to the double-width frame, and takes half the frame's width. It is drawn one
            		// third of the leaf height tall.
            		int al = app.album.okladka_left*(width*2)/app.album.stageWidth;
            		int at = app.album.okladka_top*height/app.album.stageHeight;
            		int ph = 60;
            		// The cover sits at least 60 px above the bottom, or 10 px above a taller ad
            		// view. With a 100 px ad view the gap is 110 px.
            		if (ebookActivity.adView!=null && ph < ebookActivity.adView.getHeight()) ph=ebookActivity.adView.getHeight()+10;
	           		c2.drawBitmap(bl, new Rect(al,at, al+bl.getWidth()/2, at+bl.getHeight()), 
	           		new RectF((width-bw)/2, height-bh-ph, (width-bw)/2+bw, height-ph), null);
            		bl.recycle();
            	}
            	
            	// logo z ornamentem w narożnikach
            	bl = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.hp_artbook);
            	if (bl!=null)
            	{
            		// bh reduces to a quarter of the leaf width. For a 100x200 ornament on an 800
            		// px leaf, bw is 200 and bh is 200.
            		bw = bl.getWidth()*(0.5f*width)/bl.getHeight();
            		bh = bl.getHeight()*(0.5f*bw)/bl.getWidth();
            		// lewy górny
	           		c2.drawBitmap(bl, null, new RectF(0,0,bw,bh), null);
	           		// lewy dolny 
	        		m.reset();
	        		// Each corner copy is produced by flipping the previous copy: vertically for
	        		// bottom-left, then horizontally for bottom-right, then vertically again for
	        		// top-right.
	        		m.postScale(1, -1); 
	        		m.postTranslate(0, -bl.getHeight());
	        		bl = Bitmap.createBitmap(bl, 0, 0, bl.getWidth(), bl.getHeight(), m, true);
     				c2.drawBitmap(bl, null, new RectF(0,height-bh,bw,height), null);
	           		// prawy dolny 
	        		m.reset();
	        		m.postScale(-1, 1); 
	        		m.postTranslate(-bl.getWidth(), 0);
	        		bl = Bitmap.createBitmap(bl, 0, 0, bl.getWidth(), bl.getHeight(), m, true);
		        	c2.translate(width-bw,0);
    				c2.drawBitmap(bl, null, new RectF(0,height-bh,bw,height), null);
		        	c2.translate(-width+bw,0);
	           		// prawy górny 
	        		m.reset();
	        		m.postScale(1, -1); 
	        		m.postTranslate(-bl.getHeight(), 0);
	        		bl = Bitmap.createBitmap(bl, 0, 0, bl.getWidth(), bl.getHeight(), m, true);
		        	c2.translate(width-bw,0);
    				c2.drawBitmap(bl, null, new RectF(0,0,bw,bh), null);
		        	c2.translate(-width+bw,0);
		        	bl.recycle();
            	}    			
            	
            	s = app.author;
            	// The application-level author wins, and the album's author is used only when it
            	// is empty.
            	if ("".equals(s)) s = app.album.getAutor();
            	if ( ! s.equals("") ) {
                	Paint opisPaint = new Paint();
                	w2 = adjustFontSize(opisPaint, s, width/2, 28f); // ww - podaje szerokosc opisu
            		c2.drawText(s, (width - w2) / 2, 2*opisPaint.getFontSpacing(), opisPaint);
            	}
	        	page.setTexture(b2, CurlPage.SIDE_FRONT);
	        }
            
            if (k > 0) {
        		// m still holds the back-side mirror, so this second mirror and shift cancel it.
        		// With width 500, x=10 goes to -510, then 510, then 10, so the frame is copied
        		// unmirrored.
        		m.postScale(-1, 1);   //Matrix.postScale Post-concats the matrix with the specified scale.
        		m.postTranslate(-width, 0);
        		// Shifting by -width puts the right half of the previous page's double-width frame
        		// onto this canvas.
        		c2.translate(-width, 0);

             	Bitmap bb2 = app.album.pages[k-1].ramka.getScaledBitmap(true);
        		if (bb2!=null)
        		{
        			w = width*2; // szerokość ramki x 2
        	        if (w>bb2.getWidth()) w=bb2.getWidth();
        	        h = height;
        	        if (h>bb2.getHeight()) h=bb2.getHeight();

        	        if (w>0) {
        	        	c2.drawBitmap(Bitmap.createBitmap(bb2, 0, 0, w, h, m, true), null, new Rect(0, 0, width*2, height), null);
        	        }
                    bb2.recycle();
        		}
        		
    			// The canvas shift is undone before the caption and icon are placed at leaf
    			// coordinates.
    			c2.translate(width, 0);
            	String s;
            	s = app.album.pages[k-1].getRightOpis();
                if (s.length() > 0) {
                	opis_font_name = app.album.pages[k-1].font_name;
                	try {
                		opisTypeface = Typeface.createFromAsset(ctx.getAssets(), "fonts/" + opis_font_name);
                	} catch (Exception e) {
                		opis_font_name = "Diavlo_MEDIUM_II_37.otf";
                		opisTypeface = Typeface.createFromAsset(ctx.getAssets(), "fonts/" + opis_font_name);
                	}
                    Paint opisPaint = new Paint();
                    opisPaint.setTypeface( opisTypeface );
                    opisPaint.setTextSize(Integer.decode(app.album.pages[k-1].font_size)+26);
                    
                    left = 0;
                    top = app.album.pages[k-1].text_rect.top*height/app.album.stageHeight;
					validateFontSize(left, top, app.album.pages[k-1].getOpis(), opisPaint, width);
	                
		        	tv.setText(s);
		            tv.setTextColor(ebookActivity.fontColor );
                    if (app.album.pages[k-1].font_color!=0) tv.setTextColor(app.album.pages[k-1].font_color);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, opisPaint.getTextSize());
                    tv.setTypeface( opisTypeface );

		            tv.layout((int) left, (int) top, (int)(width*0.9), height);
                }

	            // The function icon is shown while recording or when a voice file exists for this
	            // leaf.
	            Boolean ff = false;
	            if (app.recording())
                    ff = true;
                else
                    if (new File(ebookActivity.getVoiceFileName(app.reading_voice, k)).exists()) ff = true;

	            if (ff && ebookActivity.funcBitmap!=null) {
        			int bt = height - ebookActivity.funcBitmap.getHeight();
        			// Without premium, the icon is raised above the ad view.
        			if (ebookActivity.adView!=null && !app.mIsPremium) {
        				bt = height-ebookActivity.funcBitmap.getHeight()-ebookActivity.adView.getHeight();
        			}
        			if (ebookActivity.funcRect==null) {
        					// funcRect is set only once, in spread coordinates, so its right edge
        					// is at twice the leaf width.
        					ebookActivity.funcRect = new Rect( width+width-ebookActivity.funcBitmap.getWidth(), bt, width+width, ebookActivity.funcBitmap.getHeight()+bt);
                    }
					c2.drawBitmap(ebookActivity.funcBitmap, width-ebookActivity.funcBitmap.getWidth(), bt, null);
	            }

	            // draw opis
	            tv.draw(c2);

	            // The caption view is drawn even when empty, and the texture is set here only for
	            // inner leaves, since leaf 0 set its own.
	            if (k>0) page.setTexture(b2, CurlPage.SIDE_FRONT);
            }
        }
	}
	
	/**
	 * Starting at sk, the text size is lowered by one until the bounds, measured without the last
	 * char, fit w. The loop runs at least once. The paint keeps the last size tried, and the full
	 * string's measured width is returned.
	 */
	private int adjustFontSize( Paint p, String s, int w, float sk )
	{
		Rect r = new Rect(0,0,0,0);

		do {
			p.setTextSize(sk);
			p.getTextBounds(s, 0, s.length()-1, r);
			sk--;
		} while( r.width() > w);
		
		r.right = (int) p.measureText(s);
		
		return r.width();
	}

	/**
	 * Lines split on '\n' or '#' are each fitted to 80% of the width after leftView. The current
	 * size is passed on, so the size only ever shrinks. The paint keeps the final size, and the
	 * widest measured line width is returned.
	 */
	public float validateFontSize( float leftView, float topView, String opis, Paint opisPaint, int winWidth)
    {
        int start = 0;
        int lin = 0;
        float opis_font_size = opisPaint.getTextSize();
        float ww_max = 0;

        // podziel na linie i znajdź najdłuższą
       	for (int j=0; j<opis.length(); j++)
	    	if (opis.charAt(j)=='\n' || opis.charAt(j)=='#') {
	    		lin++;
			    // Only segments longer than eight chars that end at a separator are measured.
			    // After the first, each segment includes the separator that started it.
			    if (j-start+1>8)
                {
                    // Double spaces are collapsed before measuring.
                    String x = opis.substring(start, j).replaceAll("  ", " ");
	                float ww = adjustFontSize(opisPaint, x, (int)(((int) (winWidth - leftView))*0.8) , opis_font_size); // ww - podaje szerokosc opisu
	                if (ww>ww_max) ww_max = ww;
	                opis_font_size = opisPaint.getTextSize();
                }
	    		start = j;
	    	}
        opisPaint.setTextSize(opis_font_size);
        return ww_max;
    }
}
