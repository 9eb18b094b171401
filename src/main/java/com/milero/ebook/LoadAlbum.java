/*
 * Builds a fresh album on the application object and reads assets/album.xml into it with
 * AlbumReader. Once the reader's listener fires, it starts the curl reader and closes itself.
 */
package com.milero.ebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.milero.album.AlbumReader;
import com.milero.album.XMLloadedListener;
import com.milero.album.Xalbum;

import fi.norvotra.curl.EbookCurlAbstractActivity;

import java.io.IOException;

/**
 * The launcher: loads the album shipped in assets/album.xml into the application, then opens the
 * curl reader.
 */
public class LoadAlbum extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EbookApplicationAbstract app = (EbookApplicationAbstract) getApplication();
		app.album = new Xalbum(this);

		AlbumReader reader = new AlbumReader(this, app.album);
		reader.setXMLloadedListener(new XMLloadedListener() {
			public void onXMLoadedListener() {
				startActivity(new Intent(LoadAlbum.this, EbookCurlAbstractActivity.class));
				finish();
			}
		});
		try {
			// If the asset can't be opened, loadDatax is never entered, the stack trace is only
			// printed and no reader is started.
			reader.loadDatax(getAssets().open("album.xml"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
