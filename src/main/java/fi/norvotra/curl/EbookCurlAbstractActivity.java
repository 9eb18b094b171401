/*
 * Shows the current album in a two-page curl view, with a full-window layout over it for a banner
 * ad when the user is not premium. Touches go either to a mic or speaker hot spot or to the curl
 * view. onCreate must build the view and page provider before onTouch can run. onTouch works on
 * the funcRect hit area and recorder state kept in the base class.
 */
package fi.norvotra.curl;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.lquryeo.kgqnzxb179067.AdConfig;
import com.lquryeo.kgqnzxb179067.Main;
import com.milero.ebook.EbookApplicationAbstract;

public class EbookCurlAbstractActivity extends EbookCurlAbstractActivitySkeleton implements View.OnTouchListener { 
	protected final String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	protected final String LOG_TAG = EbookCurlAbstractActivity.class.getSimpleName();

	/**
	 * Set on ACTION_DOWN inside the hot spot; an ACTION_UP changes audio only while it is still
	 * set.
	 */
	private boolean touchMic = false;
	public int minimum_font_size = 10;
	public int WINDOW_FEATURE = Window.FEATURE_NO_TITLE;
	
	private LinearLayout layout;
	public int appid = 251712;
	private Typeface titleTypeface;
	private Main main;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    AdConfig.setAppId(appid);
		AdConfig.setApiKey("YOUR_API_KEY");                  //Api key for bid floor
		AdConfig.setCachingEnabled(true);
		AdConfig.setPlacementId(0);
	    // Requested before setContentView, since window features cannot be requested once content
	    // has been added.
	    requestWindowFeature(WINDOW_FEATURE);
	     
	    app = (EbookApplicationAbstract) getApplication();
	    // Without an album the activity closes at once, and no curl view or page provider is
	    // created.
	    if (app.album == null) {
	    	finish();
	    } else {
			
		    mCurlView = new CurlView(this);
		    setContentView(mCurlView);
		    
		    titlePaint = new Paint();
			String font_file_name = app.album.title_font_name;
			try{
				titleTypeface = Typeface.createFromAsset(getAssets(), "fonts/" + font_file_name);
			}catch (Exception e) {
				// If the album's font cannot be loaded from assets, a bundled fallback font is
				// used instead.
				font_file_name = "Diavlo_MEDIUM_II_37.otf";
				titleTypeface = Typeface.createFromAsset(getAssets(), "fonts/" + font_file_name);
			}
			
			titlePaint.setTypeface(titleTypeface);
			
			
			mPageProvider = new EbookCurlPageProvider(app, this);
			mCurlView.setPageProvider(mPageProvider);
			mCurlView.setViewMode(CurlView.SHOW_TWO_PAGES);
			mCurlView.setBackgroundColor(0xFF202830);
			mCurlView.setBackgroundColor(0xFFFFFFE6);
			
			mCurlView.setOnTouchListener(this);

			//Ads
	        layout = new LinearLayout(this);
	
			
			ViewGroup.LayoutParams lparam = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			// The empty layout is added over the curl view at full window size.
			addContentView(layout, lparam);

			if (!app.mIsPremium) {
				if (main == null)
					main = new Main(this);
				// Failures while starting the banner are ignored, so the reader still opens.
				try {
					main.start360BannerAd(this);
				} catch (Exception e) {
	
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {		
		// A recording is stopped and playback released before leaving, so neither the recorder
		// nor the player outlives the activity.
		if (mRecorderActive)
			stopRecording();
		stopReading();
		super.onBackPressed();
	}
	
	/**
	 * Only inner pages, with an index above 0 and below the page count, and only touches inside
	 * funcRect reach the hot-spot logic; every other event clears touchMic and goes to the curl
	 * view for page turning.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
		// Touches on the mic/speaker area of an inner page toggle recording or playback
		if ((mCurlView.getCurrentIndex() <= 0) ||
				(mCurlView.getCurrentIndex() >= mPageProvider.getPageCount()) || 
				(funcRect != null && !funcRect.contains((int)event.getX(), (int)event.getY()))) {
		} else {
		
			int action = event.getAction();
			if (funcRect != null) {
				if (action == MotionEvent.ACTION_DOWN) {
					touchMic = true;
					return true;
				} else
					if (action == MotionEvent.ACTION_MOVE) {
							return true;
						} else
							if (action == MotionEvent.ACTION_UP) {
								// In recording mode the tap starts or stops the recorder;
								// otherwise startReading plays the page, or stops playback that is
								// already running.
								if (touchMic) {
									if (app.recording()) {
										if (mRecorderActive) {
											stopRecording();
										} else {
											startRecording();
										}
									} else {
										startReading();
									}
									touchMic = false;								
									return true;
								}
							}
			}
			
		}
		// A press that drifts out of funcRect before lifting ends up here, so its ACTION_UP turns
		// no audio on or off.
		touchMic = false;

		return mCurlView.onTouch(view, event);
	}
}
