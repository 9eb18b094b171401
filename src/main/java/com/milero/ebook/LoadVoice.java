/*
 * Imports a voice package given as a zip file: the activity opens on the intent's file path, reads
 * the track name from the entry 0.txt and asks for confirmation before wypakujVoice unpacks it.
 * Unpacking saves the name under a new preferences slot number and extracts every entry into a
 * folder named by that number, where getVoiceFileName later looks for tracks. The static
 * just_loaded carries the name from the dialog to the unpacking step and is cleared after use.
 */
package com.milero.ebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.milero.album.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LoadVoice extends Activity {
	public static String just_loaded= null;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cleared so that a name from an earlier import is not reused.
		just_loaded=null;

		Intent intent = getIntent();

		// Takes the decoded path, so spaces and other encoded characters reach FileInputStream as
		// they are in the file name.
		final String x=intent.getData().getPath();


		// Stays empty when there is no 0.txt, when that entry is empty or when the read fails, and
		// then no dialog is shown.
		String voiceName="";  

		if (x!=null)	{	
			try (ZipInputStream zin = new ZipInputStream(new FileInputStream(x))) {
				ZipEntry ze = null;

				while ((ze = zin.getNextEntry()) != null)	{
					if (ze.getName().equals("0.txt")) {			        	        	

						if (ze!=null) {

							byte[] buffer = new byte[126];

							// This is a single read of at most 126 bytes; each byte becomes one
							// char, so only single-byte text comes through unchanged.
							int j=zin.read(buffer, 0, buffer.length);

							if (j>0)	{
								for (int k=0; k<j; k++)
									voiceName+=(char)buffer[k];
							}
							break;
						}
					}
				}
			} catch (IOException e) {
				alertErrorDialog(this, R.string.voice_loaderror);
				e.printStackTrace();
			}
		}

		if (voiceName.length()>0)
		{
			just_loaded=voiceName;
			
			AlertDialog.Builder dialog=new AlertDialog.Builder(this);
						
			dialog.setTitle(R.string.voice_delete);
			
			dialog.setMessage("Wczytasz ścieżkę pt. "+voiceName+" ?");
			
			dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()	
					{
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
					});

			dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()	
					{
				public void onClick(DialogInterface dialog, int which) 
				{
					wypakujVoice(LoadVoice.this, x);
					dialog.dismiss();    			
				}
					});


			AlertDialog alert=dialog.create();
			alert.show();
		}	
	}

	public static void wypakujVoice(Context ctx, String fname)
	{
		if (just_loaded==null)
			just_loaded="just loaded";


		// The name is saved wrapped in double quotes, which getVoiceName strips again; k is the
		// first free slot number, starting at 1.
		int k=PreferencesService.instance().saveVoiceName(""+'"'+just_loaded+'"');


		just_loaded=null;

		File myNewFolder = new File(ctx.getFilesDir() +"/"+ Integer.toString(k));
		myNewFolder.mkdir();
		myNewFolder.setReadable(true, false);

		try (ZipInputStream zin = new ZipInputStream(new FileInputStream(fname))) {
			ZipEntry ze = null;
			// The trailing separator keeps a sibling folder such as files/10 from passing the
			// prefix check for files/1.
			String folderPath = myNewFolder.getCanonicalPath() + File.separator;
			while ((ze = zin.getNextEntry()) != null) {

				File f= new File(myNewFolder+"/"+ze.getName());
				// skip entries that would be written outside the voice folder
				if (!f.getCanonicalPath().startsWith(folderPath))
					continue;
				if (!f.exists())
					f.createNewFile();

				int size;
				byte[] buffer = new byte[2048];

				// The streams are closed on an error too.
				try (FileOutputStream fout = new FileOutputStream(f);
						BufferedOutputStream bos = new BufferedOutputStream(fout,buffer.length)) {


					// read returns -1 at the end of the current entry, so each file gets only its
					// own entry's bytes.
					while ((size = zin.read(buffer, 0, buffer.length)) != -1) {
						bos.write(buffer, 0, size);
					}

					bos.flush();
				}
			}																	
		} catch (IOException e) {
			// The slot saved above stays registered even when extraction stops here.
			alertErrorDialog(ctx, R.string.voice_loaderror);
			e.printStackTrace();
		}		
	}



	public static void alertErrorDialog(Context ctx, int message)	{
		AlertDialog.Builder dialog=new AlertDialog.Builder(ctx);

		dialog.setTitle(android.R.string.dialog_alert_title);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			dialog.setIconAttribute(android.R.attr.alertDialogIcon);
		else
			dialog.setIcon(android.R.drawable.ic_dialog_alert);    	
		dialog.setMessage(message);

		dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()	     {
			public void onClick(DialogInterface dialog, int which) 
			{ 	
				dialog.dismiss();
			} });

		AlertDialog alert=dialog.create();
		alert.show();		
	}




}
