/*
 * Displays one bitmap on a coloured window, scaled from a fixed stage size, with optional
 * background, foreground and help layers, outlined points, a one- or two-line title, a description
 * text and arrow icons. A double tap toggles a play mode in which the image can be pinched and
 * dragged. Callers set the bitmap, title, description and flags, then refresh() computes the
 * layout from the window size recorded by onSizeChanged(); it stores scale, image offsets, title
 * rectangle and text rectangle in fields that onDraw() reads. Touches pass through a scale
 * detector and a gesture detector whose listeners either change those shared offsets and scale in
 * play mode or hand the events to a ShowPressListener. The description is either drawn on the
 * canvas or pushed into an attached TextView by drawOpis().
 */
package com.milero.zoomimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milero.album.Xbitmap;
import com.milero.album.Xobiekt;

public class ZoomImageView extends View
{
	private boolean			initialized			= false;
	private Bitmap			mBitmap				= null;
	public Bitmap			backgroundImg		= null;
	public Bitmap			foregroundImg		= null;
	public int				background_color	= 0xff000000;
	public boolean			drawTitleOnColor	= false;
	public Bitmap			helpImg				= null;
	public Bitmap			arrow_left			= null;
	public Bitmap			arrow_right			= null;
	public Bitmap			arrow_down			= null;
	public int				arrow_down_left, arrow_down_top;
	public RectF			titleRect			= null;
	public boolean			autoText			= false;
	public StaticLayout		slTxt				= null;
	public boolean			drawFunc			= false;
	public boolean			scale_on_width		= false;
	/**
	 * aScrollPos is the highlighted index and aScrollSize the count of page dots drawn along the
	 * top edge; no dots appear unless the count exceeds one.
	 */
	private int				aScrollPos, aScrollSize;
	public Bitmap			funcBitmap			= null;
	public boolean			funcBitmapOnLeft	= true;
	public boolean			menuBitmapOnRight	= false;

	
	public String validate_font_size_benchmark = null;
	
	/**
	 * Pixel size of mBitmap; it is re-read when a bitmap is set and on each size change, and
	 * becomes 0 after a size change with no bitmap.
	 */
	private int				mBitmapWidth		= 200, mBitmapHeight = 200;
	private Paint			mPaint				= new Paint(Paint.ANTI_ALIAS_FLAG);
	private String			opis, tytul;
	private Xobiekt[]		mXO					= null;
	protected ScaleGestureDetector mScaleDetector;
    protected GestureDetector mGestureDetector;
    protected GestureListener mGestureListener;
    protected ScaleListener mScaleListener;
    private ShowPressListener mShowPressListener;
	/**
	 * oX and oY are the shifted or panned origin in bitmap units (window pixels divided by
	 * ScaleFactor). ooX and ooY are the offsets actually drawn, equal to oX and oY in play mode
	 * and replaced by alignment in refresh() otherwise. deltaX and deltaY hold the caller's shift.
	 */
	private float			oX					= 0, oY = 0, ooX = 0, ooY = 0, deltaX = 0, deltaY = 0;
	/**
	 * Scale, shift and origin saved on entering play mode and restored on leaving it.
	 */
	private float orygdeltaX, orygdeltaY, orygoX, orygoY;
	/**
	 * Window size in pixels, written only on the first layout by onSizeChanged(); while both are
	 * 0, refresh() does nothing and PlayOnOff() is deferred.
	 */
	public int				winWidth			= 0, winHeight = 0;
	private Align			opisAlign;
	public int				funcBitmap_left		= 0, funcBitmap_top = 2;
	public int				fillX				= 0, fillY = 0;
	/**
	 * Window-pixel versions of fillX and fillY, recomputed by refresh() and passed when the
	 * full-window layers are resized.
	 */
	private int				winFillX			= 0, winFillY = 0;
	/**
	 * Design size that stage coordinates (description rectangle, fill offsets) refer to; refresh()
	 * swaps width and height for a portrait window.
	 */
	public int				stageWidth			= 800, stageHeight = 480;

	public Paint			opisPaint;
	public int				opis_text_bottom	= 10;
	private Rect			opis_text_rect;

	public Paint			titlePaint;
	private boolean			touchable			= true;
	private boolean			playable			= true;

	public float	default_minimum_font_size		= 10;
	/**
	 * Lower bound for the shrinking loops in validateFontSize(), reset from
	 * default_minimum_font_size at the start of each refresh().
	 */
	private float	minimum_font_size;
	private String	opis_font_name					= "Diavlo_MEDIUM_II_37.otf";
	private String	title_font_name					= "Diavlo_BLACK_II_37.otf";
	private int		opis_font_color					= 0xff000000;
	private float	opis_font_size, title_font_size = 0;
	private Typeface	titleTypeface, opisTypeface;

	public TextView			txtView				= null;
	public LinearLayout		txtLayout			= null;
	public int 				titleRect_Top		= 2;
	public String voice_name = null;
	public boolean	voice_record				= false;

	private Rect			rect				= new Rect(0, 0, 0, 0);

	/**
	 * pre_playingImg records a play-mode request made before the window had a size, so
	 * onSizeChanged() can apply it after the first layout.
	 */
	private boolean			playingImg			= false, pre_playingImg = false;
	/**
	 * firstScaleFactor is the caller's percentage as a factor; refresh() multiplies it by the
	 * window-to-stage ratio to get ScaleFactor, which onDraw() applies to the canvas.
	 */
	private float ScaleFactor = 1, orygScaleFactor = 1, firstScaleFactor = 1;
	public float maxScaleFactor = 2.0f;
	private String titleLine1 = "", titleLine2 = "";

	private Paint bitmapPaint;

	
	public ZoomImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public ZoomImageView(Context context)
	{
		super(context);
		init();
	}

