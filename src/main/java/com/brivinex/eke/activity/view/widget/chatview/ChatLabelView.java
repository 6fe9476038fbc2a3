/*
 * Panel of chat labels that slides vertically by scrolling its own content rather than by moving
 * the view. Labels go into an inner flow layout; when that layout reports an overflowing child, a
 * "more" text is shown, and updateMoreVisibility hides it again once no child is gone. expand,
 * collapse and dismiss set the state, update the indicator text and arrow, and start a smooth
 * scroll to a target scrollY. A target of 0 shows everything, the height minus minHeight leaves
 * only a bottom strip, and the full height hides all. Each new scroll stops the previous
 * SmoothScrollRunnable, so only one animation drives the scroll at a time.
 */
package com.brivinex.eke.activity.view.widget.chatview;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.common.Enum.ChatViewState;
import com.brivinex.eke.activity.view.widget.FlowLayout.FlowLayout;
import com.cyvemex.activity.R;

public class ChatLabelView extends FrameLayout {
    /**
     * 动画持续时间
     */
    public static final int SCROLL_DURATION = 200;
    /**
     * 200 + 125 gives 325 ms.
     */
    public static final int SCROLL_DURATION_LONGER = SCROLL_DURATION + 125;
    private boolean indicatorVisible = true;
    private FlowLayout flowLayout;
    private ImageView arrowImage;
    private TextView moreText;
    private LinearLayout indicatorLayout;
    private TextView descText;
    private OnClickListener moreClickListener;
    private OnClickListener indicatorClickListener;
    private Interpolator interpolator;
    private SmoothScrollRunnable scrollTask;
    /**
     * Pixel height left showing when collapsed, read from a dimension resource in initView.
     */
    private int minHeight;
    private int extraHeight;
    /**
     * Starts as DISMISS, matching the GONE visibility set at the end of initView.
     */
    private ChatViewState state = ChatViewState.DISMISS;

    public ChatLabelView(Context context) {
        super(context);
        initView(context, null);
    }

