/*
 * AlbumActivity shows an Xalbum one page at a time in a ZoomImageView, with title, text, frame and
 * arrow overlays, and turns touches and menu choices into page and image changes. onCreate stacks
 * a TextView layer and two full-screen layouts over the view and registers onShowPressListener.
 * While an album is loaded, that listener handles arrow taps, swipes, double taps and taps on page
 * objects itself. When no album is loaded, it passes events to the listener given to
 * setOnShowPressListener. Every page change goes through setCurrentPage, which does nothing while
 * album is null.
 */
package com.milero.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milero.zoomimage.ShowPressListener;
import com.milero.zoomimage.ZoomImageView;

public class AlbumActivity extends Activity {

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	//Album state
	public ZoomImageView imgView;		//Album view object
	public Xalbum album;				//Album object
	/**
	 * Index into album.pages; in this class it is written only by setCurrentPage and is sent as
	 * the PAGE extra to started activities.
	 */
	public int PageNo;					//Current page number
	public Xstrona Page;				//Current page

	/**
	 * External listener; when it is null, onShowPress without an album and onLongPress report the
	 * event as consumed.
	 */
	private ShowPressListener mShowPressListener;
	/**
	 * Obsługuje strzałki nawigacji stron i obrazków, pozostałe zdarzenia przekazuje
	 * do zewnętrznego listenera ustawionego przez setOnShowPressListener
	 */
	ShowPressListener onShowPressListener = new ShowPressListener() {
		// On ACTION_DOWN the page arrows are tested first, then the down arrow; a hit acts and
		// returns true. Otherwise the touch is tested against the objects of the page's first
		// image, and on ACTION_UP the external listener is asked first. A missing arrow bitmap
		// falls back to a 32dp square in the top corner.
		public boolean onShowPress(MotionEvent e) {
			if (album == null){
				if (mShowPressListener != null)
					return mShowPressListener.onShowPress(e);
				else
					return true;
			}
			int j = -1;
			int i,x,y;
			DisplayMetrics dm = getResources().getDisplayMetrics();

			if (e.getAction() == MotionEvent.ACTION_DOWN){
				x = (int)e.getX();
				y = (int)e.getY();
				if (Page != null){
					if (imgView.arrow_left != null){
						// The box sits one arrow height above the window bottom: with winHeight
						// 800 and a 40px arrow, y runs from 720 to 760 and x from 1 to width+1.
						Rect r = new Rect(1, imgView.winHeight - imgView.arrow_left.getHeight()*2,
								imgView.arrow_left.getWidth()+1, imgView.winHeight - imgView.arrow_left.getHeight());
						if (r.contains(x,y)){
							priorPage();
							j = 0;
						}
					}else{
						// At density 1.5 this fallback square is 48x48 pixels at the top-left;
						// Rect.contains excludes the right and bottom edges.
						Rect r = new Rect(0, 0, (int)(32*dm.density), (int)(32*dm.density));
						if (r.contains(x,y)){
							priorPage();
							j = 0;
						}
					}
					
					if (imgView.arrow_right != null){
						Rect r = new Rect(imgView.winWidth-imgView.arrow_right.getWidth()-1, imgView.winHeight - imgView.arrow_right.getHeight()*2,
								imgView.winWidth-1, imgView.winHeight - imgView.arrow_right.getHeight());
						if (r.contains(x,y)){
							nextPage();
							j = 0;
						}
					}else{
						// The right fallback uses the display width rather than winWidth.
						Rect r = new Rect((int)(dm.widthPixels-32 * dm.density), 0, dm.widthPixels, (int)(32*dm.density));
						if (r.contains(x,y)){
							nextPage();
							j = 0;
						}
					}
				}
				
				// The down arrow is tested only when no page arrow was hit; a negative
				// getNextImageNo falls back to getFirstImage, so repeated taps cycle through the
				// images.
				if (j == -1 && imgView.arrow_down != null){
					Rect r = new Rect(	
						imgView.arrow_down_left,
						imgView.arrow_down_top,
						imgView.arrow_down_left+imgView.arrow_down.getWidth(),
						imgView.arrow_down_top + imgView.arrow_down.getHeight());
					if (r.contains(x,y)){
						if (Page.getNextImageNo()<0) Page.getFirstImage();
						Xbitmap Image = Page.getCurrentImage().bmp;
						imgView.setImageBitmap(Image.getScaledBitmap(ebook), Image.getShiftX(),
							Image.getShiftY(), Image.getAlign(), Image.getVAlign(),
							Page.getCurrentImageNo(), Page.getImagesCount());
						imgView.refresh();
						imgView.invalidate();
						j = 0;
					}
				}
				
				// A DOWN that hit nothing keeps j at -1 and falls through to the object lookup
				// below.
				if (j==0) return true;
			}

			// The external listener is consulted only for ACTION_UP, and a true result ends
			// handling before any object lookup.
			if (j == -1){
				if (mShowPressListener != null)
					if (e.getAction() == MotionEvent.ACTION_UP)
						if (mShowPressListener.onShowPress(e)) return true;
	
				// Object rectangles are tested in image coordinates, so the screen point is
				// converted first; the loop stops at the first match, so earlier objects win where
				// they overlap.
				x = imgView.getXimage((int)e.getX());
				y = imgView.getYimage((int)e.getY());
				for (i=0;i<Page.img[0].obj.length;i++){
						if (Page.img[0].obj[i].contains(x,y)){
							j = i;
							break;
						}
				}
			}
			// The arrow handlers have already returned on ACTION_DOWN, so here j is the index of
			// the object pressed; a touch that consumed nothing returns false.
			if (j >= 0 && e.getAction() == MotionEvent.ACTION_DOWN){
				// A non-empty opis uses the obiektdialog layout with text, image and close button;
				// an empty one makes the dialog a bare ImageView.
				final Dialog dialog = new Dialog(imgView.getContext());
				dialog.setTitle(Page.img[0].obj[j].nazwa);
				dialog.setCancelable(true);				
				String s = Page.img[0].obj[j].opis;
				ImageView img;
				if (!s.equals("")){
					dialog.setContentView(R.layout.obiektdialog);
					TextView text = (TextView) dialog.findViewById(R.id.TextView01);
					text.setText(s);
					img = (ImageView) dialog.findViewById(R.id.ImageView01);
	        	}else{
					img = new ImageView(dialog.getContext());
					dialog.setContentView(img,new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	        	}
				Bitmap b;
				// An object without its own bitmap gets a crop of the page image: a rect of 100x50
				// at (20,30) yields a new 100x50 bitmap copied from that region.
				if (Page.img[0].obj[j].bmp.getScaledBitmap(ebook) == null){
					Rect r = Page.img[0].obj[j].getRect();
					b = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
					Canvas mCanvas = new Canvas( );
					mCanvas.setBitmap(b);
					mCanvas.drawBitmap(Page.img[0].bmp.getScaledBitmap(ebook), r,
							new Rect(0,0,r.width(),r.height()), null);
				}else{
					b = Page.img[0].obj[j].bmp.getScaledBitmap(ebook);
				}
				img.setImageBitmap(b);
				
				if (!s.equals("")){
					Button button = (Button) dialog.findViewById(R.id.Button01);
					button.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
			     	}});
				}
				// Tapping the picture closes the dialog in both layouts.
				img.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
			     	}});
				
				dialog.show();
				return true;
			}else{
				return false;
			}
		}

		// A horizontal drag longer than a quarter of the screen width turns the page, with a
		// rightward drag going back. Otherwise, a vertical drag that starts on the image cycles
		// images when Page.img has more than one entry. Failing both, the drag scrolls the text
		// view when not in ebook mode.
		public void onFlingPress(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY){
			if (album == null){
				if (mShowPressListener != null)
					mShowPressListener.onFlingPress(e1,e2,velocityX, velocityY);
				return;
			}
			if (fullPageImages){
				if (mShowPressListener != null)
					mShowPressListener.onFlingPress(e1,e2,velocityX, velocityY);
				return;
			}
			DisplayMetrics dm = getResources().getDisplayMetrics();
			

			float kx = e2.getX() - e1.getX();
			float ky = e2.getY() - e1.getY();
			Xbitmap Image;
			int i;

			if (Page != null){
				// Example: on a 480px-wide screen a drag must exceed 120px to turn the page.
				if (Math.abs(kx) > dm.widthPixels/4){
					if (kx > 0){
						priorPage();
					}else{
						nextPage();
					}
				}else if (Page.img.length > 1 && Math.abs(ky) > Math.min(dm.heightPixels/2, dm.widthPixels)/4
						&& imgView.imageContains(e1.getX(),e1.getY())){
					if (ky > 0){
						if (Page.getNextImageNo()<0) Page.getFirstImage();
					}else{
						if (Page.getPriorImageNo()<0) Page.getLastImage();
					}
					Image = Page.getCurrentImage().bmp;
					imgView.setImageBitmap(Image.getScaledBitmap(ebook), Image.getShiftX(),
							Image.getShiftY(), Image.getAlign(), Image.getVAlign(),
							Page.getCurrentImageNo(), Page.getImagesCount());
					imgView.refresh();
					imgView.invalidate();
				}else if (!ebook && imgView.txtView != null){ 
					// The drag counts only if both its ends lie below and right of the text view's
					// padding.
					if (e1.getX() >imgView.txtView.getPaddingLeft() &&
							e2.getX()>  imgView.txtView.getPaddingLeft() &&
							e1.getY() > imgView.txtView.getPaddingTop() &&
							e2.getY() > imgView.txtView.getPaddingTop()){
						// The step is a quarter of the text view's bottom; with bottom 600 each
						// swipe moves 150px, scrolling down while scrollY is under 1800 and back
						// up while it is above 0.
						i = imgView.txtView.getBottom();
						if (ky < 0){
							if (imgView.txtView.getScrollY() < i * 3)
								imgView.txtView.scrollBy(0,i/4);
						}else{
							if (imgView.txtView.getScrollY() > 0)
								imgView.txtView.scrollBy(0,-i/4);
						}
					}
				}
			}
		}

		// Returns true unless a forwarded listener decides otherwise. The else pairs with the
		// imageContains test, so in ebook mode a double tap on this path starts nothing.
		public boolean onDoubleTap(MotionEvent e) {
			boolean b = true;
			
			if (album == null){
				if (mShowPressListener != null)
					b = mShowPressListener.onDoubleTap(e);
			}else if (fullPageImages && mShowPressListener != null){
				b = mShowPressListener.onDoubleTap(e);
			}else{
				if (!ebook) if (imgView.imageContains(e.getX(),e.getY())){
					if (intentBitmapActivity != null){
						// A double tap on the image starts intentBitmapActivity with request code
						// 65535. A double tap on the text area starts intentTextActivity with
						// request code 65534.
						intentBitmapActivity.putExtra("PAGE", PageNo);
						intentBitmapActivity.putExtra("IMAGE", Page.getCurrentImageNo());
						startActivityForResult(intentBitmapActivity,65535);
					}
				}else{
					if (imgView.txtView != null){
						int x0 = imgView.txtView.getPaddingLeft();
						int y0 = imgView.txtView.getPaddingTop();
						if (e.getX() > x0 &&
								e.getY() > y0)
							if (intentTextActivity != null){
								intentTextActivity.putExtra("PAGE", PageNo);
								intentTextActivity.putExtra("TITLE", Page.getTytul(true));
								startActivityForResult(intentTextActivity,65534);
							}
					}
				}
			} 
			return b;
		}

		// Long presses are never handled here, only forwarded.
		public boolean onLongPress(MotionEvent e) {
			boolean b = false;
			if (mShowPressListener != null)
				b = mShowPressListener.onLongPress(e);
			else
				b = true;
			return b;
		}

	};
	//Macierzyste zmienne klasy
	public TextView spaceTextView = null;
	/**
	 * Set by the caller; while null, double taps and the play item start nothing.
	 */
	public Intent intentBitmapActivity;
	public Intent intentTextActivity;
	/**
	 * Reset when the page changes or the activity pauses, and released in onDestroy.
	 */
	public MediaPlayer mediaPlayer = null;
	public LinearLayout l1;
	public LinearLayout l2;
	public LinearLayout l3;
	public TextView tx;
	/**
	 * When true, prior and next wrap around at the album ends; when false they stop there.
	 */
	public boolean listaCykliczna = true;
	/**
	 * Read once in onCreate, so it must be changed before that runs.
	 */
	public int WINDOW_FEATURE = Window.FEATURE_NO_TITLE;
	/**
	 * Passed to getScaledBitmap. It also hides the play and about items and turns off double-tap
	 * launches and text scrolling.
	 */
	public boolean ebook = false;
	/**
	 * Sends flings, and double taps when a listener is set, to the external listener, and leaves
	 * the page opis text empty.
	 */
	public boolean fullPageImages = false;
	public int default_1_image = 0;

	/**
	 * Consecutive ids from Menu.FIRST; PLAY_ON_MENUID doubles as a request code.
	 */
	public static int EXIT_MENUID = Menu.FIRST;
	static int PRIOR_MENUID = Menu.FIRST + 1;
	static int NEXT_MENUID = Menu.FIRST + 2;
	static int PLAY_ON_MENUID = Menu.FIRST + 3;
	static int PLAY_OFF_MENUID = Menu.FIRST + 4;
	static int OBJECTS_ON_MENUID = Menu.FIRST + 5;
	static int OBJECTS_OFF_MENUID = Menu.FIRST + 6;
	public static int ABOUT_MENUID = Menu.FIRST + 7;
	public static int SOUND_MENUID = Menu.FIRST + 8;