	private void init()
	{
		
        mPaint.setStyle(Style.STROKE);
        mPaint.setStrokeCap(Cap.ROUND);
        mPaint.setColor(0x80ff0000);
        mPaint.setStrokeWidth(3);
                
                
        mGestureListener = new GestureListener();
        mScaleListener = new ScaleListener();
        mScaleDetector = new ScaleGestureDetector(getContext(), mScaleListener);
        mGestureDetector = new GestureDetector(getContext(), mGestureListener, null, true);
        mGestureDetector.setIsLongpressEnabled(true);
	}


	public boolean getPlayingImg()
	{
		return playingImg;
	}

	public Bitmap getBitmap()
	{

		return mBitmap;
	}

	/**
	 * Converts the window point to bitmap units by dividing by ScaleFactor, then tests the lower
	 * edges against oX and oY and the upper edges against ooX and ooY plus the bitmap size. Points
	 * exactly on an edge count as outside.
	 */
	public boolean imageContains(float x, float y)
	{
		boolean ret = false;

		x = x / ScaleFactor;
		y = y / ScaleFactor;

		if (x > oX && x< (ooX + mBitmapWidth) && y> oY && y< (ooY + mBitmapHeight))
		{
			ret = true;
		}

		return ret;
	}

	/**
	 * Maps a window x to a bitmap column: with ScaleFactor 2 and ooX 50, x 300 gives 300 / 2 - 50
	 * = 100.
	 */
	public int getXimage(int x)
	{
		return Math.round(x / ScaleFactor - ooX);
	}

	public int getYimage(int y)
	{
		return Math.round(y / ScaleFactor - ooY);
	}

	/**
	 * Maps a stage x to window pixels in integer arithmetic, so the division truncates before
	 * Math.round: with winWidth 1080 and stageWidth 800, x 100 gives 108000 / 800 = 135.
	 */
	public int getXstage(int x)
	{
		return Math.round(winWidth * x / stageWidth);
	}

	public int getYstage(int y)
	{
		return Math.round(winHeight * y / stageHeight);
	}

	public boolean getPlayable()
	{
		return touchable && playable;
	}

	public boolean getTouchable()
	{
		return touchable;
	}

	public String getTitleFontName()
	{
		return title_font_name;
	}

	public String getOpisFontName()
	{
		return opis_font_name;
	}

	public Rect getOpisRect()
	{
		return opis_text_rect;
	}

	public void setPlayingImg(boolean d)
	{
		playingImg = d;
		refresh();
	}

	/**
	 * Before the first layout the request is only remembered. Entering play mode saves the current
	 * view, sets scale 1 and centres the image: a 1080-pixel window and an 800-pixel bitmap give
	 * oX = 140. Leaving restores the saved values. Either way only invalidate() runs.
	 */
	public void PlayOnOff()
	{
		if (winWidth == 0 && winHeight == 0)
			pre_playingImg = true;
		else
		{
			playingImg = !playingImg;

			if (playingImg)
			{
				orygScaleFactor = ScaleFactor;
				orygdeltaX = deltaX;
				orygdeltaY = deltaY;
				orygoX = oX;
				orygoY = oY;

				ScaleFactor = 1;
				oX = (winWidth - ScaleFactor * mBitmapWidth) / 2;
				oY = (winHeight - ScaleFactor * mBitmapHeight) / 2;
				oX = oX / ScaleFactor;
				oY = oY / ScaleFactor;
				deltaX = 0;
				deltaY = 0;

				// The attached text view stays hidden for as long as play mode lasts.
				if (txtView != null)
					txtView.setVisibility(View.GONE);
			}

			if (!playingImg)
			{
				ScaleFactor = orygScaleFactor;
				deltaX = orygdeltaX;
				deltaY = orygdeltaY;
				oX = orygoX;
				oY = orygoY;

				if (txtView != null)
					txtView.setVisibility(View.VISIBLE);
			}

			invalidate();
		}
	}

	/**
	 * Stores the bitmap and its placement without redrawing. Shifts are in stage units and are
	 * rescaled by refresh(). HorAlign and VertAlign take Xbitmap's ALIGN_LEFT for left/top,
	 * ALIGN_CENTER, and ALIGN_RIGHT for right/bottom; any other value keeps the shifted origin. A
	 * null bitmap leaves every field unchanged.
	 */
	public void setImageBitmap(Bitmap bm, int ashiftx, int ashifty, int HorAlign, int VertAlign, int ScrollPos, int ScrollSize)
	{		
		if (bm != null)
		{
			deltaX = ashiftx;
			deltaY = ashifty;
			Valign = VertAlign;
			Halign = HorAlign;

			// The origin is cleared here; refresh() rebuilds it from deltaX and deltaY.
			oX = 0;
			oY = 0;

			mBitmap = bm;
			mBitmapWidth = mBitmap.getWidth();
			mBitmapHeight = mBitmap.getHeight();

			aScrollPos = ScrollPos;
			aScrollSize = ScrollSize;
		}
	}
	
	/**
	 * Uses zero shifts, alignments and page dots, then centres the origin on the display size in
	 * pixels. That centring lasts until refresh() resets the origin from the shifts.
	 */
	public void setImageBitmap(Bitmap bm)
	{
		if (bm != null)
		{
			setImageBitmap(bm, 0, 0, 0, 0, 0, 0);
			DisplayMetrics dm = getResources().getDisplayMetrics();
			oX = (dm.widthPixels - mBitmapWidth) / 2;
			oY = (dm.heightPixels - mBitmapHeight) / 2;
		}
		
	}

	
	/**
	 * A value of 150 gives a base factor of 1.5; once the window has a size, the next refresh()
	 * replaces ScaleFactor with the base times the window-to-stage ratio.
	 */
	public void setScalePercent(int percent)
	{
		ScaleFactor = (float) percent / 100;
		firstScaleFactor=ScaleFactor;
	}

