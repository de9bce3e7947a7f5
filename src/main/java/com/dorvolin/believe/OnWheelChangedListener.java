/*
 * Callback that receives a WheelView with its old and new values.
 */
package com.dorvolin.believe;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
