/*
 * Wraps an XListView and sees pulls only through touch events. On each up event it compares how
 * far the finger moved since the down event with the touch slop. It then calls onRefresh or
 * onLoadMore at most once until stopRefresh or stopLoadMore clears the matching flag. No header or
 * footer is drawn.
 */
package com.xiwei.logistics.common.uis.widgets.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.xiwei.logistics.common.uis.widgets.ptr.view.XListView;

/**
 * Stand-in for the outside widget library: a layout holding an XListView. A pull down while the
 * first row shows calls onRefresh, a pull up while the last row shows calls onLoadMore, each when
 * enabled and not already running; stopRefresh and stopLoadMore end them.
 */
public class PtrLayout extends FrameLayout {

    public interface PtrListener {
        void onRefresh(View view);

        void onLoadMore(View view);
    }

    private final XListView listView;
    private final int touchSlop;
    private PtrListener ptrListener;
    private boolean pullRefreshEnable;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;

    public PtrLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new XListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && ptrListener != null) {
            float dy = ev.getY() - downY;
            int lastPosition = listView.getCount() - 1;
            if (dy > touchSlop && pullRefreshEnable && !refreshing
                    && listView.getFirstVisiblePosition() == 0) {
                refreshing = true;
                ptrListener.onRefresh(this);
            } else if (dy < -touchSlop && pullLoadEnable && !loadingMore
                    && listView.getLastVisiblePosition() >= lastPosition) {
                loadingMore = true;
                ptrListener.onLoadMore(this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setPtrListener(PtrListener ptrListener) {
        this.ptrListener = ptrListener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void stopRefresh() {
        refreshing = false;
    }

    public void stopLoadMore() {
        loadingMore = false;
    }

    public XListView getXListView() {
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setEmptyView(View emptyView) {
        listView.setEmptyView(emptyView);
    }

    public int getFirstVisiblePosition() {
        return listView.getFirstVisiblePosition();
    }

    public void smoothScrollToTop() {
        listView.smoothScrollToPosition(0);
    }

    public void jumpToTop() {
        listView.setSelection(0);
    }
}