	public void setShiftX(int shiftX)
	{
		deltaX = shiftX;
	}

	public void setShiftY(int shiftY)
	{
		deltaY = shiftY;
	}

	private int Valign, Halign;

	/**
	 * A null argument clears the points; otherwise the array is copied but the Xobiekt elements
	 * are shared with the caller.
	 */
	public void setDisplayPoints(Xobiekt[] XO)
	{
		mXO = null;

		if (XO != null)
		{
			final int N = XO.length;
			mXO = new Xobiekt[N];
			for (int i = 0; i < N; i++)
			{
				mXO[i] = XO[i];
			}
		}

	}

	/**
	 * Integer.decode also accepts 0x, # and leading-zero octal forms, so "012" gives 10; an
	 * unparsable size falls back to 34. Clearing titleTypeface makes refresh() load the new font.
	 */
	public void setTytul(String s, String FontSize, String FontName)
	{
		if (FontName != null && !FontName.equals(""))
		{
			title_font_name = FontName;
			titleTypeface = null;
		}

		if (FontSize == null || FontSize.equals(""))
		{
			FontSize = "34";
		}

		try
		{
			title_font_size = Integer.decode(FontSize);
		} catch (NumberFormatException e)
		{
			title_font_size = 34;
		}
		
		// The size is divided by the density, or multiplied when the density is below 1, and
		// refresh() multiplies by the density again. At density 2 a size of 34 is stored as 17 and
		// drawn at 34; at density 0.75 it is stored as 25.5, truncated to 25 and drawn at 18.75.
		float d = getResources().getDisplayMetrics().density;
		if(d<1.0f)
			d=1/d;
		title_font_size=title_font_size/d;

		tytul = s;
	}


	/**
	 * The colour is kept for the paint that refresh() creates, and is also applied at once when
	 * that paint already exists.
	 */
	public void setOpis(String s, String FontName, String FontSize, int FontColor, Rect OpisRect, Align align)
	{
		setOpis(s, FontName, FontSize, OpisRect, align);
		opis_font_color = FontColor;
		if (opisPaint != null)
			opisPaint.setColor(FontColor);
	}

	/**
	 * The rectangle is in stage units and is copied; refresh() and drawOpis() map it to the window
	 * with getXstage() and getYstage(). A size that does not parse becomes 16.
	 */
	public void setOpis(String s, String FontName, String FontSize, Rect OpisRect, Align align)
	{
		if (FontName != "")
			opis_font_name = FontName;

		try
		{
			opis_font_size = Integer.decode(FontSize);
		} catch (NumberFormatException e)
		{
			opis_font_size = 16;
		}
		
		float d = getResources().getDisplayMetrics().density;
		if(d<1.0f)
			d=1/d;
		
		opis_text_rect = new Rect(OpisRect.left, OpisRect.top, OpisRect.right, OpisRect.bottom);
		opisAlign = align;
		opis = s;
		try	{
			// If the font asset cannot be loaded the default description font is tried; a failure
			// there propagates to the caller.
			opisTypeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/" + opis_font_name);
		}
		catch (Exception e){
			opis_font_name = "Diavlo_MEDIUM_II_37.otf";
			opisTypeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/" + opis_font_name);
		}
				
	}

	/**
	 * Shrinks opis_font_size until the longest line fits the screen width, minus 10 px, but not
	 * below minimum_font_size. It then shrinks further, again not below minimum_font_size, until the
	 * line count plus two lines of font spacing fit the screen height. It is skipped entirely when a
	 * benchmark string is set.
	 */
	public void validateFontSize(float leftView , float topView)
	{
				
		// lin counts newline characters, and start_ and end_ bound the longest line, which is the
		// only one measured.
		int lin = 0, start_ = 0, end_ = 0;
		int start = 0;
		float ww=0;
		Rect bounds;
		
		if(validate_font_size_benchmark!=null)
			return;
		
		// Finds the longest span between newlines. start is set to the newline itself, so each
		// later span includes its leading newline. The span after the last newline, or the whole
		// text when it has none, is compared after the loop.
		for (int j = 0; j < opis.length(); j++)
		{
			if (opis.charAt(j) == '\n')
			{
				lin++;
				int end = j;
				if ((end - start + 1) > ww)
				{
					ww = (end - start + 1);
					start_ = start;
					end_ = end;
				}
				start = j;
			}
		}
		// the last line, after the final newline or the only one
		if (opis.length() - start > ww)
		{
			start_ = start;
			end_ = opis.length();
		}

		// opisPaint and opis must already be non-null here, so refresh() or drawOpis() must have
		// run first.
		opisPaint.setTextSize(opis_font_size);
		final DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		bounds= new Rect();
		opisPaint.getTextBounds(opis, start_, end_, bounds);
		float lh = opisPaint.getFontSpacing();
		
		ww = Math.round(bounds.width() + leftView);
		if(ww>  metrics.widthPixels-10)
		while ( ww > metrics.widthPixels-10 && opis_font_size > minimum_font_size)
		{				
			opis_font_size -= 1;
			opisPaint.setTextSize(opis_font_size);
			opisPaint.getTextBounds(opis, start_, end_, bounds);
			ww = Math.round(bounds.width() + leftView);
			// Inside this loop lh takes the measured line height instead of the font spacing, and
			// the height check below starts from that value.
			lh = bounds.height();
		} 
	
		// Example: three newlines give lin 5; with lh 40 and topView 100 the total of 300 fits a
		// 480-pixel screen, while lh 100 gives 600 and the size drops one step at a time.
		lin+=2;
		while ( Math.round(lh*lin+topView) > metrics.heightPixels && opis_font_size > minimum_font_size)
		{
			opis_font_size -= 1;
			opisPaint.setTextSize(opis_font_size);
			opisPaint.getTextBounds(opis, start_, end_, bounds);
			lh = opisPaint.getFontSpacing();
			
		}
	}

