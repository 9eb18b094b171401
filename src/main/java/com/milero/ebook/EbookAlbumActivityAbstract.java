/*
 * Adds per-page voice tracks to the album activity: it plays a recorded track for the current page
 * and records a new one from the microphone. The page number lives in the shared application
 * object, and getVoiceFileName builds every audio path from it, so setCurrentPage stores the page
 * before any path is built. startReading plays the track of the reading slot and calls nextPage
 * when the track ends. startRecording stops playback, records into the record slot and swaps the
 * function icon, which stopRecording swaps back. onPause releases the player and the recorder and
 * saves the page that onResume restores.
 */
package com.milero.ebook;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.milero.album.AlbumActivity;
import com.milero.album.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class EbookAlbumActivityAbstract extends AlbumActivity {
	
						 			        
	protected final String MY_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
			     
	protected final String LOG_TAG = "EbookAlbumActivity"; 


	protected EbookApplicationAbstract app;
		
	
	protected AdView adView;
	
	protected  MediaRecorder mRecorder;
	/**
	 * Set true only after the recorder has started, and back to false by stopRecording.
	 */
	protected  boolean mRecorderActive=false;
	FrameLayout adLayout;	


	 String adSpace= "Strona koncowa";	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application class must be EbookApplicationAbstract or a subclass, or this cast
		// throws ClassCastException.
		app = (EbookApplicationAbstract) getApplication();
		album = app.album;
		
		adLayout=new FrameLayout(this);
		
		
		ebook=true;
		listaCykliczna=false;

		
	}


	@Override
	public void onStart() {
	    super.onStart();
		
	}
	
	@Override
	public void onStop() {
	    super.onStop();
		}

		
	
	@Override
	public void setCurrentPage(int no) {
		super.setCurrentPage(no);
		
		// Copied into the application after the base call so that getVoiceFileName, which reads
		// app.currentPageNo, points at this page.
		app.currentPageNo=PageNo;
		// While recording, the function icon is always drawn; otherwise it is drawn only when a
		// track file exists for this page in the reading slot, and with no slot chosen (-1) the
		// path falls in a folder named -1.
		if (app.recording())
			imgView.drawFunc=true;
		else
		{
			File f= new File(getVoiceFileName(app.reading_voice));
			imgView.drawFunc=f.exists();
		}		
	}

	
	@Override
	public void onPause() {
		super.onPause();
		if (mRecorder!=null) {
			mRecorder.release();
			mRecorder = null;
		}

		if (mediaPlayer!=null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		
		// Saved here so that onResume can return to the same page.
		app.currentPageNo=PageNo;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		setCurrentPage(app.currentPageNo ) ;
	}
	
	
	@Override
	public void onDestroy()
	{
		if (adView != null) {
		      adView.destroy();
		    }
		 super.onDestroy();
	}
	
	

	
	/**
	 * Builds filesDir/k/album-page.mp3 with a 1-based page number; for example k=2,
	 * currentAlbumNo=3 and currentPageNo=0 give .../files/2/3-1.mp3.
	 */
	protected String getVoiceFileName(int k)
	{
		int i=app.currentPageNo+1;	
		return getFilesDir().getAbsolutePath()+"/"+Integer.toString(k)+"/"+Integer.toString(app.currentAlbumNo)+"-"+i+".mp3";
	}

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();

		
											
	}	

	
	@SuppressLint("NewApi")
	protected void startReading()
	{
		
		// A call during playback acts as a stop: the player is reset and nothing new starts.
		if (mediaPlayer != null && mediaPlayer.isPlaying())	
			mediaPlayer.reset();
		else
		{
			if (mediaPlayer==null)
				mediaPlayer = new MediaPlayer();
			else
				// a player that has finished a track is reset before it takes the next file
				mediaPlayer.reset();
			// A negative reading slot means no track is chosen, so the player is left idle.
			if(app.reading_voice>=0)
			{
	
				String s=getVoiceFileName(app.reading_voice);
				mediaPlayer.setLooping(false);
				// When a track ends nextPage is called, so playback carries on page after page.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						  nextPage();
					}
				});
				try {
					FileInputStream fis=new FileInputStream(s);
					try {
						// The player gets the descriptor of the open stream, and the stream is
						// closed below once start has run.
						mediaPlayer.setDataSource(fis.getFD());
						try {
							mediaPlayer.prepare();
						} catch (IllegalStateException e) {
							e.printStackTrace();   
						} catch (IOException e) {
							Log.e(LOG_TAG, "IO exception on "+s+", prepare() failed");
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
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				} catch (FileNotFoundException e) {
					
						
					// A missing track file only produces this warning, and the player stays reset
					// with no data source.
					AlertDialog.Builder dialog=new AlertDialog.Builder(this);
	    			
			    	 dialog.setTitle(android.R.string.dialog_alert_title);
			    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)				    	
			    		dialog.setIconAttribute(android.R.attr.alertDialogIcon);
			    	else
			    		dialog.setIcon(android.R.drawable.ic_dialog_alert);
			    	
			    	dialog.setMessage(R.string.voice_empty);
			    	
			    	dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()	     {
			    		public void onClick(DialogInterface dialog, int which) 
			    		{ 	
			    			dialog.dismiss();
			    		}
			    	});

			    	
			    	AlertDialog alert=dialog.create();
			    	alert.show();
					
					
					e.printStackTrace();
				} 
			}			
		}
	}
	

	protected void stopReading()
	{
		if (mediaPlayer!=null)
		{
			if (mediaPlayer.isPlaying())
		            mediaPlayer.reset();
			// Cleared so that the next startReading builds a fresh player.
			mediaPlayer.release();
			mediaPlayer = null;				
		}
		
	}	

	
	@SuppressLint("NewApi")
	protected void startRecording()
	{
		// Playback is stopped first so a track is not playing while the microphone records.
		stopReading();		

		mRecorder = new MediaRecorder();
		
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

		// The record slot chooses the folder; recording() treats only values above 0 as active.
		String s=getVoiceFileName(app.record_voice);
		File myNewFile = new File(s);
		try {
			// createNewFile does nothing if the file exists, and it throws if the slot folder is
			// missing, which leads to the error dialog below.
			myNewFile.createNewFile();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				myNewFile.setReadable(true, false);
			}
			mRecorder.setOutputFile(s);
			// MediaRecorder needs this order: source, then output format, then encoder, then
			// prepare and start.
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

			try {
				mRecorder.prepare();
				mRecorder.start();
				mRecorderActive=true;


				// The icon switches to the off variant while recording; stopRecording restores the
				// plain one.
				imgView.funcBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.aaamic_off);
				imgView.invalidate();
				
				Log.e(LOG_TAG, "record to "+s);
			} catch (IOException e) {
				Log.e(LOG_TAG, "prepare() failed");
				mRecorder.release();
				mRecorder = null;
			}
		} catch (IOException e1) {

			AlertDialog.Builder dialog=new AlertDialog.Builder(this);
	    	dialog.setTitle(android.R.string.VideoView_error_title);	    	
	    	dialog.setMessage(R.string.voice_createfile_error);
	    	
	    	dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()	     {
	    		public void onClick(DialogInterface dialog, int which) 
	    		{ 	
	    			dialog.dismiss();
	    		} });
	    	
	    	AlertDialog alert=dialog.create();
	    	alert.show();

			Log.e(LOG_TAG, "create file "+s+" failed");
			e1.printStackTrace();
		}

	}

	
	
	protected void stopRecording()
	{			
		// Precondition: mRecorder is non-null and was started by startRecording.
		mRecorder.stop();
		mRecorder.release();
		mRecorder = null;
		mRecorderActive=false;
		
		
			
		imgView.funcBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.aaamic );
		imgView.invalidate();
	}

	
}
