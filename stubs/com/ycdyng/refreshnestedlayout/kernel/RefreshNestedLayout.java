// Stand-in for RefreshNestedLayout (com.ycdyng.refreshnestedlayout.kernel, not served): the
// pull-to-refresh / auto-load container the app's list screens use. It holds one scrolling view
// (getRefreshableView), a refresh header shown while the user pulls the list down from its top,
// an empty layout shown when the adapter has no rows, and a loading layout. Pulling past the
// header height and letting go calls the refresh listener; scrolling to the last row calls the
// auto-load listener while auto-load is usable. The shrunk method names (a, b, c, d, g, i, j, o,
// p, q) are the ones the app calls.
package com.ycdyng.refreshnestedlayout.kernel;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class RefreshNestedLayout<T extends View> extends FrameLayout {

    /** Pull-to-refresh listener. Either onRefresh() or a() may be overridden. */
    public abstract static class OnRefreshListener {
        public void onRefresh() {
            a();
        }

        public void a() {
        }
    }

    /** Pull-to-refresh listener in its shrunk form. */
    public abstract static class b extends OnRefreshListener {
        @Override
        public abstract void a();
    }

    /** Auto-load (load more at the end of the list) listener. Either onAutoLoad() or a(). */
    public abstract static class OnAutoLoadListener {
        public void onAutoLoad() {
            a();
        }

        public void a() {
        }
    }

    /** Auto-load listener in its shrunk form. */
    public abstract static class a_2 extends OnAutoLoadListener {
        @Override
        public abstract void a();
    }

    /** Second shrunk form of the auto-load listener. */
    public abstract static class a extends OnAutoLoadListener {
        @Override
        public abstract void a();
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_REFRESHING = 2;

    protected final T refreshableView;
    private final LinearLayout headerView;
    private final TextView headerText;
    private final ProgressBar headerProgress;
    private final FrameLayout emptyContainer;
    private View emptyLayout;
    private int emptyLayoutResourceId;
    private CharSequence emptyText = "暂无数据";
    private final View loadingLayout;

    private OnRefreshListener onRefreshListener;
    private OnAutoLoadListener onAutoLoadListener;

    private boolean refreshUsable = true;
    private boolean autoLoadUsable = true;
    private boolean showEmptyLayout = true;
    private boolean autoLoading;
    private boolean loadingShown;
    private boolean emptyForced;
    private int state = STATE_IDLE;

    private final int touchSlop;
    private final int headerHeight;
    private float downY;
    private float lastY;
    private boolean dragging;

    public RefreshNestedLayout(Context context) {
        this(context, null);
    }

    public RefreshNestedLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshNestedLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = dp(56);

        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        emptyContainer = new FrameLayout(context);
        emptyContainer.setVisibility(GONE);
        addView(emptyContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ProgressBar loadingBar = new ProgressBar(context);
        FrameLayout loading = new FrameLayout(context);
        loading.addView(loadingBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loading.setVisibility(GONE);
        loading.setClickable(true);
        loadingLayout = loading;
        addView(loadingLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.HORIZONTAL);
        headerView.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(GONE);
        headerView.addView(headerProgress, new LinearLayout.LayoutParams(dp(20), dp(20)));
        headerText = new TextView(context);
        headerText.setTextColor(Color.GRAY);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        headerText.setPadding(dp(8), 0, 0, 0);
        headerView.addView(headerText);
        headerView.setVisibility(INVISIBLE);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
    }

    /** Creates the scrolling view this layout holds. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the held view is scrolled to its very top. */
    protected abstract boolean isReadyForPull();

    /** Number of data rows of the held view's adapter (0 without adapter). */
    protected abstract int getDataCount();

    public T getRefreshableView() {
        return refreshableView;
    }

    // ------------------------------------------------------------------ listeners & switches

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setOnAutoLoadListener(OnAutoLoadListener listener) {
        this.onAutoLoadListener = listener;
    }

    public void setRefreshUsable(boolean usable) {
        this.refreshUsable = usable;
    }

    public void setAutoLoadUsable(boolean usable) {
        this.autoLoadUsable = usable;
    }

    public boolean isAutoLoadUsable() {
        return autoLoadUsable;
    }

    public void setShowEmptyLayout(boolean show) {
        this.showEmptyLayout = show;
        updateEmptyLayout();
    }

    // ------------------------------------------------------------------ empty layout

    public void setEmptyLayoutResourceId(int layoutId) {
        this.emptyLayoutResourceId = layoutId;
        this.emptyLayout = null;
        emptyContainer.removeAllViews();
        getEmptyLayout();
        updateEmptyLayout();
    }

    public void setEmptyLayoutTextContent(CharSequence text) {
        this.emptyText = text;
        View empty = getEmptyLayout();
        TextView textView = findTextView(empty);
        if (textView != null) {
            textView.setText(text);
        }
    }

    public void setEmptyLayoutTextContent(int resId) {
        setEmptyLayoutTextContent(getContext().getText(resId));
    }

    /** The empty layout (the one set by resource id, or a plain text). */
    public View getEmptyLayout() {
        if (emptyLayout == null) {
            if (emptyLayoutResourceId != 0) {
                emptyLayout = LayoutInflater.from(getContext()).inflate(emptyLayoutResourceId, emptyContainer, false);
            } else {
                TextView text = new TextView(getContext());
                text.setGravity(Gravity.CENTER);
                text.setTextColor(Color.GRAY);
                text.setText(emptyText);
                emptyLayout = text;
            }
            emptyContainer.addView(emptyLayout);
        }
        return emptyLayout;
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Shows the empty layout or the list, from the adapter's row count. */
    protected void updateEmptyLayout() {
        boolean empty = emptyForced || (showEmptyLayout && getDataCount() == 0 && !loadingShown
                && state != STATE_REFRESHING);
        if (empty && (showEmptyLayout || emptyForced)) {
            getEmptyLayout();
            emptyContainer.setVisibility(VISIBLE);
        } else {
            emptyContainer.setVisibility(GONE);
        }
    }

    /** Data of the held adapter changed. */
    protected void onDataChanged() {
        if (getDataCount() > 0) {
            emptyForced = false;
        }
        updateEmptyLayout();
    }

    /** Shows the empty layout whatever the adapter holds. */
    public void p() {
        emptyForced = true;
        hideLoading();
        updateEmptyLayout();
    }

    /** Leaves the empty state and shows the list. */
    public void q() {
        emptyForced = false;
        emptyContainer.setVisibility(GONE);
    }

    // ------------------------------------------------------------------ loading layout

    /** Shows the loading layout over the list (first load of a page). */
    public void showLoadingLayout() {
        loadingShown = true;
        emptyContainer.setVisibility(GONE);
        loadingLayout.setVisibility(VISIBLE);
    }

    /** Same as showLoadingLayout(). */
    public void o() {
        showLoadingLayout();
    }

    /** True while the loading layout is shown. */
    public boolean j() {
        return loadingShown;
    }

    /** Hides the loading layout and shows the list or the empty layout. */
    public void c() {
        hideLoading();
        updateEmptyLayout();
    }

    private void hideLoading() {
        loadingShown = false;
        loadingLayout.setVisibility(GONE);
    }

    // ------------------------------------------------------------------ refresh state

    public boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    /** Same as isRefreshing(). */
    public boolean g() {
        return isRefreshing();
    }

    public boolean isAutoLoading() {
        return autoLoading;
    }

    /** Same as isAutoLoading(). */
    public boolean i() {
        return isAutoLoading();
    }

    /** Ends a refresh; the list goes back up. */
    public void d() {
        stopRefresh();
        hideLoading();
        updateEmptyLayout();
    }

    /** Ends a refresh; hasMore tells whether auto-load stays usable. */
    public void onRefreshComplete(boolean hasMore) {
        autoLoadUsable = hasMore;
        d();
    }

    /** Same as onRefreshComplete(boolean). */
    public void b(boolean hasMore) {
        onRefreshComplete(hasMore);
    }

    public void finishRefresh(boolean hasMore) {
        onRefreshComplete(hasMore);
    }

    /** Ends an auto-load; hasMore tells whether auto-load stays usable. */
    public void onAutoLoadComplete(boolean hasMore) {
        autoLoadUsable = hasMore;
        autoLoading = false;
        onAutoLoadStateChanged();
        hideLoading();
        updateEmptyLayout();
    }

    /** Same as onAutoLoadComplete(boolean). */
    public void c(boolean hasMore) {
        onAutoLoadComplete(hasMore);
    }

    public void onAutoLoadingComplete(boolean hasMore) {
        onAutoLoadComplete(hasMore);
    }

    public void finishAutoLoad(boolean hasMore) {
        onAutoLoadComplete(hasMore);
    }

    /** Ends any loading state (first load, refresh or auto-load); hasMore as above. */
    public void a(boolean hasMore) {
        autoLoadUsable = hasMore;
        autoLoading = false;
        stopRefresh();
        hideLoading();
        onAutoLoadStateChanged();
        updateEmptyLayout();
    }

    /** Same as b(boolean). */
    public void refreshComplete(boolean hasMore) {
        onRefreshComplete(hasMore);
    }

    /** Same as d(). */
    public void refreshComplete() {
        d();
    }

    /** Same as c(boolean). */
    public void autoLoadComplete(boolean hasMore) {
        onAutoLoadComplete(hasMore);
    }

    /** Same as a(boolean). */
    public void loadComplete(boolean hasMore) {
        a(hasMore);
    }

    /** Same as a(boolean). */
    public void onLoadingComplete(boolean hasMore) {
        a(hasMore);
    }

    /** Same as c(): the first load is over. */
    public void loadComplete() {
        c();
    }

    /** Same as p(). */
    public void showEmptyLayout() {
        p();
    }

    /** Hook for subclasses: the auto-load state changed (footer text). */
    protected void onAutoLoadStateChanged() {
    }

    /** Called by subclasses when the held view has been scrolled to its last row. */
    protected void onReachEnd() {
        if (autoLoadUsable && !autoLoading && state == STATE_IDLE && !loadingShown
                && onAutoLoadListener != null && getDataCount() > 0) {
            autoLoading = true;
            onAutoLoadStateChanged();
            onAutoLoadListener.onAutoLoad();
        }
    }

    private void startRefresh() {
        state = STATE_REFRESHING;
        headerText.setText("正在刷新...");
        headerProgress.setVisibility(VISIBLE);
        setOffset(headerHeight);
        emptyContainer.setVisibility(GONE);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    private void stopRefresh() {
        if (state != STATE_IDLE) {
            state = STATE_IDLE;
            headerProgress.setVisibility(GONE);
            setOffset(0);
        }
    }

    private void setOffset(float offset) {
        refreshableView.setTranslationY(offset);
        emptyContainer.setTranslationY(offset);
        headerView.setTranslationY(offset - headerHeight);
        headerView.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
    }

    // ------------------------------------------------------------------ pull gesture

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!refreshUsable || state == STATE_REFRESHING || loadingShown || onRefreshListener == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && isReadyForPull()) {
                    dragging = true;
                    lastY = ev.getY();
                    state = STATE_PULLING;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float offset = Math.max(0, (ev.getY() - downY - touchSlop) / 2f);
                lastY = ev.getY();
                headerText.setText(offset >= headerHeight ? "松开刷新" : "下拉刷新");
                setOffset(Math.min(offset, headerHeight * 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                float released = Math.max(0, (ev.getY() - downY - touchSlop) / 2f);
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && released >= headerHeight) {
                    startRefresh();
                } else {
                    state = STATE_IDLE;
                    setOffset(0);
                }
                return true;
            default:
                return true;
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
