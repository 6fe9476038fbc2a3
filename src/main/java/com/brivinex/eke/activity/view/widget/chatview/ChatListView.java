/*
 * Pull-to-refresh wrapper around a chat list: an InnerListView fills the frame, and a header sits
 * just above the top edge through a negative margin equal to loadingMaxHeight. When the list is at
 * its top and unscrolled, a downward drag is intercepted and the whole frame scrolls by half the
 * drag distance, revealing the header. On release it animates to -loadingMaxHeight and then calls
 * the refresh listener; the caller ends the refresh with onRefreshComplete, which scrolls back to
 * 0 and posts the RESET state. While the state is REFRESHING or MANUAL_REFRESHING, this view takes
 * every touch. The state and the disabled flag are saved in a Bundle across restarts.
 */
package com.brivinex.eke.activity.view.widget.chatview;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cyvemex.activity.R;

public class ChatListView extends FrameLayout {
    public static final int SCROLL_DURATION = 250;
    public static final int SCROLL_DURATION_LONGER = SCROLL_DURATION + 75;
    /**
     * Default Rubber Band Resistance
     */
    public static final float PULL_RESISTANCE = 2.0f;
    /**
     * Bundle keys for saving and restoring; they must stay the same for saved state to be read
     * back.
     */
    final static String STATE_KEY = "ptr_state";
    final static String MODE_KEY = "ptr_mode";
    final static String SUPER_KEY = "ptr_super";
    private final String TAG = ChatListView.class.getSimpleName();
    /**
     * pulling means the intercept pass has detected a downward pull; dragging means the moves have
     * reached onTouchEvent and the header is following the finger.
     */
    private boolean disabled, dragging, pulling;
    /**
     * downY is where the gesture started and lastY is the latest position; pullHeader works from
     * their difference.
     */
    private float lastX, lastY, downX, downY;
    private Interpolator interpolator;
    private SmoothScrollRunnable scrollTask;
    private InnerListView innerListView;
    private LinearLayout headerLayout;
    private State state;
    private FrameLayout.LayoutParams headerParams;
    /**
     * Initial Height of loadingLayout
     */
    private int loadingMaxHeight;
    private ChatListRefreshListener refreshListener;

    public ChatListView(Context context) {
        super(context);
        initView(context, null);
    }

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        setLayoutParams(layoutParams);