    public ChatLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.chat_label_view, this, true);

        flowLayout = (FlowLayout) findViewById(R.id.flow_layout);
        // The flow layout calls back when a child does not fit; this is the only place that makes
        // the more text visible.
        flowLayout.setOnChildViewListener(new FlowLayout.OnChildViewListener() {
            @Override
            public void onChildOverflow() {
                moreText.setVisibility(VISIBLE);
            }
        });

        indicatorLayout = (LinearLayout) findViewById(R.id.chat_label_indicator_linear_layout);
        arrowImage = (ImageView) findViewById(R.id.chat_label_arrow_image_view);
        descText = (TextView) findViewById(R.id.chat_label_desc_text_view);
        indicatorLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (indicatorClickListener != null)
                    indicatorClickListener.onClick(v);
            }
        });
        if (!indicatorVisible)
            indicatorLayout.setVisibility(GONE);

        moreText = (TextView) findViewById(R.id.more_text_view);
        moreText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreClickListener != null)
                    moreClickListener.onClick(v);
            }
        });
        moreText.setVisibility(View.GONE);

        minHeight = getResources().getDimensionPixelSize(R.dimen.chat_label_view_min_height);
        // The panel starts hidden, and expand is what makes it visible the first time.
        setVisibility(View.GONE);
    }

    //flowLayout相关
    public void addChildView(View view) {
        // Index -1 appends at the end of the flow layout.
        flowLayout.addView(view, -1);
    }

    public void addChildView(View view, int index) {
        flowLayout.addView(view, index);
    }

    public void setOnMoreClickListener(OnClickListener onMoreClickListener) {
        this.moreClickListener = onMoreClickListener;
    }

    public void setOnChatLabelIndicatorClickListener(OnClickListener onChatLabelIndicatorClickListener) {
        this.indicatorClickListener = onChatLabelIndicatorClickListener;
    }

    public void clearChildren() {
        flowLayout.removeAllViews();
    }

    public void collapseImmediately() {
        // Jumps straight to fully hidden, then lets collapse animate to the collapsed strip, so
        // the strip slides in rather than appearing at once.
        scrollTo(0, getHeight());
        // View.setAlpha exists only above API 10, so older devices fade the background drawable
        // instead; 242 is 0.95 of 255 rounded down.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            setAlpha(0.95f);
        } else {
            getBackground().setAlpha(242);
        }
        collapse();
    }

    public void collapse() {
        state = ChatViewState.HIDE;
        descText.setText(R.string.chat_label_view_show);
        arrowImage.setImageResource(R.drawable.ic_label_arrow_down);
        // Example: a height of 300 px and a minHeight of 60 px give a target scrollY of 240,
        // leaving the bottom 60 px visible.
        this.smoothScrollTo(getHeight() - minHeight, null);
    }

    public void expand() {
        state = ChatViewState.SHOW;
        descText.setText(R.string.chat_label_view_hide);
        arrowImage.setImageResource(R.drawable.ic_label_arrow_up);
        // When the panel is gone, it is first made fully transparent and visible; the scroll is
        // posted so it runs after layout, when getHeight returns the real height.
        if (getVisibility() == View.GONE) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                setAlpha(0);
            } else {
                getBackground().setAlpha(0);
            }
            setVisibility(View.VISIBLE);
            post(new Runnable() {
                @Override
                public void run() {
                    // Starting from a scroll of the full height keeps the content out of view
                    // before the alpha is raised; the content then slides to 0.
                    scrollTo(0, getHeight());
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        setAlpha(0.95f);
                    } else {
                        getBackground().setAlpha(242);
                    }
                    ChatLabelView.this.smoothScrollTo(0, null);
                }
            });
        } else {
            // When the panel is already visible, only the slide to 0 is needed, but it is still
            // posted so it follows any pending layout.
            post(new Runnable() {
                @Override
                public void run() {
                    ChatLabelView.this.smoothScrollTo(0, null);
                }
            });
        }
    }

    public void dismiss() {
        state = ChatViewState.DISMISS;
        // Scrolls the content fully out of view but leaves visibility as it was.
        smoothScrollTo(getHeight(), null);
    }

    public void updateMoreVisibility() {
        // The more text is only ever hidden here, never shown, and it stays visible while at least
        // one flow child is GONE.
        if (moreText.getVisibility() == View.VISIBLE) {
            int hiddenCount = 0;
            for (int i = 0; i < flowLayout.getChildCount(); i++) {
                View child = flowLayout.getChildAt(i);
                if (child.getVisibility() == View.GONE) {
                    hiddenCount++;
                }
            }
            if (hiddenCount == 0) {
                moreText.setVisibility(View.GONE);
            }
        }
    }

    public ChatViewState getCurrentState() {
        return state;
    }

    protected final void setScroll(int scrollValue) {
        scrollTo(0, scrollValue);
    }

    /**
     * @return Return the Duration to use for the Pull to Refresh Scroll Animation.
     */
    protected int getPullToRefreshScrollDuration() {
        return SCROLL_DURATION;
    }

    /**
     * @return Return the Duration to use for the Pull to Refresh Scroll Animation.
     */
    protected int getPullToRefreshScrollDurationLonger() {
        return SCROLL_DURATION_LONGER;
    }

    protected final void smoothScrollTo(int scrollValue) {
        smoothScrollTo(scrollValue, getPullToRefreshScrollDuration());
    }

    /**
     * Smooth Scroll to position using the default duration of
     * {@link #SCROLL_DURATION} ms.
     *
     * @param scrollValue                    - Position to scroll to
     * @param onSmoothScrollFinishedListener - onSmoothScrollFinishedListener to be called when finished,
     *                                       can be null.
     */
    protected final void smoothScrollTo(int scrollValue, OnScrollFinishedListener onSmoothScrollFinishedListener) {
        smoothScrollTo(scrollValue, getPullToRefreshScrollDuration(), 0, onSmoothScrollFinishedListener);
    }

    protected final void smoothScrollToLonger(int scrollValue) {
        smoothScrollTo(scrollValue, getPullToRefreshScrollDurationLonger());
    }

    private final void smoothScrollTo(int scrollValue, long duration) {
        smoothScrollTo(scrollValue, duration, 0, null);
    }

    /**
     * Any running animation is stopped first, so a later call always wins; when scrollY already
     * equals the target, nothing is posted. The interpolator is created once and shared by all
     * later runnables.
     */
    private final void smoothScrollTo(int newScrollValue, long duration, long delayMillis, OnScrollFinishedListener onSmoothScrollFinishedListener) {
        if (null != scrollTask) {
            scrollTask.stop();
        }
        int oldScrollValue = this.getScrollY();
        if (oldScrollValue != newScrollValue) {
            if (null == interpolator) {
                interpolator = new DecelerateInterpolator();
            }
            scrollTask = new SmoothScrollRunnable(oldScrollValue, newScrollValue, duration, onSmoothScrollFinishedListener);
            if (delayMillis > 0) {
                postDelayed(scrollTask, delayMillis);
            } else {
                post(scrollTask);
            }
        }
    }

    interface OnScrollFinishedListener {
        void onFinished();
    }

    /**
     * Animates scrollY from startY to targetY, posting itself again on each animation frame until
     * it reaches the target or is stopped.
     */
    final class SmoothScrollRunnable implements Runnable {
        private final Interpolator interpolator;
        private final int startY;
        private final int targetY;
        private final long duration;
        private OnScrollFinishedListener onSmoothScrollFinishedListener;
        private boolean running = true;
        /**
         * A startTime of -1 marks the first run, which only records the clock and moves nothing.
         */
        private long startTime = -1;
        private int currentY = -1;

        public SmoothScrollRunnable(int fromY, int toY, long duration, OnScrollFinishedListener onSmoothScrollFinishedListener) {
            this.startY = fromY;
            this.targetY = toY;
            this.interpolator = ChatLabelView.this.interpolator;
            this.duration = duration;
            this.onSmoothScrollFinishedListener = onSmoothScrollFinishedListener;
        }

        @Override
        public void run() {
			/* Only set startTime if this is the first time we're starting,
			   else actually calculate the Y delta */
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            } else {
				/* We do do all calculations in long to reduce software float
				   calculations. We use 1000 as it gives us good accuracy and
				   small rounding errors */
                long normalizedTime = (1000 * (System.currentTimeMillis() - startTime)) / duration;
                // Clamping to 0..1000 makes the frame after the duration land exactly on targetY,
                // which ends the loop.
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
                int deltaY = Math.round((startY - targetY) * interpolator.getInterpolation(normalizedTime / 1000f));
                currentY = startY - deltaY;
                setScroll(currentY);
            }
			/* If we're not at the target Y, keep going... */
            if (running && (targetY != currentY)) {
                ViewCompat.postOnAnimation(ChatLabelView.this, this);
            }
        }

        public void stop() {
            // Clearing running also keeps a run that is already executing from posting itself
            // again.
            running = false;
            removeCallbacks(this);
        }
    }
}