////////////////////////////////////////////////////////////////////////////
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, hence this order.
        requestWindowFeature(WINDOW_FEATURE);
        imgView = new ZoomImageView(this);
        setContentView(imgView);
        l1 = new LinearLayout(this);
        // Views added later with addContentView draw over earlier ones, so l1, l3 and l2 stack
        // above the image view in that order.
        addContentView(l1,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
        tx = new TextView(this);
        l1.addView(tx,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
        // Fling and double-tap handling read this view's padding and scroll position through
        // imgView.txtView.
        imgView.txtView = tx;
        imgView.setonShowPress(onShowPressListener);
        l3 = new LinearLayout(this);
        addContentView(l3,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
        l2 = new LinearLayout(this);
        addContentView(l2,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
    };
    
    @Override
    public void onPause() {
    	// Pausing only resets the player; it stays allocated until onDestroy.
    	if (mediaPlayer != null){
    		if (mediaPlayer.isPlaying()){
    			mediaPlayer.reset();
    		}
    	}
    	super.onPause();
    }
    
    @Override
    public void onDestroy() {
    	// Deletes every file in the app's private files directory when the activity is destroyed.
    	String[] s = this.fileList();
    	for (int i=0;i<s.length;i++){
    		deleteFile(s[i]);
    	}
    	if (mediaPlayer != null){
    		if (mediaPlayer.isPlaying()){
    			mediaPlayer.reset();
    		}
    		mediaPlayer.release();
    		mediaPlayer = null;
    	}
    	super.onDestroy();
    }
    
   /**
    * Metoda sloużąca łapaniu Shovpress i przekazywaniu dalej
    */
    public void setOnShowPressListener(ShowPressListener a){
    	mShowPressListener = a;
    }
    
    /**
     * n must be a valid index into album.pages. The method stops sound, resets the view, picks the
     * first image to show, then pushes titles, text, stage size, image, scale, frame and object
     * points into imgView before redrawing.
     */
    public void setCurrentPage(int n){
    	int dpos;
    	
    	if (album != null){
        	if (mediaPlayer != null)
        		if (mediaPlayer.isPlaying()) mediaPlayer.reset();
        	PageNo = n;
        	imgView.reset();
        	Page = album.pages[n];
        	// default_1_image picks the image shown first: -2 means the last image, -1 means the
        	// last one not marked as an owner image (the first when all are), any other value is an
        	// index clamped to the last image.
        	if (default_1_image == -2){
        		dpos = Page.getImagesCount()-1;
        	}else if (default_1_image == -1){
        		dpos = Page.getImagesCount()-1;
        		while (dpos > 0 && Page.getImage(dpos).bmp.isOwnerImage()) dpos--;
        	}else{
        		dpos = default_1_image;
        	}
        	// Only the upper bound is clamped; the -1 search stops at the first image, so dpos
        	// is not negative when it reaches setCurrentImageNo.
        	if (dpos > Page.getImagesCount()-1) dpos = Page.getImagesCount()-1;
        	Page.setCurrentImageNo(dpos);
        	Xbitmap Image = Page.getCurrentImage().bmp;
        	// The title size comes from the page, then the album; "48" replaces only an empty
        	// string, so a null album value stays null.
        	String s = Page.title_font_size;
        	if (s == null || s.isEmpty()) s = album.title_font_size;
        	if ("".equals(s)) s = "48";
        	String t = Page.title_font_name;
        	if (t == null || t.isEmpty()) t = album.title_font_name;
        	String opis = "";
        	if (!fullPageImages)
        		opis = Page.getOpis();
        	imgView.setTytul(Page.getTytul(false),s,t);
        	imgView.setOpis(opis,Page.font_name,Page.font_size,Page.font_color,Page.text_rect,Page.opis_align);
        	// The sound marker is drawn unless the page's sound is "no" or empty.
        	imgView.drawFunc = !(Page.sound.equals("no") || Page.sound.equals(""));
        	imgView.background_color = album.background_color;
        	imgView.scale_on_width = album.scale_on_width;
        	imgView.stageWidth = album.stageWidth;
        	imgView.stageHeight = album.stageHeight;
        	imgView.setImageBitmap(Image.getScaledBitmap(ebook), Image.getShiftX(), Image.getShiftY(),
         		Image.getAlign(), Image.getVAlign(), dpos, Page.getImagesCount());
        	imgView.setScalePercent(Image.getScale());
        	// The frame bitmap is always scaled with true, whatever ebook is.
        	imgView.foregroundImg = Page.ramka.getScaledBitmap(true);
        	imgView.fillX = Page.ramka_fillx;
        	imgView.fillY = Page.ramka_filly;
            // The object points come from the first image, the same array onShowPress tests taps
            // against.
            imgView.setDisplayPoints(Page.img[0].obj);
            imgView.refresh();
        	imgView.requestLayout();
        	imgView.invalidate();
    	}
    }
    
    /**
     * With 5 pages, going back from page 0 lands on page 4 when listaCykliczna is set; otherwise
     * it stays put.
     */
    public void priorPage(){
    	if (PageNo > 0){
    		setCurrentPage(PageNo-1);
    	}else{
    		if (listaCykliczna){
    			setCurrentPage(album.pages.length-1);
    		}
    	}
    }
    
    /**
     * Past the last page this wraps to page 0 only when listaCykliczna is set.
     */
    public void nextPage(){
    	if (PageNo < album.pages.length-1){
    		setCurrentPage(PageNo+1);    		
    	}else{
    		if (listaCykliczna){
    			setCurrentPage(0);
    		}
    	}
    }
    
    public void aboutAlbumBox(String tytul,String opis){
    	AlertDialog.Builder adb = new AlertDialog.Builder(this);
	  	adb.setTitle(tytul);
	  	adb.setCancelable(true);
	  	
		WebView text = new WebView(this);
		// opis is placed into the body as given, so any HTML in it renders; its newlines become
		// <br> breaks.
		String html = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /></head><body>" + opis + "</body></html>";
		html = html.replaceAll("\n", "<br>");
		text.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		adb.setView(text);
		
		adb.setIcon(getApplicationContext().getResources().getDrawable(
				R.drawable.ic_launcher));
	  	adb.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() 	{
	  		public void onClick(DialogInterface dialog, int which) {
	  			dialog.dismiss();
	    }});
	  	adb.show();
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

    	//Menu strings are looked up by name; missing ones leave their items out
    	Resources res = getResources();
		String x = "string";
		String y = getPackageName();
    	// getIdentifier returns 0 for a string resource that does not exist.
    	int k1 = res.getIdentifier("close",x,y);
    	int k2 = res.getIdentifier("prior",x,y);
    	int k3 = res.getIdentifier("next",x,y);
    	int k4 = res.getIdentifier("play_off",x,y);
    	int k5 = res.getIdentifier("play_on",x,y);
    	int k6 = res.getIdentifier("about",x,y);
    	int k7 = res.getIdentifier("play_sound",x,y);

    	// With no album the menu gets no items of its own; the order numbers 2 to 8 set the
    	// display order.
    	if (album != null){
    		if (k7 != 0) menu.add(Menu.FIRST, SOUND_MENUID, 2, res.getString(k7));
    		if (k2 != 0) menu.add(Menu.FIRST, PRIOR_MENUID, 3, res.getString(k2));
    		if (k3 != 0) menu.add(Menu.FIRST, NEXT_MENUID, 4, res.getString(k3));
    		if (k4 != 0 && !ebook) menu.add(Menu.FIRST, PLAY_OFF_MENUID, 5, res.getString(k4));
    		if (k5 != 0 && !ebook) menu.add(Menu.FIRST, PLAY_ON_MENUID, 6, res.getString(k5));
    		if (k6 != 0 && !ebook) menu.add(Menu.FIRST, ABOUT_MENUID, 7, res.getString(k6));
    		if (k1 != 0) menu.add(Menu.FIRST, EXIT_MENUID, 8, res.getString(k1));
    	}
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
    	MenuItem m;
        if(menu != null) {
	        m = menu.findItem(PLAY_ON_MENUID);
	        // At most one of play-on and play-off is visible: play-on shows only when the view is
	        // not playing and can play, and play-off shows only while it plays.
	        if (m != null) m.setVisible(!imgView.getPlayingImg() && imgView.getPlayable());
	        m = menu.findItem(PLAY_OFF_MENUID);
	        if (m != null) m.setVisible(imgView.getPlayingImg());
	        m = menu.findItem(EXIT_MENUID);
	        if (m != null) m.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
	        m = menu.findItem(ABOUT_MENUID);
	        if (m != null) m.setIcon(android.R.drawable.ic_menu_info_details);
        }
    	return super.onPrepareOptionsMenu(menu);
    	
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
        // Handle item selection
        if (item.getItemId() == EXIT_MENUID){
            finish();
            return true;
        } else if (item.getItemId() == PRIOR_MENUID){
            priorPage();
            return true;
        } else if (item.getItemId() == NEXT_MENUID){
        	nextPage();
            return true;
        } else if (item.getItemId() == PLAY_OFF_MENUID){
        	// Play-off toggles playback inside the view rather than starting an activity.
        	imgView.PlayOnOff();
            return true;
        } else if (item.getItemId() == PLAY_ON_MENUID){
            // With a null intent this falls through to the superclass handler.
            if (intentBitmapActivity != null){
				intentBitmapActivity.putExtra("PAGE", PageNo);
				intentBitmapActivity.putExtra("IMAGE", Page.getCurrentImageNo());
				startActivityForResult(intentBitmapActivity,PLAY_ON_MENUID);
	            return true;
			}
        } else if (item.getItemId() == ABOUT_MENUID){
        	aboutAlbumBox(album.getTytul(), album.getOpis());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
