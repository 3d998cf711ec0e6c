/*
 * A FrameLayout that holds two values set from outside: a callback telling whether the child can
 * still scroll up, and a refreshing flag. It adds no drawing or touch handling of its own.
 */
package cn.weldaren.shop.webView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The layout round the WebView; the app keeps pull-to-refresh disabled. */
public class CustomSwipeRefreshLayout extends FrameLayout {

    /** Tells whether the child can still scroll up, so a pull scrolls it rather than refreshing. */
    public interface ScrollUpCallback {
        /**
         * Should return true while the child is not at its top, so a downward pull scrolls it.
         */
        boolean canChildScrollUp();
    }

    private ScrollUpCallback scrollUpCallback;
    private boolean refreshing;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanChildScrollUpCallback(ScrollUpCallback callback) {
        scrollUpCallback = callback;
    }

    /**
     * Only records the flag; nothing here redraws.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }
}