	/**
	 * With a benchmark string only the width is checked: the string is measured at the current
	 * size, and the size drops by 1 while r.left plus its width exceeds r.right. Example: r.left
	 * 200, r.right 1000 and a 900-pixel benchmark give 1100, so shrinking continues until the sum
	 * is at most 1000 or the minimum is reached.
	 */
	public void validateFontSize(Rect r)
	{	
		int start_ = 0, end_ = 0;
		Rect bounds;
		float ww=0;
		
		if(validate_font_size_benchmark==null){
			validateFontSize(r.left, r.top);
		}
		else{			
			opisPaint.setTextSize(opis_font_size);
			final DisplayMetrics metrics = this.getResources().getDisplayMetrics();
			bounds= new Rect();
			end_ =validate_font_size_benchmark.length();
			opisPaint.getTextBounds(validate_font_size_benchmark, start_, end_, bounds);
			float lh = opisPaint.getFontSpacing();
			
			ww = Math.round(bounds.width() + r.left);
			if ( ww > r.right)
			while ( ww > r.right && opis_font_size > minimum_font_size)
			{				
				opis_font_size -= 1;
				opisPaint.setTextSize(opis_font_size);
				opisPaint.getTextBounds(validate_font_size_benchmark, start_, end_, bounds);
				ww = Math.round(bounds.width() + r.left);
				lh = bounds.height();
			} 
		
		}
		
	}

	public void setTouchable(boolean enabled)
	{
		touchable = enabled;
	}

