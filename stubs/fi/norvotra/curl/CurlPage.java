package fi.norvotra.curl;

import android.graphics.Bitmap;

/**
 * Stand-in for the page-curl library's page: the two textures that a PageProvider gives a page.
 */
public class CurlPage {

	public static final int SIDE_BACK = 1;
	public static final int SIDE_FRONT = 2;

	Bitmap front;
	Bitmap back;

	public void setTexture(Bitmap texture, int side) {
		if (side == SIDE_FRONT)
			front = texture;
		else
			back = texture;
	}
}
