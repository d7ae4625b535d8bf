/*
 * Callback that receives a scroll view's new and previous scroll offsets.
 */
package com.zentevia.fragments.guide;

public interface ScrollViewListener {
    void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
}
