/*
 * Supplies a wheel's item count, the item text at an index, and its maximum length.
 */
package com.dorvolin.believe;

public interface WheelAdapter {

    int getItemsCount();

    String getItem(int index);

    int getMaximumLength();
}
