package fi.norvotra.curl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the page-curl library's OpenGL view, which is not rebuilt: a plain View two pages
 * wide. At index i it shows the back of page i-1 on the left and the front of page i on the
 * right, drawn flat, and a horizontal swipe turns to the next or prior index.
 */
public class CurlView extends View {

	public static final int SHOW_TWO_PAGES = 2;

	public interface PageProvider {
		public int getPageCount();

		public void updatePage(CurlPage page, int width, int height, int index);
	}

	private PageProvider mPageProvider;
	private int mViewMode = SHOW_TWO_PAGES;
	private int mCurrentIndex = 0;
	private CurlPage mPageLeft = new CurlPage();
	private CurlPage mPageRight = new CurlPage();
	private float mDownX;

	public CurlView(Context context) {
		super(context);
	}

	public void setViewMode(int viewMode) {
		mViewMode = viewMode;
	}

	public void setPageProvider(PageProvider pageProvider) {
		mPageProvider = pageProvider;
		updatePages();
	}

	public int getCurrentIndex() {
		return mCurrentIndex;
	}

	public void setCurrentIndex(int index) {
		mCurrentIndex = Math.max(0, Math.min(index, mPageProvider.getPageCount()));
		updatePages();
	}

	/**
	 * Asks the provider again for the textures of the pages in view.
	 */
	public void updatePages() {
		int width = getWidth() / mViewMode;
		if (mPageProvider == null || width == 0)
			return;
		mPageLeft = new CurlPage();
		mPageProvider.updatePage(mPageLeft, width, getHeight(), mCurrentIndex - 1);
		mPageRight = new CurlPage();
		if (mCurrentIndex < mPageProvider.getPageCount())
			mPageProvider.updatePage(mPageRight, width, getHeight(), mCurrentIndex);
		requestRender();
	}

	/**
	 * Only invalidates; GLSurfaceView.requestRender asks the GL thread for a new frame.
	 */
	public void requestRender() {
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updatePages();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() / mViewMode;
		if (mPageLeft.back != null) {
			// the provider gives the back mirrored, as the curl shows it from behind
			canvas.save();
			canvas.scale(-1, 1, width / 2f, 0);
			canvas.drawBitmap(mPageLeft.back, null, new Rect(0, 0, width, getHeight()), null);
			canvas.restore();
		}
		if (mPageRight.front != null)
			canvas.drawBitmap(mPageRight.front, null, new Rect(width, 0, 2 * width, getHeight()), null);
	}

	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			mDownX = event.getX();
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - mDownX;
			if (Math.abs(dx) > getWidth() / 10)
				setCurrentIndex(mCurrentIndex + (dx < 0 ? 1 : -1));
		}
		return true;
	}
}
