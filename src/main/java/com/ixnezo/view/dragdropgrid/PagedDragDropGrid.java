package com.ixnezo.view.dragdropgrid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of items side by side, flipped by a sideways swipe. An item held down can be dragged:
 * over another item of its page the two change places (adapter.swapItems), dropped at the left
 * or right edge it goes to the page before or after, and dropped on the delete zone (shown while
 * dragging when the adapter wants it) it is deleted. Each change goes to the adapter first and
 * the grid is then shown from the adapter again.
 */
public class PagedDragDropGrid extends HorizontalScrollView {

	private DragDropGrid grid;
	private PagedDragDropGridAdapter adapter;
	private OnPageChangedListener pageChangedListener;
	private int currentPage = 0;

	public PagedDragDropGrid(Context context) {
		super(context);
		init();
	}

	public PagedDragDropGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PagedDragDropGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		grid = new DragDropGrid(getContext());
		addView(grid, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(PagedDragDropGridAdapter adapter) {
		this.adapter = adapter;
		grid.reload();
	}

	public void setOnPageChangedListener(OnPageChangedListener listener) {
		pageChangedListener = listener;
	}

	public int currentPage() {
		return currentPage;
	}

	/**
	 * Shows page (after a restart, the page that was shown before).
	 */
	public void restoreCurrentPage(final int page) {
		currentPage = Math.max(0, page);
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(currentPage * getWidth(), 0);
			}
		});
	}

	private int pageCount() {
		return adapter != null ? adapter.pageCount() : 0;
	}

	private void scrollToPage(int page) {
		int count = Math.max(1, pageCount());
		page = Math.max(0, Math.min(page, count - 1));
		smoothScrollTo(page * getWidth(), 0);
		if (page != currentPage) {
			currentPage = page;
			if (pageChangedListener != null) {
				pageChangedListener.onPageChanged(this, page);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// the pages are as wide as this view
		post(new Runnable() {
			@Override
			public void run() {
				grid.requestLayout();
				scrollTo(currentPage * getWidth(), 0);
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (grid.isDragging()) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (grid.isDragging()) {
			return false;
		}
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getWidth() > 0) {
			// come to rest on the nearest page
			scrollToPage((getScrollX() + getWidth() / 2) / getWidth());
		}
		return handled;
	}

	@Override
	public void fling(int velocityX) {
		if (getWidth() <= 0) {
			return;
		}
		int page = (getScrollX() + getWidth() / 2) / getWidth();
		if (velocityX > 0) {
			page = Math.max(page, getScrollX() / getWidth() + 1);
		} else if (velocityX < 0) {
			page = Math.min(page, getScrollX() / getWidth());
		}
		scrollToPage(page);
	}

	/**
	 * The pages themselves: all item views, page after page, each page as wide as the scroll
	 * view.
	 */
	private class DragDropGrid extends ViewGroup {

		private static final int EDGE_DP = 24;
		private static final int DELETE_ZONE_DP = 48;

		/** the item views of every page, page by page */
		private final List<List<View>> pages = new ArrayList<List<View>>();
		private View dragged;
		private int draggedPage;
		private int draggedIndex;
		private float lastX;
		private float lastY;
		private int columns = 1;
		private int cellWidth;
		private int cellHeight;
		private final Paint zonePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint zoneTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		DragDropGrid(Context context) {
			super(context);
			setWillNotDraw(false);
			zonePaint.setColor(0xC0E53935);
			zoneTextPaint.setColor(Color.WHITE);
			zoneTextPaint.setTextAlign(Paint.Align.CENTER);
			zoneTextPaint.setTextSize(dp(28));
		}

		boolean isDragging() {
			return dragged != null;
		}

		private int dp(int v) {
			return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
		}

		/** Takes all item views from the adapter again. */
		void reload() {
			removeAllViews();
			pages.clear();
			dragged = null;
			if (adapter != null) {
				for (int p = 0; p < adapter.pageCount(); p++) {
					List<View> views = new ArrayList<View>();
					for (int i = 0; i < adapter.itemCountInPage(p); i++) {
						View v = adapter.view(p, i);
						if (v.getParent() instanceof ViewGroup) {
							((ViewGroup) v.getParent()).removeView(v);
						}
						v.setOnLongClickListener(longClickListener);
						addView(v);
						views.add(v);
					}
					pages.add(views);
				}
			}
			requestLayout();
			invalidate();
		}

		private final OnLongClickListener longClickListener = new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				for (int p = 0; p < pages.size(); p++) {
					int i = pages.get(p).indexOf(v);
					if (i >= 0) {
						dragged = v;
						draggedPage = p;
						draggedIndex = i;
						v.bringToFront();
						v.setAlpha(0.7f);
						v.setScaleX(1.2f);
						v.setScaleY(1.2f);
						getParent().requestDisallowInterceptTouchEvent(true);
						v.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
						invalidate();
						return true;
					}
				}
				return false;
			}
		};

		private int pageWidth() {
			int w = PagedDragDropGrid.this.getWidth();
			return w > 0 ? w : PagedDragDropGrid.this.getMeasuredWidth();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int pageWidth = pageWidth() > 0 ? pageWidth() : MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			int maxW = 1;
			int maxH = 1;
			int maxItems = 0;
			for (List<View> views : pages) {
				maxItems = Math.max(maxItems, views.size());
				for (View v : views) {
					v.measure(MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.AT_MOST),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					maxW = Math.max(maxW, v.getMeasuredWidth());
					maxH = Math.max(maxH, v.getMeasuredHeight());
				}
			}
			int cols = adapter != null ? adapter.columnCount() : PagedDragDropGridAdapter.AUTOMATIC;
			if (cols == PagedDragDropGridAdapter.AUTOMATIC || cols <= 0) {
				cols = Math.max(1, Math.min(Math.max(1, maxItems), pageWidth / maxW));
			}
			columns = cols;
			cellWidth = Math.max(1, pageWidth / columns);
			int rows = adapter != null ? adapter.rowCount() : PagedDragDropGridAdapter.AUTOMATIC;
			if (rows == PagedDragDropGridAdapter.AUTOMATIC || rows <= 0) {
				cellHeight = maxH + dp(8);
			} else {
				cellHeight = height > 0 ? Math.max(maxH, height / rows) : maxH;
			}
			int width = pageWidth * Math.max(1, pages.size());
			setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int pageWidth = pageWidth();
			for (int p = 0; p < pages.size(); p++) {
				List<View> views = pages.get(p);
				for (int i = 0; i < views.size(); i++) {
					View v = views.get(i);
					if (v == dragged) {
						continue;
					}
					int col = i % columns;
					int row = i / columns;
					int left = p * pageWidth + col * cellWidth + (cellWidth - v.getMeasuredWidth()) / 2;
					int top = row * cellHeight + (cellHeight - v.getMeasuredHeight()) / 2;
					v.layout(left, top, left + v.getMeasuredWidth(), top + v.getMeasuredHeight());
				}
			}
			if (dragged != null) {
				placeDragged();
			}
		}

		/** Centres the dragged view on the finger. */
		private void placeDragged() {
			int w = dragged.getMeasuredWidth();
			int h = dragged.getMeasuredHeight();
			int left = (int) lastX - w / 2;
			int top = (int) lastY - h / 2;
			dragged.layout(left, top, left + w, top + h);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			lastX = ev.getX();
			lastY = ev.getY();
			if (dragged == null) {
				return super.dispatchTouchEvent(ev);
			}
			switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_MOVE:
					placeDragged();
					swapUnderFinger();
					invalidate();
					break;
				case MotionEvent.ACTION_UP:
					drop();
					break;
				case MotionEvent.ACTION_CANCEL:
					endDrag();
					break;
				default:
					break;
			}
			return true;
		}

		private boolean inDeleteZone() {
			if (adapter == null || !adapter.showRemoveDropZone()) {
				return false;
			}
			if (adapter.deleteDropZoneLocation() == PagedDragDropGridAdapter.TOP) {
				return lastY < dp(DELETE_ZONE_DP);
			}
			return lastY > getHeight() - dp(DELETE_ZONE_DP);
		}

		/** Lets the dragged item change places with the item of its page under the finger. */
		private void swapUnderFinger() {
			if (inDeleteZone()) {
				return;
			}
			int pageWidth = pageWidth();
			int x = (int) lastX - draggedPage * pageWidth;
			if (x < 0 || x >= pageWidth) {
				return;
			}
			int col = Math.min(columns - 1, x / cellWidth);
			int row = (int) lastY / cellHeight;
			int target = row * columns + col;
			List<View> views = pages.get(draggedPage);
			if (target >= 0 && target < views.size() && target != draggedIndex) {
				adapter.swapItems(draggedPage, draggedIndex, target);
				views.set(draggedIndex, views.get(target));
				views.set(target, dragged);
				draggedIndex = target;
				requestLayout();
			}
		}

		private void drop() {
			int page = draggedPage;
			int index = draggedIndex;
			int pageWidth = pageWidth();
			float xInPage = lastX - page * pageWidth;
			if (inDeleteZone()) {
				adapter.deleteItem(page, index);
				reload();
			} else if (xInPage < dp(EDGE_DP) && page > 0) {
				adapter.moveItemToPreviousPage(page, index);
				reload();
				scrollToPage(page - 1);
			} else if (xInPage > pageWidth - dp(EDGE_DP) && page < pages.size() - 1) {
				adapter.moveItemToNextPage(page, index);
				reload();
				scrollToPage(page + 1);
			} else {
				endDrag();
			}
		}

		private void endDrag() {
			if (dragged != null) {
				dragged.setAlpha(1f);
				dragged.setScaleX(1f);
				dragged.setScaleY(1f);
			}
			dragged = null;
			requestLayout();
			invalidate();
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			if (dragged != null && adapter != null && adapter.showRemoveDropZone()) {
				int zone = dp(DELETE_ZONE_DP);
				int left = PagedDragDropGrid.this.getScrollX();
				int right = left + pageWidth();
				int top = adapter.deleteDropZoneLocation() == PagedDragDropGridAdapter.TOP ? 0 : getHeight() - zone;
				canvas.drawRect(left, top, right, top + zone, zonePaint);
				Paint.FontMetrics fm = zoneTextPaint.getFontMetrics();
				canvas.drawText("\u00D7", (left + right) / 2f, top + zone / 2f - (fm.ascent + fm.descent) / 2, zoneTextPaint);
			}
			super.dispatchDraw(canvas);
		}
	}
}
