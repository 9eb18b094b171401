/*
 * Starts the launcher the manifest names and waits for the next activity it starts. It checks that
 * this is the curl reader and that the album from assets/album.xml, with three pages, is on the
 * application.
 */
package com.milero.ebook;

import static com.milero.ebook.TestSupport.app;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import fi.norvotra.curl.EbookCurlAbstractActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void theLauncherLoadsTheShippedAlbumAndOpensTheReader() throws Exception {
		Intent next = TestSupport.launch();
		assertEquals(EbookCurlAbstractActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Album rodzinny", app().album.getTytul());
		assertEquals("Jan Kowalski", app().album.getAutor());
		assertEquals(3, app().album.pages.length);
	}
}
