/*
 * A JsBridge web view that notifies one optional listener each time it draws, after its own
 * drawing has finished.
 */
package com.galnelix.aihealth.ui.web;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.lzyzsd.jsbridge.BridgeWebView;

public class ZWYWebView extends BridgeWebView {
    private OnDrawListener mOnDrawListener;

    public ZWYWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZWYWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ZWYWebView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The listener is optional, so with none set the view draws without any callback.
        if (mOnDrawListener != null) {
            mOnDrawListener.onDrawCallBack();
        }
    }

    /**
     * Only one listener is kept: a later call replaces the earlier one, and passing null stops the
     * callbacks.
     */
    public void setOnDrawListener(OnDrawListener onDrawListener) {
        mOnDrawListener = onDrawListener;
    }

    public interface OnDrawListener {
        void onDrawCallBack();
    }
}
