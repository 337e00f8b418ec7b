package com.ixnezo.utils.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical wheel of text items, the current one in the middle. It scrolls by touch, fling or
 * scroll(), always comes to rest on an item, and tells its listeners when the current item changes
 * and when scrolling starts and stops.
 * <p>
 * Each item is as high as the text plus the extra height given by setItemHeight. With
 * isNeedAdjust(true) the item height is instead worked out from the wheel's own height, so that
 * the visible items fill it.
 */
public class WheelView extends View {

	/** Scrolling duration of setCurrentItem(index, true), in ms */
	private static final int SCROLLING_DURATION = 400;

	/** Left and right padding of the text, in dp */
	private static final int PADDING = 10;

	/** Default number of visible items */
	private static final int DEF_VISIBLE_ITEMS = 5;

	private static final int VALUE_TEXT_COLOR = 0xF0202020;
	private static final int ITEMS_TEXT_COLOR = 0xFF9A9A9A;
	private static final int CENTER_LINE_COLOR = 0xFFD0D0D0;

	/** time between two steps of a scrolling animation, in ms */
	private static final int FRAME_DELAY = 16;

	private static final int MESSAGE_SCROLL = 0;
	private static final int MESSAGE_JUSTIFY = 1;

	private WheelAdapter adapter = null;
	/** the index of the current item; callers read it directly too (as getCurrentItems()) */
	public int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private boolean isCyclic = false;
	private String label;

	/** text size in px */
	private int textSize;
	/** extra height of each item above the text height, in px */
	private int itemOffset;
	/** the item height worked out by isNeedAdjust(true) from the view height; 0 if not used */
	private int adjustedItemHeight = 0;
	private boolean needAdjust = false;

	/** -1 for a plain wheel, 0 for the hours and 1 for the minutes of a time */
	private int timerWheelType = -1;

	private Paint itemsPaint;
	private Paint valuePaint;
	private Paint labelPaint;
	private Paint linePaint;

	private Drawable wheelBackground;
	private Drawable wheelForeground;
	/** fill of the view and of the band of the current item; 0 for none */
	private int wheelBgColor = 0;
	private int centerRectBgColor = 0;
	/** the character the item width is measured in; "0" unless set */
	private String measureChar = "0";
	private Paint centerRectPaint;

