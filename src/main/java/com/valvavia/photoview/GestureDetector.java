/*
 * Declares touch-event handling, a scaling query and an OnGestureListener setter for gesture
 * detector implementations.
 */
package com.valvavia.photoview;

import android.view.MotionEvent;

import uk.co.senab.photoview.gestures.OnGestureListener;

public interface GestureDetector {

	public boolean onTouchEvent(MotionEvent ev);

	public boolean isScaling();

	public void setOnGestureListener(OnGestureListener listener);
	
}
