package com.milero.zoomimage;

import android.view.MotionEvent;

/**
 * ShowPressListener is used to listen for the onShowPress, onDoubleTap, onLongPress and onFlingPress events.
 */
public interface ShowPressListener {
    /**
     * Notified when a tap occurs with the down {@link MotionEvent}
     * that triggered it.
     *
     * @param e The down motion event.
     */
    public boolean onShowPress(MotionEvent e);

    /**
     * Notified of a double-tap event.
     *
     * @param e The down motion event of the second tap.
     */
    public boolean onDoubleTap(MotionEvent e);

    /**
     * Notified when a long press occurs with the initial on down {@link MotionEvent}
     * that trigged it.
     *
     * @param e The initial on down motion event that started the longpress.
     */
    public boolean onLongPress(MotionEvent e);

    /**
     * Receives the start and end events of a fling with its velocities in pixels per second;
     * unlike the other callbacks, it returns nothing.
     */
    public void onFlingPress(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
