/*
 * Callback that is told which item index of a WheelView was clicked.
 */
package com.dorvolin.believe;

public interface OnWheelClickedListener {

    void onItemClicked(WheelView wheel, int itemIndex);
}
