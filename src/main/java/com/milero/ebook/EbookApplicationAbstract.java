/*
 * Holds process-wide state shared by the ebook activities: the album, the current album and page
 * numbers and the voice slots; onCreate hands the context to PreferencesService before any
 * activity starts.
 */
package com.milero.ebook;

import android.app.Application;

import com.milero.album.Xalbum;

import java.net.URL;

public class EbookApplicationAbstract extends Application    {
	public Xalbum album=null;
	public int currentAlbumNo=0;	
	public int currentPageNo=0;
	/**
	 * record_voice 0 means not recording and reading_voice -1 means no track; resetVoice restores
	 * both values.
	 */
	public int record_voice=0;
	public int reading_voice=-1;
	public String voice_name=null;
	public String ebook_path="";	
	public boolean exist_default_voice=false;
	
	public String author="";
	public boolean TTS=false;

	
	public URL url;
	public int winWidth, winHeight;
	
	public boolean mIsPremium = false;

	@Override
	public void onCreate()
	{
		super.onCreate();
		PreferencesService.init(this);
	}

	public boolean recording()
	{
		return(record_voice>0);
	}

	public boolean reading()
	{
		return(reading_voice>=0);
	}
	
	public void resetVoice()
	{
		record_voice=0;
		reading_voice=-1;
		voice_name=null;
	}
	
}
