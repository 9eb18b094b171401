/*
 * Handles the audio side of the curl reader: it picks the hot-spot icon, builds a voice file path
 * for each page, plays those files page after page, and records the current page from the
 * microphone. startReading and startRecording both get their paths from getVoiceFileName, which
 * uses the curl view's current page, so mCurlView must be set before either is called. The
 * MediaPlayer and MediaRecorder are created lazily and set back to null when released, and
 * mRecorderActive shows whether a recording is running. Each icon change is followed by
 * updatePages and requestRender on the curl view.
 */
package fi.norvotra.curl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdView;
import com.milero.album.R;
import com.milero.ebook.EbookApplicationAbstract;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class EbookCurlAbstractActivitySkeleton extends Activity {
	protected final String LOG_TAG = EbookCurlAbstractActivitySkeleton.class.getSimpleName();
 
	protected AdView adView;
	protected EbookApplicationAbstract app;
	protected CurlView.PageProvider mPageProvider;
    private MediaRecorder mRecorder;
    public Paint titlePaint;
    public Bitmap funcBitmap;
    /**
     * Hit area of the hot spot, left null in this class; the touch handler in
     * EbookCurlAbstractActivity tests touches against it.
     */
    public Rect funcRect;
	protected boolean mRecorderActive = false;
	
	protected CurlView mCurlView;
    private MediaPlayer mediaPlayer = null;
	public int titleFontColor = 0xFF00005C;
	public int fontColor = 0xFF00005C;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    app = (EbookApplicationAbstract) getApplication();

		// The speaker icon is the default; the mic icon is used only when a voice name is set and
		// the app is in recording mode.
		int funcImageResource = R.drawable.volume_on;
		if (app.voice_name != null) {
			if (app.recording())
				funcImageResource = R.drawable.aaamic;
		}
        
        funcBitmap = BitmapFactory.decodeResource(getResources(), 
        		funcImageResource);
	}

    /**
     * Builds filesDir/voice_index/album-page.mp3, where a negative page_index means the curl
     * view's current page; for example, voice 2 and album 5 with page_index -1 on page 3 give
     * .../2/5-3.mp3.
     */
    protected String getVoiceFileName(int voice_index, int page_index) {
        int index = mCurlView.getCurrentIndex();
        if (page_index >= 0)
        	index = page_index;

    	String filename = getFilesDir().getAbsolutePath() + "/" + 
				Integer.toString(voice_index) +	"/" +
				Integer.toString(app.currentAlbumNo) + "-" + Integer.toString(index) + 
				".mp3";
    	
    	return filename;
    	
    }
    
    @SuppressLint("NewApi")
	protected void startReading() {
        	// A second call while audio is playing acts as a stop: the player is reset and no new
        	// file is loaded.
        	if ((mediaPlayer != null) && mediaPlayer.isPlaying()) {
        		mediaPlayer.reset(); 
        	} else {
        	    if (mediaPlayer == null)
        	    	mediaPlayer = new MediaPlayer();
        	    else
        	    	// a player that has finished a page is reset before it takes the next file
        	    	mediaPlayer.reset();
        	    
        		// A negative reading_voice leaves the fresh player idle with nothing to play.
        		if (app.reading_voice >= 0) {
        	    	String filename = getVoiceFileName(app.reading_voice, -1);
        	    	
        	    	mediaPlayer.setLooping(false);
                    // When a page finishes, turn to the next one and keep reading
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                    		// Moves forward one page after each clip; reading goes on only while
                    		// the new index is below the page count, so the last clip ends the
                    		// chain.
                    		int current_index = mCurlView.getCurrentIndex();
                    		
                            mCurlView.setCurrentIndex(current_index + 1);
                    		if (current_index + 1 < mPageProvider.getPageCount()) {
                    			startReading();
                    		}
                        }
                    });

                    FileInputStream fis;
					try {
						fis = new FileInputStream(filename);
	                    try {	                		            			                    
	                        mediaPlayer.setDataSource(fis.getFD());
	                        try {
	        		            mediaPlayer.prepare();
	                        }catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								Log.e(LOG_TAG, "IO exception on " + filename + ", prepare() failed");
								e.printStackTrace();
							}
	        		        mediaPlayer.start();
	                    } catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
	                    // The stream is closed once the player has taken its descriptor, whether
	                    // or not setup succeeded.
	                    try {
	                    	fis.close();
	                    } catch (IOException e) {
	                    	e.printStackTrace();
	                    }
					} catch (FileNotFoundException e) {
		                // A missing voice file for this page shows an alert instead of playing.
		                AlertDialog.Builder builder = new AlertDialog.Builder(EbookCurlAbstractActivitySkeleton.this);
		                builder.setTitle(android.R.string.dialog_alert_title);
		                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		                	builder.setIconAttribute(android.R.attr.alertDialogIcon);
		                else
		                	builder.setIcon(android.R.drawable.ic_dialog_alert);
		                
		                builder.setMessage(R.string.voice_empty);
		                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
		                {   
		                    public void onClick(DialogInterface dialog, int which) 
		                    {        
		                       dialog.dismiss();
		                    }});
		                 
		                AlertDialog alert = builder.create();
		                alert.show();

						e.printStackTrace();
					}	
        		}
        	}
	}
    
    protected void stopReading() {

    	// Releases the player and clears the field, so the next startReading builds a new one.
    	if (mediaPlayer != null) {
    		if (mediaPlayer.isPlaying()) {
    			mediaPlayer.reset(); 
    		}
    		
    		mediaPlayer.release();
    		mediaPlayer = null;
    	}
    	
    }
    
    protected void stopRecording() {
    	// Expects a running recording, because mRecorder is null whenever mRecorderActive is
    	// false.
    	mRecorder.stop();
        mRecorder.release();
        mRecorder = null;
        mRecorderActive = false;
        funcBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.aaamic);
    	// Rebuilds the pages and requests a frame so the changed icon can appear.
    	mCurlView.updatePages();
        mCurlView.requestRender();
    }
    
    @SuppressLint("NewApi")
	protected void startRecording() {
    	// Playback is stopped first so the player and the recorder are never active at the same
    	// time.
    	stopReading();
				mRecorder = new MediaRecorder();
		        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		        // MediaRecorder needs the source and output format set before the output file and
		        // encoder, and all of these before prepare().
		        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		        		        
		        String filename = getVoiceFileName(app.record_voice, -1);
		        	        
		        File myNewFile=new File(filename);
		        try {
					myNewFile.createNewFile();
			        // Makes the recording readable by any app, which is available from API level
			        // 9.
			        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)	        
						myNewFile.setReadable(true, false);
					
			        mRecorder.setOutputFile(filename);
	
		            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		            try {
		            	mRecorder.prepare();
			            mRecorder.start();
			            // mRecorderActive and the off icon are set only after start() succeeds.
			            mRecorderActive = true;
			            funcBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.aaamic_off);
			        	mCurlView.updatePages();
			            mCurlView.requestRender();
		            } catch (IOException e) {
		            	Log.e(LOG_TAG, "prepare() failed");
		            	// If prepare() fails, the recorder is released and cleared, and
		            	// mRecorderActive stays false.
		            	mRecorder.release();
		            	mRecorder = null;
		            }        
				} catch (IOException e) {
	                // If the file cannot be created, an error alert is shown and the path is
	                // logged.
	                AlertDialog.Builder builder = new AlertDialog.Builder(EbookCurlAbstractActivitySkeleton.this);
	                builder.setTitle(android.R.string.VideoView_error_title);
	                builder.setMessage(
	                		"B\u0142\u0105d podczas tworzenia nagrania"
	                		);
	                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
	                {   
	                    public void onClick(DialogInterface dialog, int which) 
	                    {        
	                       dialog.dismiss();
	                    }});
	                 
	                AlertDialog alert = builder.create();
	                alert.show();
	                
					Log.e(LOG_TAG, "create file " + filename + " failed");
					e.printStackTrace();
				}
	}
}
