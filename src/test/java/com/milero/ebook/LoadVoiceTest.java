/*
 * Tests LoadVoice, opened through a VIEW intent for a zip file, and the voice slots of
 * PreferencesService. It covers naming a pack, unpacking it into the lowest free slot folder, and
 * the dialogs for a pack without a name or for a missing file.
 */
package com.milero.ebook;

import static com.milero.ebook.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.milero.album.R;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadVoiceTest {

	/** Opens the file as a device hands it over: the app that the VIEW intent resolves to. */
	private static AlertDialog open(File file) throws Exception {
		ShadowAlertDialog.reset();
		Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/zip");
		// The manifest must route a zip VIEW intent to LoadVoice first; the returned dialog is
		// null when none was shown.
		List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(intent, 0);
		assertEquals(LoadVoice.class.getName(), found.get(0).activityInfo.name);
		Robolectric.buildActivity(LoadVoice.class, intent).setup();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void aNamedPackIsUnpackedIntoTheLowestFreeSlot() throws Exception {
		// Saving a name first takes slot 1, so the pack must go to slot 2; names are stored with
		// quotes and read back without them.
		PreferencesService.instance().saveVoiceName("\"Stary\"");
		File pack = new File(app().getCacheDir(), "m\u00f3j g\u0142os.zip");
		// 0.txt supplies the voice name, and the entry starting with ../ must not be written above
		// the slot folder.
		TestSupport.voicePack("0.txt", "Mama", "0-1.mp3", "abc", "../poza.mp3", "x").renameTo(pack);
		AlertDialog dialog = open(pack);
		assertTrue(shadowOf(dialog).getMessage().toString().contains("Mama"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Pending main-looper work is run before the slot folder is checked.
		TestSupport.idle(0);
		assertEquals("Mama", PreferencesService.instance().getVoiceName(2));
		assertEquals("abc", new String(java.nio.file.Files.readAllBytes(
				new File(app().getFilesDir(), "2/0-1.mp3").toPath())));
		assertFalse(new File(app().getFilesDir(), "poza.mp3").exists());
	}

	@Test
	public void aPackWithoutANameShowsNothingAndAMissingFileTheError() throws Exception {
		// Without 0.txt no dialog appears and no slot folder is made.
		assertNull(open(TestSupport.voicePack("0-1.mp3", "abc")));
		assertFalse(new File(app().getFilesDir(), "1").exists());

		AlertDialog dialog = open(new File(app().getCacheDir(), "brak.zip"));
		assertEquals(app().getString(R.string.voice_loaderror), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void preferencesSlotAndDefaultRules() {
		PreferencesService prefs = PreferencesService.instance();
		assertEquals(app().getString(R.string.authors), prefs.getVoiceName(0));
		assertEquals(1, prefs.saveVoiceName("\"A\""));
		assertEquals(2, prefs.saveVoiceName("\"B\""));
		// Deleting slot 1 frees it: its name reads as no name and the next save reuses it. After
		// an explicit save into slot 5, the next free slot is 3.
		prefs.deleteVoiceName(1);
		assertEquals("no name", prefs.getVoiceName(1));
		assertEquals(1, prefs.saveVoiceName("\"C\""));
		prefs.saveVoiceName(5, "\"E\"");
		assertEquals("E", prefs.getVoiceName(5));
		assertEquals(3, prefs.saveVoiceName("\"D\""));

		// No default voice is set at first, which reads as -1.
		assertEquals(-1, prefs.getdefaultVoice());
		prefs.setdefaultVoice(2);
		assertEquals(2, prefs.getdefaultVoice());
	}
}
