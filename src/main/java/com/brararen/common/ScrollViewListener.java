/*
 * Callback for scroll changes, giving new and previous offsets.
 */
package com.brararen.common;

import android.view.View;

public interface ScrollViewListener {

	void onScrollChanged(View v, int x, int y, int oldx, int oldy);
}
