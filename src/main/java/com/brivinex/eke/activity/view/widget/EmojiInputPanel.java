/*
 * Builds a swipeable emoji picker entirely in code: initView stacks a ViewPager above a row of
 * dots, and for each page list held by the EmojiManager singleton creates one seven-column
 * GridView and one dot. The pager adapter only attaches and detaches those pre-built grids, a
 * page-change listener recolors the dots, and grid clicks go to the listener field, which is read
 * at click time.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivinex.eke.activity.adapter.EmojiAdapter;
import com.brivinex.eke.activity.common.emoji.ChatEmoji;
import com.brivinex.eke.activity.common.util.EmojiManager;
import com.cyvemex.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情输入面板: 表情按页显示(每页 20 个表情加一个删除键), 左右滑动翻页, 下方圆点指示当前页.
 * 点击表情或删除键回调 {@link EmojiSelectListener}.
 */
public class EmojiInputPanel extends LinearLayout {

    public interface EmojiSelectListener {
        void onEmojiSelected(ChatEmoji emoji);
    }

    private static final int COLUMNS = 7;

    private ViewPager emojiPager;
    private LinearLayout indicatorLayout;
    private final List<ImageView> dots = new ArrayList<ImageView>();
    private EmojiSelectListener listener;

    public EmojiInputPanel(Context context) {
        super(context);
        initView();
    }

    public EmojiInputPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Converts dp to pixels, truncating any fraction.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void initView() {
        setOrientation(VERTICAL);
        emojiPager = new ViewPager(getContext());
        addView(emojiPager, new LayoutParams(LayoutParams.MATCH_PARENT, dp(160)));
        indicatorLayout = new LinearLayout(getContext());
        indicatorLayout.setGravity(Gravity.CENTER);
        addView(indicatorLayout, new LayoutParams(LayoutParams.MATCH_PARENT, dp(24)));

        // The number of grids and dots is fixed at the page count seen during construction.
        final List<List<ChatEmoji>> pages = EmojiManager.getInstance().pages;
        final List<View> pageViews = new ArrayList<View>();
        for (List<ChatEmoji> page : pages) {
            GridView gridView = new GridView(getContext());
            final EmojiAdapter adapter = new EmojiAdapter(getContext(), page);
            gridView.setAdapter(adapter);
            gridView.setNumColumns(COLUMNS);
            gridView.setGravity(Gravity.CENTER);
            gridView.setVerticalSpacing(dp(8));
            gridView.setPadding(dp(8), dp(8), dp(8), 0);
            // An empty GradientDrawable replaces the grid's default item selector.
            gridView.setSelector(new GradientDrawable());
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The delete key is recognised by its drawable id and always passes the check
                    // below, so listeners receive it as a ChatEmoji and must test its id to tell
                    // it from a real emoji.
                    ChatEmoji emoji = (ChatEmoji) adapter.getItem(position);
                    // 空白格不响应
                    if (emoji.getId() != R.drawable.face_del_icon && TextUtils.isEmpty(emoji.getCharacter())) {
                        return;
                    }
                    // With no listener set, clicks are ignored; one may be set at any time after
                    // construction.
                    if (listener != null) {
                        listener.onEmojiSelected(emoji);
                    }
                }
            });
            pageViews.add(gridView);

            ImageView dot = new ImageView(getContext());
            LayoutParams dotParams = new LayoutParams(dp(6), dp(6));
            dotParams.leftMargin = dp(4);
            dotParams.rightMargin = dp(4);
            indicatorLayout.addView(dot, dotParams);
            dots.add(dot);
        }

        // The grids are built up front, so instantiateItem only attaches the page's view and
        // returns it as its key, which is why isViewFromObject compares by identity and
        // destroyItem merely detaches it.
        emojiPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = pageViews.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        emojiPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
        // Highlights the first dot before any swipe; later changes arrive through onPageSelected.
        selectDot(0);
    }

    /**
     * Rebuilds every dot with a fresh oval drawable, gray for the selected page and light gray for
     * the rest; with no pages there are no dots and nothing changes.
     */
    private void selectDot(int position) {
        for (int i = 0; i < dots.size(); i++) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(i == position ? Color.GRAY : Color.LTGRAY);
            dots.get(i).setImageDrawable(drawable);
        }
    }

    public void setOnEmojiInputListener(EmojiSelectListener listener) {
        this.listener = listener;
    }
}