	// Scrolling
	private boolean isScrollingPerformed;
	private int scrollingOffset;
	private GestureDetector gestureDetector;
	private Scroller scroller;
	private int lastScrollY;

	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	/** a Handler that gets (what, current item) whenever the current item changes */
	private Handler itemHandler;
	private int itemHandlerWhat;

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	private void initData(Context context) {
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context, new DecelerateInterpolator());

		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				context.getResources().getDisplayMetrics());
		itemOffset = textSize / 2;

		itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemsPaint.setTextAlign(Paint.Align.CENTER);
		itemsPaint.setColor(ITEMS_TEXT_COLOR);
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setColor(VALUE_TEXT_COLOR);
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setTextAlign(Paint.Align.LEFT);
		labelPaint.setColor(VALUE_TEXT_COLOR);
		centerRectPaint = new Paint();
		centerRectPaint.setStyle(Paint.Style.FILL);
		linePaint = new Paint();
		linePaint.setColor(CENTER_LINE_COLOR);
		linePaint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density));
		applyTextSize();
	}

	private void applyTextSize() {
		itemsPaint.setTextSize(textSize);
		valuePaint.setTextSize(textSize);
		labelPaint.setTextSize(textSize * 0.75f);
	}

	// ---------------------------------------------------------------- adapter and items

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Sets the adapter. The current item is kept when the new adapter still has it, else it
	 * moves to the last item.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = getItemsCount();
		if (count > 0 && currentItem >= count) {
			int old = currentItem;
			currentItem = count - 1;
			notifyChangingListeners(old, currentItem);
		}
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	private int getItemsCount() {
		return adapter != null ? adapter.getItemsCount() : 0;
	}

	public int getCurrentItems() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Makes index the current item. Out of range indexes wrap round on a cyclic wheel and are
	 * ignored on other wheels. With animated the wheel scrolls there.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (isCyclic) {
				index %= count;
				if (index < 0) {
					index += count;
				}
			} else {
				return;
			}
		}
		if (index == currentItem) {
			return;
		}
		if (animated) {
			int itemsToScroll = index - currentItem;
			if (isCyclic) {
				// go the short way round
				int other = itemsToScroll > 0 ? itemsToScroll - count : itemsToScroll + count;
				if (Math.abs(other) < Math.abs(itemsToScroll)) {
					itemsToScroll = other;
				}
			}
			scroll(itemsToScroll, SCROLLING_DURATION);
		} else {
			scrollingOffset = 0;
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	/**
	 * Sets the text drawn to the right of the current value (a unit such as "min").
	 */
	public void setLabel(String newLabel) {
		if (!TextUtils.equals(label, newLabel)) {
			label = newLabel;
			requestLayout();
			invalidate();
		}
	}

	/**
	 * Sets the item text size, in px.
	 */
	public void setTextSize(int size) {
		if (size > 0) {
			textSize = size;
			applyTextSize();
			requestLayout();
			invalidate();
		}
	}

	/**
	 * Sets the extra height of an item above its text height, in px.
	 */
	public void setItemHeight(int height) {
		itemOffset = Math.max(0, height);
		requestLayout();
		invalidate();
	}

	/**
	 * With true, the item height follows the wheel's laid-out height so the visible items fill it
	 * (setItemHeight is then not used).
	 */
	public void isNeedAdjust(boolean needAdjust) {
		this.needAdjust = needAdjust;
		adjustedItemHeight = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * Marks the wheel as the hours (0) or minutes (1) part of a time, or as a plain wheel (-1).
	 * A time wheel draws a ":" between the hour and the minute wheel, on the hour wheel's right.
	 */
	public void SetTimerWheel(int type) {
		timerWheelType = type;
		invalidate();
	}

	/**
	 * Sends handler a message (what, arg1 = the new current item) whenever the item changes.
	 */
	public void regsterListener(Handler handler, int what) {
		itemHandler = handler;
		itemHandlerWhat = what;
	}

	public void unRegsterListener() {
		itemHandler = null;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
		if (itemHandler != null) {
			Message msg = itemHandler.obtainMessage(itemHandlerWhat, newValue, oldValue);
			itemHandler.sendMessage(msg);
		}
	}

	protected void notifyScrollingListenersAboutStart() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}

	protected void notifyScrollingListenersAboutEnd() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	// ---------------------------------------------------------------- look

	/**
	 * Sets a drawable (resource id) behind the items.
	 */
	public void setWheelBackground(int resource) {
		wheelBackground = getContext().getResources().getDrawable(resource);
		invalidate();
	}

	/**
	 * Sets a drawable (resource id) drawn over the current item.
	 */
	public void setWheelForeground(int resource) {
		wheelForeground = getContext().getResources().getDrawable(resource);
		invalidate();
	}

	/**
	 * Sets the colour of the current item's text.
	 */
	public void setValueColor(int color) {
		valuePaint.setColor(color);
		invalidate();
	}

	/**
	 * Sets the colour of the other items' text.
	 */
	public void setItemsColor(int color) {
		itemsPaint.setColor(color);
		invalidate();
	}

	/**
	 * Sets the colour of the label.
	 */
	public void setLabelColr(int color) {
		labelPaint.setColor(color);
		invalidate();
	}

	/**
	 * Fills the whole wheel with color.
	 */
	public void setWheelBgColor(int color) {
		wheelBgColor = color;
		invalidate();
	}

	/**
	 * Fills the band of the current item with color.
	 */
	public void setCenterRectBgColor(int color) {
		centerRectBgColor = color;
		centerRectPaint.setColor(color);
		invalidate();
	}

	/**
	 * Sets the character whose width, times the adapter's maximum length, the wheel is made wide
	 * enough for (a wide character for words, the default "0" for numbers).
	 */
	public void setMeasureChar(String measureChar) {
		if (!TextUtils.isEmpty(measureChar)) {
			this.measureChar = measureChar;
			requestLayout();
		}
	}

	/**
	 * Sets the interpolator of the scrolling animation.
	 */
	public void setInterpolator(Interpolator interpolator) {
		scroller.forceFinished(true);
		scroller = new Scroller(getContext(), interpolator);
	}

	// ---------------------------------------------------------------- measuring

	private int getItemHeight() {
		if (needAdjust && adjustedItemHeight > 0) {
			return adjustedItemHeight;
		}
		return Math.max(1, textSize + itemOffset);
	}

	private int getMaxTextWidth() {
		int maxLength = adapter != null ? adapter.getMaximumLength() : 0;
		float width = 0;
		if (adapter != null) {
			// measure the items themselves when there are not too many
			int count = adapter.getItemsCount();
			if (count <= 200) {
				for (int i = 0; i < count; i++) {
					String s = adapter.getItem(i);
					if (s != null) {
						width = Math.max(width, valuePaint.measureText(s));
					}
				}
			}
		}
		width = Math.max(width, maxLength * valuePaint.measureText(measureChar));
		return (int) Math.ceil(width);
	}

	private int getLabelWidth() {
		if (TextUtils.isEmpty(label)) {
			return 0;
		}
		return (int) Math.ceil(labelPaint.measureText(label)) + dp(4);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width = getMaxTextWidth() + getLabelWidth() + 2 * dp(PADDING)
				+ getPaddingLeft() + getPaddingRight();
		width = Math.max(width, getSuggestedMinimumWidth());
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}

		int height = Math.max(textSize + itemOffset, 1) * visibleItems
				+ getPaddingTop() + getPaddingBottom();
		height = Math.max(height, getSuggestedMinimumHeight());
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (needAdjust && visibleItems > 0) {
			int inner = h - getPaddingTop() - getPaddingBottom();
			adjustedItemHeight = inner > 0 ? Math.max(1, inner / visibleItems) : 0;
		}
	}

	// ---------------------------------------------------------------- drawing

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (width == 0 || height == 0) {
			return;
		}
		if (wheelBgColor != 0) {
			canvas.drawColor(wheelBgColor);
		}
		if (wheelBackground != null) {
			wheelBackground.setBounds(0, 0, width, height);
			wheelBackground.draw(canvas);
		}

		int itemHeight = getItemHeight();
		int count = getItemsCount();
		int centerY = getPaddingTop() + (height - getPaddingTop() - getPaddingBottom()) / 2;
		if (centerRectBgColor != 0) {
			canvas.drawRect(0, centerY - itemHeight / 2f, width, centerY + itemHeight / 2f, centerRectPaint);
		}
		int labelWidth = getLabelWidth();
		float centerX = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight() - labelWidth) / 2f;

		if (count > 0) {
			canvas.save();
			canvas.clipRect(0, getPaddingTop(), width, height - getPaddingBottom());
			int half = visibleItems / 2 + 1;
			Paint.FontMetrics fm = itemsPaint.getFontMetrics();
			float baselineShift = -(fm.ascent + fm.descent) / 2;
			for (int i = -half; i <= half; i++) {
				int index = currentItem + i;
				if (isCyclic) {
					index %= count;
					if (index < 0) {
						index += count;
					}
				} else if (index < 0 || index >= count) {
					continue;
				}
				String text = adapter.getItem(index);
				if (text == null) {
					continue;
				}
				float y = centerY + i * itemHeight + scrollingOffset;
				boolean isValue = Math.abs(y - centerY) < itemHeight / 2f;
				Paint p = isValue ? valuePaint : itemsPaint;
				// items fade out towards the edges
				float dist = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (half + 0.5f)));
				int alpha = (int) (255 * (1f - 0.7f * dist));
				p.setAlpha(alpha);
				canvas.drawText(text, centerX, y + baselineShift, p);
			}
			canvas.restore();
			valuePaint.setAlpha(255);
			itemsPaint.setAlpha(255);
		}

		// the selection band
		float top = centerY - itemHeight / 2f;
		float bottom = centerY + itemHeight / 2f;
		canvas.drawLine(0, top, width, top, linePaint);
		canvas.drawLine(0, bottom, width, bottom, linePaint);

		if (labelWidth > 0) {
			Paint.FontMetrics lfm = labelPaint.getFontMetrics();
			float x = centerX + getMaxTextWidth() / 2f + dp(4);
			canvas.drawText(label, x, centerY - (lfm.ascent + lfm.descent) / 2, labelPaint);
		}
		if (timerWheelType == 0) {
			Paint.FontMetrics vfm = valuePaint.getFontMetrics();
			valuePaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(":", width - getPaddingRight(), centerY - (vfm.ascent + vfm.descent) / 2, valuePaint);
			valuePaint.setTextAlign(Paint.Align.CENTER);
		}

		if (wheelForeground != null) {
			wheelForeground.setBounds(0, (int) top, width, (int) bottom);
			wheelForeground.draw(canvas);
		}
	}

	// ---------------------------------------------------------------- scrolling

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (getParent() != null && event.getAction() == MotionEvent.ACTION_DOWN) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			if (isScrollingPerformed) {
				scroller.forceFinished(true);
				clearMessages();
				return true;
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			lastScrollY = 0;
			scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
			setNextMessage(MESSAGE_SCROLL);
			return true;
		}
	};

	/**
	 * Moves the items by delta px (positive: down, towards the earlier items) and makes the item
	 * that passes the middle the current one.
	 */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		int itemHeight = getItemHeight();
		int count = scrollingOffset / itemHeight;
		int pos = currentItem - count;
		int itemsCount = getItemsCount();
		if (itemsCount == 0) {
			scrollingOffset = 0;
			return;
		}
		if (isCyclic) {
			while (pos < 0) {
				pos += itemsCount;
			}
			pos %= itemsCount;
		} else if (isScrollingPerformed) {
			if (pos < 0) {
				count = currentItem;
				pos = 0;
			} else if (pos >= itemsCount) {
				count = currentItem - itemsCount + 1;
				pos = itemsCount - 1;
			}
		} else {
			pos = Math.max(pos, 0);
			pos = Math.min(pos, itemsCount - 1);
		}

		int offset = scrollingOffset;
		if (pos != currentItem) {
			int old = currentItem;
			currentItem = pos;
			notifyChangingListeners(old, currentItem);
		}
		scrollingOffset = offset - count * itemHeight;
		if (!isCyclic) {
			// no pulling past the first or the last item by more than an item
			if (currentItem == 0 && scrollingOffset > itemHeight) {
				scrollingOffset = itemHeight;
			} else if (currentItem == itemsCount - 1 && scrollingOffset < -itemHeight) {
				scrollingOffset = -itemHeight;
			}
		}
		invalidate();
	}

	/**
	 * Scrolls the wheel by itemsToScroll items (negative: back) in time ms; scroll(0, time) only
	 * brings the wheel to rest on its current item.
	 */
	public void scroll(int itemsToScroll, int time) {
		scroller.forceFinished(true);
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, itemsToScroll * getItemHeight() - scrollingOffset, time);
		startScrolling();
		setNextMessage(MESSAGE_SCROLL);
	}

	private final Handler animationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			// the scroller's y grows as the items move up, the drawn offset the other way
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			if (currY == scroller.getFinalY() || atEnd()) {
				scroller.forceFinished(true);
			}
			if (!scroller.isFinished()) {
				animationHandler.sendEmptyMessageDelayed(msg.what, FRAME_DELAY);
			} else if (msg.what == MESSAGE_SCROLL) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	/** A fling of a non-cyclic wheel has been pulled past its first or last item. */
	private boolean atEnd() {
		if (isCyclic) {
			return false;
		}
		int half = getItemHeight() / 2;
		return (currentItem == 0 && scrollingOffset > half)
				|| (currentItem == getItemsCount() - 1 && scrollingOffset < -half);
	}

	private void setNextMessage(int message) {
		clearMessages();
		animationHandler.sendEmptyMessage(message);
	}

	private void clearMessages() {
		animationHandler.removeMessages(MESSAGE_SCROLL);
		animationHandler.removeMessages(MESSAGE_JUSTIFY);
	}

	/**
	 * Brings the wheel to rest on the nearest item.
	 */
	private void justify() {
		if (adapter == null) {
			finishScrolling();
			return;
		}
		lastScrollY = 0;
		int offset = scrollingOffset;
		int itemHeight = getItemHeight();
		boolean ok = offset > 0 ? currentItem > 0 : currentItem < getItemsCount() - 1;
		if ((isCyclic || ok) && Math.abs((float) offset) > itemHeight / 2f) {
			if (offset < 0) {
				offset += itemHeight + 1;
			} else {
				offset -= itemHeight + 1;
			}
		}
		if (Math.abs(offset) > 1) {
			scroller.startScroll(0, 0, 0, offset, SCROLLING_DURATION);
			setNextMessage(MESSAGE_JUSTIFY);
		} else {
			if (scrollingOffset != 0) {
				scrollingOffset = 0;
				invalidate();
			}
			finishScrolling();
		}
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			notifyScrollingListenersAboutStart();
		}
	}

	private void finishScrolling() {
		scrollingOffset = 0;
		if (isScrollingPerformed) {
			notifyScrollingListenersAboutEnd();
			isScrollingPerformed = false;
		}
		invalidate();
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
