/*
 * Draws a row of equal-width tabs for a ViewPager, each with an icon above a centred title, and
 * fades titles and an overlay icon as the pager scrolls. setViewPager makes this view the pager's
 * page-change listener and takes icon ids from the pager's adapter, which must also implement
 * IconAdapter. The three pager callbacks keep currentPage, positionOffset and scrollDirection up
 * to date, and onDraw reads them to pick each tab's alpha. A tap selects the cell under the
 * finger, and a horizontal move past the touch slop becomes a fake drag on the pager. A pager must
 * be bound before setCurrentItem is called, or it throws.
 */
package com.brivinex.eke.activity.view.widget.vpi;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.cyvemex.activity.R;

import java.util.ArrayList;

public class IconWithTextPageIndicator extends View implements PageIndicator {
    private static final String EMPTY_TITLE = "";

	/**
	 * Offset from the previous onPageScrolled call; a change of more than 0.8 from it reverses
	 * scrollDirection.
	 */
	private float lastPositionOffset = 0f;
	/**
	 * Set by a tap just before it moves the pager, so the scroll that follows updates no fade
	 * state; cleared when the pager goes idle.
	 */
	private boolean ignoreScroll = false;
	/**
	 * -1 while moving toward the previous page, 1 toward the next, 0 for no fade; onDraw draws
	 * every title at full alpha when it is 0.
	 */
	private int scrollDirection = 0;
	/**
	 * True until the first non-zero offset of a scroll arrives; scrollDirection is chosen only
	 * then.
	 */
	private boolean scrollStarting = true;

    private float clipPadding;
    private float topPadding;
    private float titlePadding;
    
    private boolean selectedBold;
    private int selectedColor;
    private int textColor;

    private float footerLineHeight;
    private float footerIndicatorHeight;
    private float footerIndicatorPadding;
    
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * A value of -1 makes onDraw take the pager's current item instead.
     */
    private int currentPage = 0;
    /**
     * Pager offset from 0 to 1, used as the fade fraction in onDraw.
     */
    private float positionOffset;

    private final Paint textPaint = new Paint();
    private final Paint iconPaint = new Paint();
    private final Rect	textBounds = new Rect();
    private final Paint footerPaint = new Paint();
    
    private static final int INVALID_POINTER_ID = -1;

    /**
     * X of the active pointer; each fake-drag step moves the pager by its difference from this
     * value.
     */
    private float lastMotionX = -1;
    private int activePointerId = INVALID_POINTER_ID;
    private boolean dragging;
    /**
     * Movement in pixels a pointer must pass before a touch counts as a drag and not a tap.
     */
    private int touchSlop;

    private TextPosition textPosition;
    private IndicatorStyle indicatorStyle;
    
    private IconAdapter iconAdapter;
    /**
     * Subtracted from the view height to give each title's bottom, and added to the height
     * onMeasure requests when the height is not exact.
     */
    private float iconHeight;
    /**
     * Added only to the height that onMeasure requests when the height is not exact.
     */
    private float textSpacing;

    public IconWithTextPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // In the layout editor the constructor stops here, so attributes are not read and the
        // paints keep their defaults.
        if (isInEditMode())
            return;
        
        final android.content.res.Resources res = getResources();

        final int defaultTextColor = res.getColor(R.color.default_title_indicator_text_color);

        final float defaultTextSize = res.getDimension(R.dimen.default_title_indicator_text_size);

        // defStyle is passed as the default style attribute, so a theme can supply the values
        // below.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.IconWithTextPageIndicator, defStyle, 0);
        
        

        // Only the field is set; onDraw copies textColor into textPaint before drawing each title.
        textColor = ta.getColor(R.styleable.IconWithTextPageIndicator_android_textColor, defaultTextColor);
        
        int indicatorStyleInt = ta.getInteger(R.styleable.IconWithTextPageIndicator_indicatorStyleInt, 0);
        // fromValue returns null for a code that no constant has.
        indicatorStyle = IndicatorStyle.fromValue(indicatorStyleInt);
        