	public void setPlayable(boolean enabled)
	{
		playable = enabled;
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
	{
		// The window size is stored only on the first layout, so later size changes keep the first
		// dimensions.
		if (oldw == 0 && oldh == 0)
		{
			winWidth = w;
			winHeight = h;
		}

		super.onSizeChanged(w, h, oldw, oldh);

		mBitmapWidth = mBitmap != null ? mBitmap.getWidth() : 0;
		mBitmapHeight = mBitmap != null ? mBitmap.getHeight() : 0;

		// refresh() is skipped only when the bitmap has exactly the view's size, and the deferred
		// play-mode request is honoured only on the first layout.
		if (mBitmapWidth != w || mBitmapHeight != h)
		{			
			refresh();
			
			if (oldw == 0 && oldh == 0 && pre_playingImg)
				PlayOnOff();	
		}
	}

	
	/**
	 * Clears images, points, scale and play mode without redrawing; title, description and flags
	 * remain.
	 */
	public void reset(){
		mXO=null;
		mBitmap=null;
		foregroundImg=null;
		backgroundImg=null;
		helpImg=null;
		ScaleFactor = 1;
		firstScaleFactor=ScaleFactor;
		playingImg=false;
	}

	

	/**
	 * Recomputes every layout value from the stored inputs, so it can be called repeatedly.
	 * Without a window width it only resets the minimum font size.
	 */
	public void refresh()
	{
		int _stageHeight, _stageWidth;
		
		minimum_font_size=default_minimum_font_size;
		
		if(winWidth!=0){
			initialized = true;

			_stageHeight = stageHeight;
			_stageWidth = stageWidth;

			// In portrait the stage is turned: 800 by 480 becomes 480 wide and 800 high.
			if (winHeight > winWidth)
			{
				_stageHeight = stageWidth;
				_stageWidth = stageHeight;
			}

			// Example: a portrait 1080 by 1920 window with base factor 1 scales by height to 1920
			// / 800 = 2.4, which is then clamped to maxScaleFactor 2.0. With scale_on_width the
			// ratio 1080 / 480 = 2.25 is used unless the scaled bitmap would be wider than the
			// window.
			if (scale_on_width)
			{
				ScaleFactor = firstScaleFactor * winWidth / _stageWidth;
	
				if (mBitmapWidth * ScaleFactor > winWidth)
					ScaleFactor = firstScaleFactor * winHeight / _stageHeight;
			}
			else
				ScaleFactor = firstScaleFactor * winHeight / _stageHeight;
			
			if (ScaleFactor > maxScaleFactor)
			{
				ScaleFactor = maxScaleFactor;
	        }
			
			// Shifts go from window units back to stage units here, while fill offsets go from
			// stage units to window units. The stored values are kept, so each call starts from
			// them again.
			winFillX = fillX * winWidth / _stageWidth;
			winFillY = fillY * winHeight / _stageHeight;

			oX = 0;
			oY = 0;

			if (mBitmap != null)
			{
				oX += deltaX * _stageWidth / winWidth;
				oY += deltaY * _stageHeight / winHeight;
			}

			final DisplayMetrics metrics = this.getResources().getDisplayMetrics();

			if (tytul != null && tytul != "")
			{
				titleLine1 = tytul;
				// The title is split at the first backslash: titleLine1 is the part before it and
				// titleLine2 the part after it. When the backslash is the first character, titleLine1
				// keeps the whole string, backslash included.
				final int j = titleLine1.indexOf("\\");
				titleLine2 = "";

				if (j > -1)
				{
					if (j > 0)
						titleLine1 = titleLine1.substring(0, j);
					titleLine2 = tytul.substring(j + 1);
				}

				// The starting size is the stored title size times the density, truncated to an
				// integer first.
				int ks = (int) title_font_size;
				if (titlePaint == null)
				{
					titlePaint = new Paint();
					titlePaint.setTextAlign(Align.CENTER);
				}

				titlePaint.setTextSize(ks * 1.0f * metrics.density);
				
				if(titleTypeface == null)
					titleTypeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/" + getTitleFontName());				
				titlePaint.setTypeface(titleTypeface);				
				
				int w;

				float fs = titlePaint.getTextSize();
				int ww = winWidth - 3 * 40;

				
				if (drawFunc && funcBitmap != null && funcBitmapOnLeft)
					ww = ww - funcBitmap.getWidth();

				// The loop measures the wider line and lowers the size by 2 until it fits ww,
				// which is winWidth minus 120 and minus the icon width when the icon sits on the
				// left. fs is lowered after each measurement, so the paint keeps the last measured
				// size. Example: a 1080-pixel window gives ww 960.
				do
				{
					titlePaint.setTextSize(fs);
					w = (int) (titlePaint.measureText(titleLine1));
					if (titleLine2 != "" && w < (int) (titlePaint.measureText(titleLine2)))
						w = (int) (titlePaint.measureText(titleLine2));
					fs -= 2;
				} while (w > ww);

		        final FontMetrics fm = titlePaint.getFontMetrics(); 
		        titlePaint.setStyle(Style.FILL_AND_STROKE);
		        
				int x = winWidth / 2;		
		        // titlePaint is given centre alignment when created, so the left and right cases
		        // apply only if a caller changed the public paint.
		        if(titlePaint.getTextAlign()==Align.LEFT)x=winWidth-w;
		        if(titlePaint.getTextAlign()==Align.RIGHT)x=w;

				// jj sizes the initial rectangle for one or two lines, but the bottom is
				// recomputed just below from the measured first line.
				float jj = 1.3f;
				if (titleLine2 != "")
					jj = 2.3f;
				
				if (titleLine1 != "")
				{
					float rr;
					rr = winWidth - fm.leading;
					// room for the overflow icon, taken once per layout
					if (menuBitmapOnRight)
					{
						rr = rr - 24;	
						x = x - 18;
					}
					titleRect = new RectF(x, titleRect_Top, rr, titleRect_Top + (fm.bottom - fm.ascent - 2 * fm.leading) * jj);

					titlePaint.getTextBounds(titleLine1, 0, titleLine1.length(), rect);
					// The bottom becomes the top plus the first line's bound height, doubled as a
					// whole for two lines, plus the font's bottom extent. It is then stretched to
					// cover a left icon.
					titleRect.bottom = titleRect.top + rect.height();

					if (!titleLine2.equals(""))
						titleRect.bottom = 2 * titleRect.bottom;
					titleRect.bottom = titleRect.bottom + titlePaint.getFontMetrics().bottom;

					if (drawFunc && funcBitmap != null && funcBitmapOnLeft)
					{
						funcBitmap_top = 2;
						if (titleRect.bottom < funcBitmap_top + funcBitmap.getHeight())
							titleRect.bottom = funcBitmap_top + funcBitmap.getHeight();
					}
				}
			}

			// The drawn offsets start from the shifted origin. When the scaled image fits the
			// window they are replaced by the alignment, in bitmap units. Example: window 1080,
			// bitmap 400 and scale 2 give 800, which fits, and centring gives (1080 - 800) / 2 / 2
			// = 70, drawn at 140 pixels.
			ooX = oX;
			ooY = oY;

			if (!playingImg)
			{				
				if (mBitmapWidth * ScaleFactor <= winWidth)
				{
					if (Halign == Xbitmap.ALIGN_CENTER)
						ooX = (winWidth - mBitmapWidth * ScaleFactor) / 2 / ScaleFactor;
					else if (Halign == Xbitmap.ALIGN_RIGHT)
						ooX = (winWidth - mBitmapWidth * ScaleFactor) / ScaleFactor;
					else if (Halign == Xbitmap.ALIGN_LEFT)
						ooX = 0;
				}

				// Vertically ALIGN_RIGHT means bottom, and ALIGN_LEFT puts the image top at three
				// quarters of the title's bottom, or 0 when there is no title.
				if (mBitmapHeight * ScaleFactor <= winHeight)
				{
					if (Valign == Xbitmap.ALIGN_CENTER)
						ooY = (winHeight - mBitmapHeight * ScaleFactor) / 2 / ScaleFactor;
					else if (Valign == Xbitmap.ALIGN_RIGHT)
						ooY = (winHeight - mBitmapHeight * ScaleFactor) / ScaleFactor;
					else if (Valign == Xbitmap.ALIGN_LEFT)
						ooY = titleRect == null ? 0 : (titleRect.bottom) * 3 / 4;
				}
			}

			// In a portrait window with an attached text view, the image is placed under the title
			// and centred, which needs titleRect and opis set. The top is at least (max(icon
			// height + 2, 32) + 2) times the density, e.g. 102 at density 3 without an icon, and
			// is then divided by ScaleFactor.
			if (autoText && winHeight > winWidth)
			{
				if (txtView != null && opis.length() > 1)
				{	
					ooY = titleRect.bottom;
					float d1 = 0;

					if (drawFunc && funcBitmap != null)
						d1 = funcBitmap.getHeight() + 2;

					d1 = (Math.max(d1, 32) + 2) * metrics.density;

					if (ooY < d1)
						ooY = d1;
					ooY = ooY / ScaleFactor;
					ooX = (winWidth - mBitmapWidth * ScaleFactor) / 2 / ScaleFactor;

				}
			}

			if (opis != null && opis != "")
			{
				if (opisPaint == null)
				{
					opisPaint = new Paint();
					opisPaint.setColor(opis_font_color);
				}

				if (opisTypeface == null)
				{
					opisTypeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/" + getOpisFontName());
				}
				opisPaint.setTypeface(opisTypeface);

				opisPaint.setTextAlign(opisAlign);

				rect.left = 0;
				rect.top = 0;
				rect.bottom = 0;
				rect.right = 0;

				// rect is used by onDraw() when no text view is attached. On a portrait display it
				// spans the full width from below the image to 50 pixels above the bottom. On a
				// landscape display the stage rectangle is mapped and its left edge moves right in
				// 10-pixel steps until it is 30 pixels past the image's right edge.
				if (autoText)
				{
					if (metrics.heightPixels >= metrics.widthPixels)
					{
						rect.left = 0;
						rect.right = metrics.widthPixels;
						rect.top = (int) (ooY + mBitmapHeight * ScaleFactor);

						rect.bottom = metrics.heightPixels - 50;
					}

					if (metrics.heightPixels < metrics.widthPixels)
					{
						rect.left = getXstage(opis_text_rect.left);
						rect.right = getXstage(opis_text_rect.right);
						rect.top = getYstage(opis_text_rect.top);
						rect.bottom = rect.top + opis_text_rect.height();

						while (rect.left < (ooX + 30 + mBitmapWidth * ScaleFactor))
						{
							rect.left = rect.left + 10;
						}
					}
				} else
				{
					rect.left = getXstage(opis_text_rect.left);
					rect.right = getXstage(opis_text_rect.right);
					rect.top = getYstage(opis_text_rect.top);
					rect.bottom = getYstage(opis_text_rect.bottom);
				}
			}

			drawOpis();
			
			// bitmapPaint is created only here, so icons drawn before the first refresh() get a
			// null paint.
			bitmapPaint = new Paint();

		}
	}

	/**
	 * Acts only when a TextView is attached. It computes a padding rectangle much as refresh()
	 * does, applies it to the text view or its container, fits the size with validateFontSize(),
	 * and then sets typeface, colour, text and size. opis and the stage rectangle must already be
	 * set.
	 */
	public void drawOpis()
	{
		final DisplayMetrics metrics;

		if (txtView != null)
		{
			if (opisPaint == null)
			{
				opisPaint = new Paint();
			}
			

			if (opisTypeface == null)
				opisTypeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/" + getOpisFontName());
			opisPaint.setTypeface(opisTypeface);

			
			opisPaint.setTextAlign(opisAlign);

			metrics = getResources().getDisplayMetrics();
			Rect R = new Rect(0, 0, 0, 0);

			if (autoText)
			{
				if (metrics.heightPixels >= metrics.widthPixels)
				{
					R.left = 0;
					R.right = metrics.widthPixels;
					R.top = (int) ((ooY + mBitmapHeight) * ScaleFactor);
					R.bottom = metrics.heightPixels - 50;
				}

				// The landscape branch reads titleRect, so a title must have been laid out.
				if (metrics.heightPixels < metrics.widthPixels)
				{
					R.left = getXstage(opis_text_rect.left);
					R.right = getXstage(opis_text_rect.right);
					R.top = (int) (titleRect.top + titleRect.bottom);
					R.bottom = (int)(getYstage(opis_text_rect.bottom) - 50*metrics.density);
					float w = ooX + 30 + mBitmapWidth * ScaleFactor;					
					
					while (R.left < w)
					{
						R.left = R.left + 10;
					}
				}
			} else
			{
				R.left = getXstage(opis_text_rect.left);
				R.right = getXstage(opis_text_rect.right);
				R.top = getYstage(opis_text_rect.top);
				R.bottom = getYstage(opis_text_rect.bottom);
				// Without autoText the left edge moves right in 2-pixel steps until it passes the
				// image's right edge.
				float w = ooX + mBitmapWidth * ScaleFactor;					
				while (R.left < w)
				{
					R.left = R.left + 2;
				}
				
			}

			// With a container, its minimum width takes the left offset and the text view gets
			// only top and bottom padding; without one, both offsets become the text view's own
			// padding.
			if (txtLayout != null)
			{
				txtLayout.setMinimumWidth(R.left);
				txtLayout.requestLayout();
			}
	
			if(txtLayout==null)
				txtView.setPadding(R.left, R.top, 0, getYstage(opis_text_bottom));
			else 
				txtView.setPadding(0, R.top, 0, (int)(50*metrics.density));
						
			txtView.setTypeface(opisTypeface);
			opisPaint.setTextSize(opis_font_size);			
			validateFontSize(R);
			txtView.setTextColor(opisPaint.getColor());
			txtView.setText(opis);
			// TextView.setTextSize(float) reads the value in scaled pixels, while the paint used
			// for fitting reads plain pixels.
			txtView.setTextSize(opis_font_size);
			txtView.invalidate();
		}
	}

	/**
	 * Draws in layers, all clipped to the window: colour, background, the scaled bitmap with its
	 * outlines, then unscaled dots, foreground, help, icon, title, description and arrows. The
	 * voice label is drawn after the clip is restored.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		final DisplayMetrics metrics;
		
		canvas.save();
		canvas.clipRect(new Rect(0, 0, winWidth, winHeight));

		 metrics = getResources().getDisplayMetrics();

		 canvas.drawColor(background_color);

		if (playingImg)
		{
			// oX and oY are already in bitmap space
			ooX = oX;
			ooY = oY;
		} else if (backgroundImg != null)
		{
			canvas.drawBitmap(BitmapUtils.resizeBitmapFill(backgroundImg, winWidth, winHeight, winFillX, winFillY, true), 0, 0, null);
		}
		
		// Between this scale and its inverse everything is in bitmap units, so offsets and point
		// coordinates are multiplied by ScaleFactor on screen.
		canvas.scale(ScaleFactor, ScaleFactor);

		if (mBitmap != null)
		{
			canvas.drawBitmap(mBitmap, ooX, ooY, null);

			if (mXO != null && mXO.length > 0)
			{
				Path wallpath;
				float[] pts;

				// Entries with four points are drawn as closed quadrilaterals; any other count
				// draws a circle, which needs at least two points.
				for (int i = 0; i < mXO.length; i++)
				{
					int N = mXO[i].wxy.length;
					if (N == 4)
					{
						pts = new float[N * 2];

						pts[0] = mXO[i].wxy[0][0] + ooX;
						pts[1] = mXO[i].wxy[0][1] + ooY;

						pts[2] = mXO[i].wxy[1][0] + ooX;
						pts[3] = mXO[i].wxy[1][1] + ooY;

						pts[4] = mXO[i].wxy[2][0] + ooX;
						pts[5] = mXO[i].wxy[2][1] + ooY;

						pts[6] = mXO[i].wxy[3][0] + ooX;
						pts[7] = mXO[i].wxy[3][1] + ooY;

						wallpath = new Path();
						wallpath.moveTo(pts[0], pts[1]);
						wallpath.lineTo(pts[2], pts[3]);
						wallpath.lineTo(pts[4], pts[5]);
						wallpath.lineTo(pts[6], pts[7]);
						wallpath.lineTo(pts[0], pts[1]);
						wallpath.setLastPoint(pts[0], pts[1]);

						canvas.drawPath(wallpath, mPaint);
					} else
					{
						// radius is the distance between the first two points
						canvas.drawCircle(mXO[i].wxy[0][0] + ooX, mXO[i].wxy[0][1] + ooY,
								(float) Math.hypot(mXO[i].wxy[1][0] - mXO[i].wxy[0][0], mXO[i].wxy[1][1] - mXO[i].wxy[0][1]), mPaint);

					}
				}
			}

		}


		canvas.scale(1 / ScaleFactor, 1 / ScaleFactor);

		if (playingImg)
			canvas.drawRect(0, 0, winWidth - 1, winHeight - 1, mPaint);

		if (!playingImg)
		{ 
			// Example: three pages at position 1 draw dots at x 10, 18 and 26, with the middle one
			// in the highlight colour.
			if (aScrollSize>1)
            {
	            int i;

	            
	                final Paint lpaint = new Paint();
	
	                for (i = 0; i < aScrollSize; i++)
	                {
	                    if (i == aScrollPos)
	                    	lpaint.setColor(0xffffff00);
	                    else
	                    	lpaint.setColor(0xff00ff00);
	    
	                    canvas.drawCircle(10 + i * 8, 8, 5, lpaint);
	                }
            }
			
			if (foregroundImg != null)
			{

				// The foreground and help layers are resized to the window on every draw.
				Bitmap bmp = BitmapUtils.resizeBitmapFill(foregroundImg, winWidth, winHeight, winFillX, winFillY, true);
				canvas.drawBitmap(bmp, 0, 0, null);
			}

			if (helpImg != null)
			{
				Bitmap bmp = BitmapUtils.resizeBitmapFill(helpImg, winWidth, winHeight, winFillX, winFillY, false);
	   	 		canvas.drawBitmap(bmp, 0, 0, null);
			}

			// On the left the icon sits beside the title's left edge and stretches titleRect each
			// frame. Any other placement is computed only while funcBitmap_left is 0, so later
			// frames reuse it. Both the left and the landscape placement need titleRect.
			if (funcBitmap != null && drawFunc)
			{
				if (funcBitmapOnLeft)
				{
					funcBitmap_left = (int) (titleRect.left - funcBitmap.getWidth());
					funcBitmap_top = 2;

					if (titleRect.bottom < funcBitmap_top + funcBitmap.getHeight())
						titleRect.bottom = funcBitmap_top + funcBitmap.getHeight();
				} else if (funcBitmap_left == 0)
				{
					if (winWidth > winHeight)
					{
						funcBitmap_left = (int) (titleRect.right - funcBitmap.getWidth());
						funcBitmap_top = (winHeight - funcBitmap.getHeight()) / 2;
					}
					else{
						funcBitmap_top =			(int) (ooX + mBitmapWidth * ScaleFactor
								+ (winHeight - (ooX + mBitmapWidth * ScaleFactor) - 2 * funcBitmap.getHeight()) / 2);
						funcBitmap_left = (winWidth - funcBitmap.getWidth()) / 2;
					}
				}

				canvas.drawBitmap(funcBitmap, funcBitmap_left, funcBitmap_top, bitmapPaint);
			}

			if (tytul != null && tytul != "")
			{
				if (menuBitmapOnRight)
				{
					// The overflow icon is decoded on every frame and drawn 18 pixels from the
					// right edge.
					canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), com.milero.album.R.drawable.overflow), winWidth - 18, 0, bitmapPaint);
				}

				final FontMetrics fm = titlePaint.getFontMetrics();

				if (titleLine1 != "")
				{
					// The fill uses opisPaint, which exists only after a description has been laid
					// out.
					if (drawTitleOnColor)
						canvas.drawRect(titleRect, opisPaint);

					// With two lines the first baseline sits at half the rectangle's bottom and
					// the second at the bottom, each raised by the font's bottom extent.
					if (titleLine2 != "")
					{
						canvas.drawText(titleLine1, titleRect.left, titleRect.bottom / 2 - fm.bottom, titlePaint);
						canvas.drawText(titleLine2, titleRect.left, titleRect.bottom - fm.bottom, titlePaint);
					} else
						canvas.drawText(titleLine1, titleRect.left, titleRect.bottom - fm.bottom, titlePaint);
				}
			}

			if (opis != null && opis != "")
			{
				// slTxt keeps what DrawTextUtils returns for the canvas-drawn description.
				if (txtView == null)
					slTxt = DrawTextUtils.drawTextInRect(this.getContext(), canvas, opis, rect, opis_font_size, opisPaint);
				else
				{
					txtView.requestLayout();
				}
			}
		}
		
		if (arrow_left != null)
			canvas.drawBitmap(arrow_left, 1, winHeight - arrow_left.getHeight() * 2, mPaint);
		
		if (arrow_right != null)
			canvas.drawBitmap(arrow_right, winWidth - arrow_right.getWidth() - 1, winHeight - arrow_right.getHeight() * 2, mPaint);

		// In landscape the arrow sits right of the scaled image at mid-height; in portrait it is
		// horizontally centred below the image.
		if (arrow_down != null)
	    {
		    if(winWidth>winHeight)
		    {
			    	arrow_down_left=(int)(ooX + mBitmapWidth * ScaleFactor);
						arrow_down_top=winHeight/2;
		    }
		    else{
				    arrow_down_left=winWidth/2;
						arrow_down_top=(int)(ooY + mBitmapHeight * ScaleFactor);
		    }
				    
			    canvas.drawBitmap(arrow_down, arrow_down_left, arrow_down_top, bitmapPaint);
	    }
		
		canvas.restore();
		
		// Drawn at the left edge with its baseline one text height above the window bottom, in red
		// while recording.
		if(voice_name!=null)
		{
			Paint p=new Paint();
			Rect R = new Rect(0, 0, 0, 0);
			
			if(voice_record)
				p.setColor(Color.RED);
				
			p.getTextBounds(voice_name, 0,voice_name.length(), R);			
			canvas.drawText(voice_name, 0, voice_name.length(), 0, winHeight-(R.bottom-R.top), p);
		}
		
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
    {
        // Let the ScaleGestureDetector inspect all events.
        if (getTouchable())
        {
        	mScaleDetector.onTouchEvent(event);
        	
        	if (!mScaleDetector.isInProgress())
            {
        		mGestureDetector.onTouchEvent(event);
	        }
	        final int action = event.getAction();
	        switch (action & MotionEvent.ACTION_MASK)
	        {
	            case MotionEvent.ACTION_UP:
	            {            	
	            	super.onTouchEvent(event);

	            	break;
	            }
	
	          
	        }
	        return true;
        }
        return super.onTouchEvent(event);

    }
	
    public void setonShowPress (ShowPressListener pShowPressListener) {
		mShowPressListener = pShowPressListener;
	}
    
    /**
     * Presses and taps go to the ShowPressListener only outside play mode, and a single tap is
     * reported as onShowPress.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener{
    	
        @Override
        public void onLongPress(MotionEvent e)
        {
        	if (mShowPressListener != null && !playingImg)
				mShowPressListener.onLongPress(e);
        }

      
        @Override
        public void onShowPress(MotionEvent e)
        {
        	if (mShowPressListener != null && !playingImg)
				mShowPressListener.onShowPress(e);
        }
        
        @Override
		public boolean onSingleTapUp(MotionEvent e)
		{
        	if (mShowPressListener != null && !playingImg)
        		mShowPressListener.onShowPress(e);
            return true;
		}
        
        /**
         * When playable, the listener sees the double tap first and play mode toggles only if it
         * returns false; otherwise the default handling runs.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
        	boolean ret=false;
        	if(playable){
        		if (mShowPressListener != null)
        			ret= mShowPressListener.onDoubleTap(e);
        	
        		if(!ret)PlayOnOff();
        	}else
        		ret=super.onDoubleTap(e);
        	
            return ret;
        }
        
        @Override		
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			
			boolean onScroll=false;
			// Panning works only in play mode with one finger. Example: at ScaleFactor 2 a
			// distanceX of 20 lowers oX by 10 bitmap units, which is 20 screen pixels, so the
			// image follows the finger.
			if (playingImg)
			{
				if (e1 != null && e2 != null
						&& e1.getPointerCount() <= 1
						&& e2.getPointerCount() <= 1
						&& !mScaleDetector.isInProgress())
				{
					oX=oX-distanceX/ScaleFactor;
					oY=oY-distanceY/ScaleFactor;
					

					invalidate();
					onScroll=true;
				}

				
			}

			return onScroll;
		}

        // a fast single-finger fling is handed to the listener; otherwise the fling is consumed here
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			// The 70 threshold is in pixels per second. A fling handed to the listener returns
			// false, as does one with several fingers or during a pinch.
			boolean ret = false;
			if (e1.getPointerCount() <= 1
					&& e2.getPointerCount() <= 1
					&& !mScaleDetector.isInProgress())
			{
				if ((Math.abs(velocityX) > 70 || Math.abs(velocityY) > 70) && mShowPressListener != null)
					mShowPressListener.onFlingPress(e1, e2, velocityX, velocityY);
				else
					ret = true;
			}
			return ret;
		}
	}
    
    class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
 	 {
 		/**
 		 * Pinch zoom works only in play mode. Each event's factor is clamped to 0.1 to 5 and
 		 * multiplied in, and the image is re-centred on the window rather than on the fingers.
 		 * Example: window 1080, bitmap 800 and scale 1.5 give oX (1080 - 1200) / 2 / 1.5 = -40,
 		 * drawn at -60 pixels. Outside play mode the event returns false.
 		 */
 		@Override
		public boolean onScale(ScaleGestureDetector detector)
 		{
 			boolean ret;
 			
 			if (playingImg)
            {
	 			
	 			float mScaleFactor = detector.getScaleFactor();
	 			mScaleFactor = Math.max(0.1f,Math.min(mScaleFactor, 5.0f));
	 
	 			if (mScaleFactor > 0.01f && ScaleFactor!= ScaleFactor*mScaleFactor)
	 			{
	 				ScaleFactor *= mScaleFactor;
	 				oX = (winWidth - ScaleFactor * mBitmapWidth) / 2;
	 				oY = (winHeight - ScaleFactor * mBitmapHeight) / 2;
	 				oX = oX / ScaleFactor;
	 				oY = oY / ScaleFactor;
	 
	 				invalidate();
	 			}
	 			ret=true;
            }else
            	ret=false;
 			
 			return ret;
 		}
 		
 		
 		
 	}
}
