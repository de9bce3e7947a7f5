/*
 * Callback pair for when a WheelView's scrolling starts and when it finishes.
 */
package com.dorvolin.believe;

public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);
	
	void onScrollingFinished(WheelView wheel);
}
