// Stand-in for the maker's Android base library (not available): a view that calls its listener
// when the user pulls down while its content is at the top.
package com.bratarel.android.lib.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {
    private static final float PULL_DISTANCE = 50;
    protected final T refreshableView;
    private OnRefreshListener<T> listener;
    private float downY;
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshableView = createRefreshableView(context);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPull();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> l) {
        listener = l;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    /** Watches every touch, so it works whether or not this view is enabled. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
        } else if (e.getAction() == MotionEvent.ACTION_MOVE && !refreshing && listener != null
                && e.getY() - downY > PULL_DISTANCE && isReadyForPull()) {
            refreshing = true;
            listener.onRefresh(this);
        }
        return super.dispatchTouchEvent(e);
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }
}
