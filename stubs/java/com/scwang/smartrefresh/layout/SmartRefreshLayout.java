// Stand-in for SmartRefreshLayout 1.x: a FrameLayout that wraps one list. Pulling down while the
// list is at its top calls onRefresh on release; pulling up while it is at its end calls onLoadMore
// on release unless there is no more data. The header or footer is shown until finishRefresh or
// finishLoadMore. No animation: the list does not move with the finger.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int DRAG_NONE = 0;
    private static final int DRAG_DOWN = 1;
    private static final int DRAG_UP = 2;

    private final int touchSlop;
    /** A release triggers only after the finger has travelled this far (3 x touch slop). */
    private final int triggerDistance;

    private RefreshHeader header;
    private RefreshFooter footer;
    private OnMultiPurposeListener listener;
    private boolean noMoreData;

    private float downY;
    private boolean downAtTop;
    private boolean downAtBottom;
    private int dragMode = DRAG_NONE;
    private float dragDistance;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = touchSlop * 3;
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        if (this.header != null) {
            removeView(this.header.getView());
        }
        this.header = header;
        addEdgeView(header.getView(), Gravity.TOP);
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(RefreshFooter footer) {
        if (this.footer != null) {
            removeView(this.footer.getView());
        }
        this.footer = footer;
        addEdgeView(footer.getView(), Gravity.BOTTOM);
        return this;
    }

    @Override
    public RefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (header != null) {
            header.getView().setVisibility(GONE);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (footer != null) {
            footer.getView().setVisibility(GONE);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore();
        noMoreData = true;
        return this;
    }

    /** Takes over the gesture once it becomes a pull at an edge of the list. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev.getY());
                return false;
            case MotionEvent.ACTION_MOVE:
                return updateGesture(ev.getY());
            default:
                return false;
        }
    }

    /** Gets the rest of an intercepted gesture, or the whole gesture if no child took the DOWN. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                updateGesture(ev.getY());
                return true;
            case MotionEvent.ACTION_UP:
                updateGesture(ev.getY());
                releaseGesture();
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragMode = DRAG_NONE;
                return true;
            default:
                return true;
        }
    }

    /**
     * A list that is still flinging asks its parent not to intercept as soon as it gets a DOWN.
     * The request is passed on to this layout's own parent but not honoured here, so a pull at an
     * edge of the list is still seen.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    private void startGesture(float y) {
        View content = findContent();
        downY = y;
        downAtTop = content == null || !content.canScrollVertically(-1);
        downAtBottom = content == null || !content.canScrollVertically(1);
        dragMode = DRAG_NONE;
        dragDistance = 0;
    }

    /** Returns true while the gesture is a pull that this layout handles. */
    private boolean updateGesture(float y) {
        float dy = y - downY;
        if (dragMode == DRAG_NONE) {
            if (dy > touchSlop && downAtTop) {
                dragMode = DRAG_DOWN;
            } else if (dy < -touchSlop && downAtBottom && !noMoreData) {
                dragMode = DRAG_UP;
            }
        }
        if (dragMode == DRAG_DOWN) {
            dragDistance = Math.max(dragDistance, dy);
        } else if (dragMode == DRAG_UP) {
            dragDistance = Math.max(dragDistance, -dy);
        }
        return dragMode != DRAG_NONE;
    }

    private void releaseGesture() {
        int mode = dragMode;
        dragMode = DRAG_NONE;
        if (dragDistance <= triggerDistance) {
            return;
        }
        if (mode == DRAG_DOWN) {
            noMoreData = false;
            if (header != null) {
                header.getView().setVisibility(VISIBLE);
            }
            if (listener != null) {
                listener.onRefresh(this);
            }
        } else if (mode == DRAG_UP && !noMoreData) {
            if (footer != null) {
                footer.getView().setVisibility(VISIBLE);
            }
            if (listener != null) {
                listener.onLoadMore(this);
            }
        }
    }

    private void addEdgeView(View view, int gravity) {
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
    }

    /** The wrapped list: the first child that is not the header or the footer. */
    private View findContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isHeader = header != null && child == header.getView();
            boolean isFooter = footer != null && child == footer.getView();
            if (!isHeader && !isFooter) {
                return child;
            }
        }
        return null;
    }
}