        int position = ta.getInteger(R.styleable.IconWithTextPageIndicator_indicatorPosition, 1);
        textPosition = TextPosition.fromValue(position);
        
        // getDimension returns pixels, so the fallback of 10 is 10 pixels, not 10 dp.
        iconHeight = ta.getDimension(R.styleable.IconWithTextPageIndicator_indicatorTabIconHeight, 10.0f);
        
        textSpacing = ta.getDimension(R.styleable.IconWithTextPageIndicator_indicatorTextSpacing, 10.0f);
        
        // The text size drives both the title widths in measureTitles and the text height in
        // onMeasure.
        textPaint.setTextSize(ta.getDimension(R.styleable.IconWithTextPageIndicator_android_textSize, defaultTextSize));
        textPaint.setAntiAlias(true);
        iconPaint.setAntiAlias(true);

        footerPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // The paging slop is used so a drag here starts at the same distance a pager swipe would.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
    }

    public IconWithTextPageIndicator(Context context, AttributeSet attrs) {
        // Supplies the theme attribute so the three-argument constructor can read defaults from
        // the theme.
        this(context, attrs, R.attr.vpiTabPageIndicatorStyle);
    }

    public IconWithTextPageIndicator(Context context) {
        this(context, null);
    }

    /**
     * Each setter below stores its value and calls invalidate, so the change appears on the next
     * onDraw.
     */
    public float getFooterLineHeight() {
        return footerLineHeight;
    }

    public float getFooterIndicatorHeight() {
        return footerIndicatorHeight;
    }

    public void setFooterIndicatorHeight(float footerIndicatorHeight) {
        this.footerIndicatorHeight = footerIndicatorHeight;
        invalidate();
    }

    public float getFooterIndicatorPadding() {
        return footerIndicatorPadding;
    }

    public void setFooterIndicatorPadding(float footerIndicatorPadding) {
        this.footerIndicatorPadding = footerIndicatorPadding;
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        invalidate();
    }

    public boolean isSelectedBold() {
        return selectedBold;
    }

    public void setSelectedBold(boolean selectedBold) {
        this.selectedBold = selectedBold;
        invalidate();
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Both the paint and the field are updated, but onDraw sets the paint colour from the field
     * for every tab.
     */
    public void setTextColor(int textColor) {
        textPaint.setColor(textColor);
        this.textColor = textColor;
        invalidate();
    }
    
    public float getTextSize() {
    	return textPaint.getTextSize();
    }

    public void setTextSize(float textSize) {
        textPaint.setTextSize(textSize);
        invalidate();
    }

    public float getTitlePadding() {
        return this.titlePadding;
    }

    public void setTitlePadding(float titlePadding) {
        this.titlePadding = titlePadding;
        invalidate();
    }

    public float getTopPadding() {
        return this.topPadding;
    }

    public void setTopPadding(float topPadding) {
        this.topPadding = topPadding;
        invalidate();
    }


    public float getClipPadding() {
        return this.clipPadding;
    }

    public void setClipPadding(float clipPadding) {
        this.clipPadding = clipPadding;
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    public Typeface getTypeface() {
        return textPaint.getTypeface();
    }

    /**
     * Each tab first gets its own icon at full alpha and then its title. The previous, current and
     * next tabs may also get the icon from getIconResId(count), drawn at the same alpha as their
     * title. For example, with scrollDirection 1 and positionOffset 0.3, the current title and
     * overlay get alpha (int) (0.7 * 255) = 178, and the next tab's get (int) (0.3 * 255) = 76.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (viewPager == null) {
            return;
        }

        final int count = viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }

        if (currentPage == -1) {
            currentPage = viewPager.getCurrentItem();
        }
        ArrayList<Rect> bounds = measureTitles(textPaint);

        int boundsCount = bounds.size();
        // If currentPage is past the last tab, this frame draws nothing and selects the last tab;
        // setCurrentItem invalidates, so the next frame draws it. With 3 tabs and currentPage 5,
        // it calls setCurrentItem(2).
        if (currentPage >= boundsCount) {
            setCurrentItem(boundsCount - 1);
        } else {
            for (int i = 0; i < count; i++) {
                final Rect bound = bounds.get(i);
                int iconResId = iconAdapter.getIconResId(i);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), iconResId);
                if (bitmap != null) {
                    iconPaint.setAlpha(255);
                    RectF rf = new RectF();
                    // The icon is centred on the title's horizontal centre, shifted 5 px right and
                    // 5 px narrower, and stretched from the top down to 10 px above the title box.
                    // With left 40, right 100 and width 30: 30 + 40 - 15 + 5 = 60, and right = 85.
                    rf.left = (bound.right - bound.left) / 2 + bound.left - bitmap.getWidth() / 2 + 5;
                    rf.top = 0;
                    rf.right = rf.left + bitmap.getWidth() - 5;
                    rf.bottom = bound.bottom - 10;
                    canvas.drawBitmap(bitmap, null, rf, iconPaint);
                } else {
                    System.out.println("Bitmap not exit");
                }


                CharSequence pageTitle = getPageTitle(i);
                textPaint.setColor(textColor);
                // Tabs two or more away from the current one never fade; the branches below handle
                // the three tabs nearest the current one.
                if (i < currentPage - 1 || i > currentPage + 1) {
                	textPaint.setAlpha(255);
                    canvas.drawText(pageTitle, 0, pageTitle.length(), bound.left, bound.bottom + topPadding, textPaint);
                }

                if (i == currentPage - 1) {
                	
                	// When moving back, the pager reports the previous page with an offset falling
                	// from near 1 to 0, so this tab's alpha rises from 0 toward 255.
                	if (scrollDirection == -1) {
	                    textPaint.setAlpha((int) ((1f - positionOffset) * 255));
	                    canvas.drawText(pageTitle, 0, pageTitle.length(), bound.left, bound.bottom + topPadding, textPaint);
	                    // The icon id at index "count" is drawn over the fading tab
	                    int iconResId2 = iconAdapter.getIconResId(count);
	                    Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), iconResId2);
	                    if (bitmap2 != null) {
	                        iconPaint.setAlpha(textPaint.getAlpha());
	                        RectF rf = new RectF();
	                        rf.left = (bound.right - bound.left) / 2 + bound.left - bitmap2.getWidth() / 2 + 5;
	                        rf.top = 0;
	                        rf.right = rf.left + bitmap2.getWidth() - 5;
	                        rf.bottom = bound.bottom - 10;
	                        canvas.drawBitmap(bitmap2, null, rf, iconPaint);
	                    } else {
	                        System.out.println("Bitmap not exit");
	                    }
                	} else {
                		textPaint.setAlpha(255);
	                    canvas.drawText(pageTitle, 0, pageTitle.length(), bound.left, bound.bottom + topPadding, textPaint);
                	}
                	
                } else if (i == currentPage) {

                    // The current tab fades out in either direction: alpha is offset * 255 when
                    // moving back and (1 - offset) * 255 when moving forward.
                    if (scrollDirection == -1) {
                    	textPaint.setAlpha((int) (positionOffset * 255));
                    	
                    } else if (scrollDirection == 1) {
                    	textPaint.setAlpha((int) ((1f - positionOffset) * 255));
                    	
                    	
                    } else if (scrollDirection == 0) {
                    	textPaint.setAlpha(255);
                    }
                    
                    canvas.drawText(pageTitle, 0, pageTitle.length(), bound.left, bound.bottom + topPadding, textPaint);
                    // The overlay icon is drawn over the current tab at the same alpha as its
                    // title.
                    int iconResId2 = iconAdapter.getIconResId(count);
                    Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), iconResId2);
                    if (bitmap2 != null) {
                        iconPaint.setAlpha(textPaint.getAlpha());
                        RectF rf = new RectF();
                        rf.left = (bound.right - bound.left) / 2 + bound.left - bitmap2.getWidth() / 2 + 5;
                        rf.top = 0;
                        rf.right = rf.left + bitmap2.getWidth() - 5;
                        rf.bottom = bound.bottom - 10;
                        canvas.drawBitmap(bitmap2, null, rf, iconPaint);
                    } else {
                        System.out.println("Bitmap not exit");
                    }
                    
                } else if (i == currentPage + 1) {
                	// When moving forward, the offset rises from 0 toward 1, so the next tab's
                	// title and overlay fade in.
                	if (scrollDirection == 1) {
                		textPaint.setAlpha((int) (positionOffset * 255));
                		canvas.drawText(pageTitle, 0, pageTitle.length(), bound.left, bound.bottom + topPadding, textPaint);
	                    int iconResId2 = iconAdapter.getIconResId(count);
	                    Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), iconResId2);
	                    if (bitmap2 != null) {
	                        iconPaint.setAlpha(textPaint.getAlpha());
	                        RectF rf = new RectF();
	                        rf.left = (bound.right - bound.left) / 2 + bound.left - bitmap2.getWidth() / 2 + 5;
	                        rf.top = 0;
	                        rf.right = rf.left + bitmap2.getWidth() - 5;
	                        rf.bottom = bound.bottom - 10;
	                        canvas.drawBitmap(bitmap2, null, rf, iconPaint);
	                    } else {
	                        System.out.println("Bitmap not exit");
	                    }
                	} else {
                		textPaint.setAlpha(255);
	                    canvas.drawText(pageTitle, 0, pageTitle.length(), bound.left, bound.bottom + topPadding, textPaint);
                	}
                }
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If the base View consumes the event, for example through a click listener, none of the
        // tab handling below runs.
        if (super.onTouchEvent(ev)) {
            return true;
        }
        // Returning false for a missing pager or empty adapter means this view gets no more events
        // of this gesture; it also keeps cellWidth below from being divided by zero.
        if (viewPager == null || viewPager.getAdapter().getCount() == 0) {
            return false;
        }

        final int action = ev.getAction();

        switch (action & MotionEventCompat.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                lastMotionX = ev.getX();
                break;

            case MotionEvent.ACTION_MOVE: {
                // The active pointer's index is looked up on every move, because indices can
                // change when other pointers go down or up.
                final int activePointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                final float x = MotionEventCompat.getX(ev, activePointerIndex);
                final float deltaX = x - lastMotionX;

                // lastMotionX is not updated until dragging starts, so deltaX builds up from the
                // down position until it passes the slop.
                if (!dragging) {
                    if (Math.abs(deltaX) > touchSlop) {
                        dragging = true;
                    }
                }

                if (dragging) {
                    lastMotionX = x;
                    // fakeDragBy is called only when a fake drag is already running or can start
                    // now.
                    if (viewPager.isFakeDragging() || viewPager.beginFakeDrag()) {
                        viewPager.fakeDragBy(deltaX);
                    }
                }

                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A gesture that never became a drag is a tap. With width 300 and 3 tabs,
                // cellWidth is 100, so x = 250 selects tab 2. A cancelled tap selects nothing.
                if (!dragging) {
                    final int count = viewPager.getAdapter().getCount();
                    final int width = getWidth();
                    final int cellWidth = width / count;
                    final int thisCellPos = (int) ev.getX() / cellWidth;

                    if ((action & MotionEventCompat.ACTION_MASK) != MotionEvent.ACTION_CANCEL) {
                        // Set before setCurrentItem so the scroll that follows leaves the fade
                        // state alone.
                        ignoreScroll = true;
                        viewPager.setCurrentItem(thisCellPos);
                    }

                    break;
                }

                // Reset after a drag; ending the fake drag lets the pager settle on a page.
                dragging = false;
                activePointerId = INVALID_POINTER_ID;
                if (viewPager.isFakeDragging()) {
                    viewPager.endFakeDrag();
                }
                break;

            // A new pointer takes over the drag, and lastMotionX is reset to it so the next move
            // does not jump.
            case MotionEventCompat.ACTION_POINTER_DOWN: {
                final int index = MotionEventCompat.getActionIndex(ev);
                lastMotionX = MotionEventCompat.getX(ev, index);
                activePointerId = MotionEventCompat.getPointerId(ev, index);
                break;
            }
            case MotionEventCompat.ACTION_POINTER_UP:
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                if (pointerId == activePointerId) {
                    // When the active pointer lifts, the other of the first two pointers takes
                    // over, and lastMotionX is read again from it.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
                }
                lastMotionX = MotionEventCompat.getX(ev, MotionEventCompat.findPointerIndex(ev, activePointerId));

                break;
        }

        return true;
    }

    /**
     * Splits the view width into count equal cells and centres each title in its cell. With width
     * 300 and 3 tabs, cells are 100 wide, so a 40 px title at index 1 gets left 50 - 20 + 100 =
     * 130 and right 170. Each bottom is the height minus iconHeight: titles sit at bottom +
     * topPadding, and icons end 10 px above bottom.
     */
    private ArrayList<Rect> measureTitles(Paint paint) {
        ArrayList<Rect> bounds = new ArrayList<Rect>();

        int count = viewPager.getAdapter().getCount();
        int bounds_width = this.getWidth();
        int bounds_height = this.getHeight();

        int cell_width = bounds_width / count;

        for (int i = 0; i < count; i++) {
            Rect bound = measureTitle(i, paint);
            int width = bound.right - bound.left;

            // Set the origin point of the bounds for the text.
            bound.left = (cell_width / 2) - (width / 2) + (i * cell_width);
            bound.right = bound.left + width;
            bound.top = 0;
            bound.bottom = (int) (bounds_height - iconHeight);
            bounds.add(bound);
        }

        return bounds;
    }

    /**
     * Returns a box at the origin, only as wide as the title and as tall as the font's descent
     * minus ascent; measureTitles then moves it into place.
     */
    private Rect measureTitle(int position, Paint paint) {
        Rect bound = new Rect();
        CharSequence pageTitle = getPageTitle(position);

        bound.right = (int) paint.measureText(pageTitle, 0, pageTitle.length());
        bound.bottom = (int) (paint.descent() - paint.ascent());

        return bound;
    }

    /**
     * Binding the same pager again does nothing. For a new pager, the old one loses its listener,
     * and the new one must already have an adapter. The cast throws ClassCastException if that
     * adapter is not an IconAdapter.
     */
    @Override
    public void setViewPager(ViewPager view) {
    	if (viewPager != view) {
    		if (viewPager != null)
    			viewPager.setOnPageChangeListener(null);

    		// Check the new adapter
    		PagerAdapter pagerAdapter = view.getAdapter();
    		if (pagerAdapter == null)
    			throw new IllegalStateException("ViewPager does not have adapter instance.");

    		// Bind this title indicator to the viewpager
    		viewPager = view;
    		// This replaces any listener already on the pager; other code should register through
    		// this view's setOnPageChangeListener, which gets every callback forwarded.
    		this.viewPager.setOnPageChangeListener(this);
    		this.iconAdapter = (IconAdapter) viewPager.getAdapter();
    		invalidate();
    	}
    }

    @Override
    public void bindViewPager(ViewPager view, int initialPosition) {
        // The pager is bound first, because setCurrentItem throws when no pager is bound.
        setViewPager(view);
        setCurrentItem(initialPosition);
    }
    
    @Override
    public void refresh() {
    	invalidate();
    }

    @Override
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // currentPage is set here at once instead of waiting for onPageSelected, so the next frame
        // already shows the new tab.
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    	if (state == ViewPager.SCROLL_STATE_DRAGGING) {
    		
    	} else if (state == ViewPager.SCROLL_STATE_IDLE) {
    		// Going idle resets the scroll state, so the next scroll chooses its direction from
    		// its first offset and taps may update fades again.
    		scrollStarting = true;
    		scrollDirection = 0;
    		ignoreScroll = false;
    		invalidate();
    	}
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    	// While a tap's scroll runs, the external listener is not told of scroll progress either,
    	// because this returns before forwarding.
    	if (ignoreScroll) {
    		return;
    	}
    	
    	// The first non-zero offset sets the direction. Swiping forward from page 2 reports
    	// position 2 with offset 0.05, giving 1. Swiping back reports position 1 with offset 0.95,
    	// giving -1. An offset of 0 is skipped and leaves scrollStarting true.
    	if (scrollStarting) {
    		if (positionOffset == 0) {
    			return;   
    		} else if (positionOffset > 0.5) {
    			scrollDirection = -1;
    		} else {
    			scrollDirection = 1;
    		}
    	}
    	this.positionOffset = positionOffset;
    	
    	// A large jump of the offset means the scroll has wrapped to the other side
    	if (Math.abs(lastPositionOffset - positionOffset) > 0.8 && !scrollStarting) {
    		// For example, going from 0.9 to 0.05 is a change of 0.85, so a direction of 1 becomes
    		// -1.
    		scrollDirection = -scrollDirection;
    	}
    	scrollStarting = false;
    	invalidate();
    	lastPositionOffset = positionOffset;

    	if (pageChangeListener != null) {
    		pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    	}
    }

    @Override
    public void onPageSelected(int position) {
        // Setting the direction to 0 stops the fades. scrollStarting stays false until idle, so
        // later offsets in this scroll do not choose a new direction.
        currentPage = position;
        scrollDirection = 0;
        invalidate();
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * The width is always the spec's size. Without an exact height, the height is text height +
     * iconHeight + textSpacing: with 20, 30 and 10 that is 60. The text height is then added
     * again, giving 80. With an exact height, textBounds keeps the value from the last non-exact
     * pass, or 0 if there was none.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        float h;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            h = MeasureSpec.getSize(heightMeasureSpec);
        } else {
        	textBounds.setEmpty();
            textBounds.bottom = (int) (textPaint.descent() - textPaint.ascent());
            h = textBounds.bottom - textBounds.top + iconHeight + textSpacing;
        }

        setMeasuredDimension(w, (int) h + textBounds.bottom);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // This cast needs a state built by onSaveInstanceState. Only currentPage comes back; the
        // pager is not moved here.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPage = savedState.currentPage;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.currentPage = currentPage;
        return savedState;
    }
    
    /**
     * Holds the base View state plus the selected tab; the page is written after the superclass
     * state and read back in the same order.
     */
    static class SavedState extends BaseSavedState {
        int currentPage;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            currentPage = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPage);
        }

        /**
         * Parcelable looks up this field by name to rebuild a SavedState from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
    
    /**
     * A null adapter title becomes an empty string, so measuring and drawing never get null.
     */
    private CharSequence getPageTitle(int position) {
        final CharSequence title = viewPager.getAdapter().getPageTitle(position);
        return title != null ? title : EMPTY_TITLE;
    }

	public interface PositionCallback {
		void onPosition(int position);
	}
	
	/**
	 *	The position of the label text
	 */
	public enum TextPosition {
		
		/**	position of the text at the bottom */
    	bottom(0),
    	
    	/**	position of the text at the top */
    	top(1),;
    	
    	/**
    	 * Integer code matched against the layout attribute value.
    	 */
    	public final int value;

		TextPosition(int value) {
    		this.value = value;
    	}

    	/**
    	 * Linear search over the constants. A value with no match returns null; the constructor's
    	 * fallback of 1 gives top.
    	 */
    	public static TextPosition fromValue(int value) {
    		for (TextPosition textPosition : TextPosition.values()){
                if (textPosition.value == value) {
               		return textPosition;
                }
            }
            return null;
    	}
    }
    
	/**
	 *	The style of the indicator
	 */
	
	public enum IndicatorStyle {
		
		/**	indicator include icon and text */
    	iconwithtext(0),
    	
    	/**	indicator only include icon*/
    	onlyicon(1),
    	
		/**	indicator only include text*/
    	onlytext(2),;

    	public final int value;

    	IndicatorStyle(int value) {
    		this.value = value;
    	}

    	/**
    	 * Same lookup as TextPosition.fromValue; the constructor's fallback of 0 gives
    	 * iconwithtext, and an unknown code gives null.
    	 */
    	public static IndicatorStyle fromValue(int value) {
    		for (IndicatorStyle indicatorStyle : IndicatorStyle.values()){
                if (indicatorStyle.value == value) {
               		return indicatorStyle;
                }
            }
            return null;
    	}
    }
}