        loadingMaxHeight = context.getResources().getDimensionPixelSize(R.dimen.loading_layout_max_height);
        innerListView = new InnerListView(context, attrs);
        // The list goes in at index 0, so the header, added afterwards, is drawn above it.
        addViewInternal(innerListView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        headerLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.loading_layout_header, null, false);
        headerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, loadingMaxHeight);
        headerParams.gravity = Gravity.LEFT | Gravity.TOP;
        // The negative top margin puts the header just above the visible area, so a scrollY of
        // -loadingMaxHeight shows all of it.
        headerParams.setMargins(0, -loadingMaxHeight, 0, 0);
        addViewInternal(headerLayout, headerParams);
        state = State.RESET;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When disabled, no events are intercepted, so touches go to the list.
        if (disabled) {
            return false;
        }
        // During a refresh every gesture is taken here, so the list cannot be scrolled.
        if (isRefreshing()) {
            return true;
        }
		/* Check events to see if we should be intercepting them. Return true
		   if we want to take control */
        final int action = event.getAction();
        // Up or cancel ends a pull and leaves the event to the child.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            this.pulling = false;
            return false;
        }
        // Once pulling, every later non-down event is intercepted, so the list stops receiving
        // moves.
        if (action != MotionEvent.ACTION_DOWN && pulling) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (isReadyForPull()) {
                    lastY = downY = event.getY();
                    lastX = downX = event.getX();
                    pulling = false;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (dragging) {
                    return true;
                }
                if (isReadyForPull()) {
                    final float y = event.getY(), x = event.getX();
                    // Only a downward move of at least 1 px since lastY counts as a pull; upward
                    // moves let the list scroll normally.
                    if (y - lastY >= 1f) {
                        lastY = y;
                        lastX = x;
                        pulling = true;
                    }
                }
                break;
            }
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down touch that starts on a screen edge is not handled.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            return false;
        }
        if (isRefreshing()) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                if (pulling) {
                    dragging = true;
                    lastY = event.getY();
                    lastX = event.getX();
                    pullHeader();
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                if (isReadyForPull()) {
                    lastY = downY = event.getY();
                    lastX = downX = event.getX();
                    // Returning true on down keeps the following moves coming to this view.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // After any pull, release scrolls to the full header height and triggers a
                // refresh, however short the drag was.
                if (pulling) {
                    pulling = false;
                    dragging = false;
                    smoothScrollTo(-loadingMaxHeight, new OnSmoothScrollFinishedListener() {
                        @Override
                        public void onSmoothScrollFinished() {
                            notifyRefresh();
                        }
                    });
                    return true;
                }
                break;
            }
        }
        return false;
    }

    public final boolean isRefreshing() {
        // Only setState and onRestoreInstanceState put the view in these states; the pull gesture
        // itself does not change the state.
        return state == State.REFRESHING || state == State.MANUAL_REFRESHING;
    }

    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Called when the UI has been to be updated to be in the
     * {@link State#RESET} state.
     */
    public void reset() {
        // The scroll returns to 0 at once, while RESET is posted so it is applied after events
        // already queued on the UI thread.
        this.setHeaderScroll(0);
        this.pulling = false;
        this.dragging = false;
        post(new Runnable() {
            @Override
            public void run() {
                setState(State.RESET);
            }
        });
    }

    /**
     * Get the component used in the internal implementation of this View.
     *
     * @return the inner list view.
     */
    public InnerListView getRefreshableView() {
        return innerListView;
    }

    protected int getPullToRefreshScrollDuration() {
        return SCROLL_DURATION;
    }

    protected int getPullToRefreshScrollDurationLonger() {
        return SCROLL_DURATION_LONGER;
    }

    protected final void smoothScrollTo(int scrollValue) {
        smoothScrollTo(scrollValue, getPullToRefreshScrollDuration());
    }

    protected final void smoothScrollTo(int scrollValue, OnSmoothScrollFinishedListener onSmoothScrollFinishedListener) {
        smoothScrollTo(scrollValue, getPullToRefreshScrollDuration(), 0, onSmoothScrollFinishedListener);
    }

    protected final void smoothScrollToLonger(int scrollValue) {
        this.smoothScrollTo(scrollValue, getPullToRefreshScrollDurationLonger());
    }

    private final void smoothScrollTo(int scrollValue, long duration) {
        smoothScrollTo(scrollValue, duration, 0, null);
    }

    private final void smoothScrollTo(final int newScrollValue, long duration, long delayMillis, OnSmoothScrollFinishedListener listener) {
        if (null != this.scrollTask) {
            this.scrollTask.stop();
        }
        final int oldScrollValue = this.getScrollY();
        // If the frame already sits at -loadingMaxHeight, nothing animates and the listener fires
        // at once, whatever the target; if scrollY already equals some other target, nothing runs
        // and the listener is not called.
        if (-oldScrollValue == loadingMaxHeight) {
            if (null != listener) {
                listener.onSmoothScrollFinished();
            }
        } else if (oldScrollValue != newScrollValue) {
            if (null == this.interpolator) {
                this.interpolator = new DecelerateInterpolator();
            }
            this.scrollTask = new SmoothScrollRunnable(oldScrollValue, newScrollValue, duration, listener);
            if (delayMillis > 0) {
                this.postDelayed(this.scrollTask, delayMillis);
            } else {
                this.post(this.scrollTask);
            }
        }
    }

    private void pullHeader() {
        // Example: downY 100 and lastY 340 give min(-240, 0) / 2 = -120; with loadingMaxHeight 150
        // the scroll is -120, while a 400 px drag gives -200, clamped to -150. Moving above the
        // start point yields 0, so the header never scrolls the other way.
        int moveY = Math.round(Math.min(downY - lastY, 0) / PULL_RESISTANCE);
        if (moveY > loadingMaxHeight) {
            moveY = loadingMaxHeight;
        } else if (moveY < -loadingMaxHeight) {
            moveY = -loadingMaxHeight;
        }
        this.setHeaderScroll(moveY);
    }

    public void startRefresh() {
        // When disabled, startRefresh does nothing.
        if (!disabled) {
            OnSmoothScrollFinishedListener smoothScrollFinishedListener = new OnSmoothScrollFinishedListener() {
                @Override
                public void onSmoothScrollFinished() {
                    notifyRefresh();
                }
            };
            smoothScrollTo(-loadingMaxHeight, smoothScrollFinishedListener);
        }
    }

    protected final void setHeaderScroll(int moveY) {
        scrollTo(0, moveY);
    }

    protected final void addViewInternal(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    protected final void addViewInternal(View child, ViewGroup.LayoutParams params) {
        super.addView(child, -1, params);
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * 加载历史记录结束, 收起加载头
     */
    public void onRefreshComplete() {
        reset();
    }

    /**
     * 列表已滚动到底部: 恢复新消息到来时自动滚到底部
     */
    public void notifyScrolledToBottom() {
        // Sets the list's transcript mode to always scroll, so it follows new items added at the
        // bottom.
        innerListView.setTranscriptMode(InnerListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    }

    public void setDisable(boolean disable) {
        this.disabled = disable;
    }

    public boolean isDisabled() {
        return disabled;
    }

    private boolean isReadyForPull() {
        // A pull can only start while the inner list reports being at its top and the frame itself
        // has no scroll offset.
        return innerListView.isAtTop() && getScrollY() == 0;
    }

    public void setOnRefreshListener(ChatListRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public int getLoadingLayoutMaxHeight() {
        return loadingMaxHeight;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle from onSaveInstanceState carries the state, the flag and the parent's
        // state; other values go straight to the parent.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            this.state = State.mapIntToValue(bundle.getInt(STATE_KEY));
            disabled = bundle.getBoolean(MODE_KEY);
            super.onRestoreInstanceState(bundle.getParcelable(SUPER_KEY));
        }
        try {
            super.onRestoreInstanceState(state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The explicit int value is stored rather than the ordinal, so reordering the enum does
        // not change what is saved.
        bundle.putInt(STATE_KEY, this.state.getIntValue());
        bundle.putBoolean(MODE_KEY, disabled);
        bundle.putParcelable(SUPER_KEY, super.onSaveInstanceState());
        return bundle;
    }

    public void setState(State state) {
        this.state = state;
    }

    public enum State {
        /**
         * When the UI is in a state which means that user is not interacting with the Pull-to-Refresh function.
         */
        RESET(0x0),
        /**
         * When the UI is in a state which means that the user has started Pulling to Refresh, but has not yet met the threshold to trigger a refresh.
         */
        PULL_TO_REFRESH(0x1),
        /**
         * When the UI is in a state which means that the user has pulled passed the threshold to trigger a refresh.
         */
        RELEASE_TO_REFRESH(0x2),
        /**
         * When the UI is currently refreshing, caused by a pull gesture.
         */
        REFRESHING(0x8),
        MANUAL_REFRESHING(0x9);

        /**
         * Unknown ints map to RESET, and a missing key reads as 0, which is also RESET.
         */
        static State mapIntToValue(final int stateInt) {
            for (State value : State.values()) {
                if (stateInt == value.getIntValue()) {
                    return value;
                }
            }
            // If not, return default
            return RESET;
        }

        private int mIntValue;

        // The Integer value is used when persisting the State. Don't
        // change!
        State(int intValue) {
            mIntValue = intValue;
        }

        int getIntValue() {
            return mIntValue;
        }
    }

    /**
     * Interface that allows a developer to listen in to Refresh events. Create a class which implements this interface and then register it
     * with {@link ChatListView#setOnRefreshListener(ChatListRefreshListener)}.
     */
    public interface ChatListRefreshListener {

        void onRefresh();
    }

    interface OnSmoothScrollFinishedListener {
        void onSmoothScrollFinished();
    }

    /**
     * Same frame loop as in ChatLabelView, but it calls its listener once the target is reached; a
     * stopped runnable does not run again, so its listener is never called.
     */
    final class SmoothScrollRunnable implements Runnable {
        private final Interpolator interpolator;
        private final int startY, targetY;
        private final long duration;
        private OnSmoothScrollFinishedListener listener;
        private boolean continueRunning = true;
        private long startTime = -1;
        private int currentY = -1;

        public SmoothScrollRunnable(int startY, int targetY, long duration,
                                    OnSmoothScrollFinishedListener listener) {
            this.startY = startY;
            this.targetY = targetY;
            this.interpolator = ChatListView.this.interpolator;
            this.duration = duration;
            this.listener = listener;
        }

        @Override
        public void run() {
			/* Only set startTime if this is the first time we're starting,
			   else actually calculate the Y delta */
            if (this.startTime == -1) {
                this.startTime = System.currentTimeMillis();
            } else {
				/* We do do all calculations in long to reduce software float
				   calculations. We use 1000 as it gives us good accuracy and
				   small rounding errors */
                long normalizedTime = (1000 * (System.currentTimeMillis() - this.startTime)) / this.duration;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
                int deltaY = Math.round((this.startY - this.targetY) * this.interpolator.getInterpolation(normalizedTime / 1000f));
                this.currentY = this.startY - deltaY;
                setHeaderScroll(this.currentY);
            }
			/* If we're not at the target Y, keep going... */
            if (this.continueRunning && this.targetY != this.currentY) {
                ViewCompat.postOnAnimation(ChatListView.this, this);
            } else if (this.listener != null) {
                this.listener.onSmoothScrollFinished();
            }
        }

        public void stop() {
            this.continueRunning = false;
            ChatListView.this.removeCallbacks(this);
        }
    }
}
