// Replacement for SmartRefreshLayout v1 (not served; v2 is served under another package): a pull-to-refresh layout
// around one content view, the list its layout holds. Pulling the content down past the header calls onRefresh,
// pulling it up at its end (or scrolling it to its end) calls onLoadMore; finishRefresh/finishLoadMore end those
// states at once.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final int STATE_NONE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private ClassicsHeader header;
    private TextView footer;
    private View content;

    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean enableLoadMoreWhenContentNotFull = true;
    private boolean enableFooterFollowWhenLoadFinished;
    private boolean noMoreData;
    private OnRefreshListener refreshListener;
    private int state = STATE_NONE;

    private float downY;
    private int dragDirection; // 1 pulling down, -1 pulling up
    private int spinner;

    private final ViewTreeObserver.OnScrollChangedListener scrollListener =
            new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // Scrolled to the end of a content that fills the layout: load the next page.
                    if (canLoadMore() && !noMoreData
                            && !content.canScrollVertically(1) && content.canScrollVertically(-1)) {
                        startLoadMore();
                    }
                }
            };

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        // The header and footer are always built here, and the content is taken as child 0;
        // SmartRefreshLayout instead recognises header and footer views declared as children in
        // XML.
        header = new ClassicsHeader(getContext());
        addView(header, new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footer = new TextView(getContext());
        footer.setGravity(Gravity.CENTER);
        footer.setTextSize(14);
        footer.setTextColor(0xFF999999);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        footer.setPadding(0, padding, 0, padding);
        addView(footer, new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        updateFooterText();
    }

    // ---- RefreshLayout ----

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        enableLoadMoreWhenContentNotFull = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableFooterFollowWhenLoadFinished(boolean enabled) {
        enableFooterFollowWhenLoadFinished = enabled;
        return this;
    }

    /**
     * This setter and the next both write the one listener field, so a later setOnRefreshListener
     * drops the load-more callback; SmartRefreshLayout keeps its refresh and load-more listeners
     * apart.
     */
    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (state != STATE_NONE || !enableRefresh) {
            return false;
        }
        // The layout jumps straight to the refreshing state on the next turn of the main looper,
        // whereas SmartRefreshLayout first animates the header open.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state == STATE_NONE && enableRefresh) {
                    startRefresh();
                }
            }
        });
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // The header and content snap back at once here, while SmartRefreshLayout animates the
        // header closed.
        if (state == STATE_REFRESHING) {
            state = STATE_NONE;
            header.onFinish();
            moveSpinner(0);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (state == STATE_LOADING) {
            state = STATE_NONE;
            moveSpinner(0);
            updateFooterText();
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore();
        return setNoMoreData(true);
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        updateFooterText();
        return this;
    }

    @Override
    public ClassicsHeader getRefreshHeader() {
        return header;
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    // ---- states ----

    private void startRefresh() {
        state = STATE_REFRESHING;
        header.onRefreshing();
        moveSpinner(header.getMeasuredHeight());
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        } else {
            finishRefresh();
        }
    }

    private void startLoadMore() {
        state = STATE_LOADING;
        updateFooterText();
        moveSpinner(-footer.getMeasuredHeight());
        if (refreshListener instanceof OnRefreshLoadMoreListener) {
            ((OnRefreshLoadMoreListener) refreshListener).onLoadMore(this);
        } else {
            finishLoadMore();
        }
    }

    private boolean canLoadMore() {
        return state == STATE_NONE && enableLoadMore;
    }

    private void updateFooterText() {
        if (state == STATE_LOADING) {
            footer.setText("正在加载...");
        } else if (noMoreData) {
            footer.setText("没有更多数据了");
        } else {
            footer.setText(spinner <= -footer.getMeasuredHeight() && spinner < 0 ? "释放立即加载" : "上拉加载更多");
        }
    }

    private void moveSpinner(int value) {
        spinner = value;
        content.setTranslationY(value);
        header.setTranslationY(value);
        footer.setTranslationY(value);
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0) {
                    dragDirection = startDirection(ev.getY() - downY);
                }
                break;
            default:
                break;
        }
        return dragDirection != 0;
    }

    private int startDirection(float dy) {
        if (Math.abs(dy) <= touchSlop || state != STATE_NONE) {
            return 0;
        }
        if (dy > 0 && enableRefresh && !content.canScrollVertically(-1)) {
            return 1;
        }
        if (dy < 0 && canLoadMore() && !content.canScrollVertically(1)
                && (!noMoreData || enableFooterFollowWhenLoadFinished)
                && (enableLoadMoreWhenContentNotFull || content.canScrollVertically(-1))) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dragDirection == 0) {
                    dragDirection = startDirection(dy);
                }
                if (dragDirection == 1) {
                    // The views move by half the finger's travel, with no upper limit, which is a
                    // simpler curve than SmartRefreshLayout's damped drag.
                    moveSpinner((int) Math.max(0, dy / 2));
                    header.onPulling(spinner >= header.getMeasuredHeight());
                } else if (dragDirection == -1) {
                    moveSpinner((int) Math.min(0, dy / 2));
                    updateFooterText();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragDirection == 1 && spinner >= header.getMeasuredHeight()) {
                    startRefresh();
                } else if (dragDirection == -1 && spinner <= -footer.getMeasuredHeight() && !noMoreData) {
                    startLoadMore();
                } else if (state == STATE_NONE) {
                    moveSpinner(0);
                    updateFooterText();
                }
                dragDirection = 0;
                return true;
            default:
                return true;
        }
    }

    // ---- layout ----

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
        MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
        int width = content.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
        int height = content.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        int innerWidth = MeasureSpec.makeMeasureSpec(
                getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        header.measure(innerWidth, unspecified);
        footer.measure(innerWidth, unspecified);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
        int contentLeft = left + lp.leftMargin;
        int contentTop = top + lp.topMargin;
        content.layout(contentLeft, contentTop, contentLeft + content.getMeasuredWidth(),
                contentTop + content.getMeasuredHeight());
        header.layout(left, top - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top);
        footer.layout(left, bottom, left + footer.getMeasuredWidth(), bottom + footer.getMeasuredHeight());
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
}
