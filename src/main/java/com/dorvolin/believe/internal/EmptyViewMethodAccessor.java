/*
 * Declares two setters that each take an empty-state View: setEmptyView and setEmptyViewInternal.
 */
package com.dorvolin.believe.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {
	void setEmptyViewInternal(View emptyView);

	void setEmptyView(View emptyView);
}
