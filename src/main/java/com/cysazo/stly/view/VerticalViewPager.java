/*
 * Lays out each child as a full-height page stacked vertically and pages by scrolling this view,
 * so page i is showing when scrollY is i times the height. dispatchTouchEvent feeds the velocity
 * tracker, then onInterceptTouchEvent and onTouchEvent share downX, downY, lastY and dragging,
 * with checkStartDrag deciding when a vertical drag begins. On release, scrollToPage starts the
 * Scroller and computeScroll drives it frame by frame. Offsets, the selected page and state
 * changes go to the listener.
 */
package com.cysazo.stly.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 上下翻页的ViewPager：适配器的每一页都是一个子View，第i页就是getChildAt(i)
 */
public class VerticalViewPager extends ViewGroup {

	private static final int SCROLL_STATE_IDLE = 0;
	private static final int SCROLL_STATE_DRAGGING = 1;
	private static final int SCROLL_STATE_SETTLING = 2;

	private PagerAdapter adapter;
	/**
	 * Keeps the objects returned by instantiateItem so destroyItem gets the same objects back when
	 * the adapter is replaced.
	 */
	private List<Object> items = new ArrayList<Object>();
	private OnPageChangeListener listener;
	private Scroller scroller;
	private VelocityTracker tracker;
	private int touchSlop, minFling;
	private int curItem, scrollState;
	private float downX, downY, lastY;
	private boolean dragging;

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFling = config.getScaledMinimumFlingVelocity();
	}

	public void setAdapter(PagerAdapter adapter) {
		// The old adapter's items are destroyed inside its own update bracket before the new
		// adapter is used.
		if (this.adapter != null) {
			this.adapter.startUpdate(this);
			for (int i = 0; i < items.size(); i++) {
				this.adapter.destroyItem(this, i, items.get(i));
			}
			this.adapter.finishUpdate(this);
		}
		items.clear();
		this.adapter = adapter;
		adapter.startUpdate(this);
		// Every page is instantiated up front, none lazily.
		for (int i = 0; i < adapter.getCount(); i++) {
			items.add(adapter.instantiateItem(this, i));
		}
		adapter.finishUpdate(this);
		// Drops any running animation and returns to the first page.
		scroller.forceFinished(true);
		curItem = 0;
		scrollTo(0, 0);
		requestLayout();
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A minimum of 0 means the size comes straight from the spec for AT_MOST and EXACTLY.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			// With a height of 800, child 2 spans 1600 to 2400.
			getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
		}
		// After a resize, re-aligns to the current page unless an animation is still moving the
		// view.
		if (changed && scroller.isFinished()) {
			scrollTo(0, curItem * height);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Cleared on each down so the velocity only reflects the current gesture.
		if (tracker == null) {
			tracker = VelocityTracker.obtain();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			tracker.clear();
		}
		tracker.addMovement(ev);
		// Every event is recorded, including those a child consumes, so the velocity is known even
		// when the drag is intercepted mid-gesture.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = lastY = ev.getY();
			// A touch during settling stops the animation and catches the page at once.
			dragging = !scroller.isFinished();
			if (dragging) {
				scroller.abortAnimation();
				setScrollState(SCROLL_STATE_DRAGGING);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no pages the gesture is declined.
		if (adapter == null || getChildCount() == 0) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				checkStartDrag(ev);
			}
			if (dragging) {
				// 跟着手指滚动，不超出第一页和最后一页
				int maxY = (getChildCount() - 1) * getHeight();
				// A finger moving up lowers getY and raises scrollY; the result is clamped between
				// the first and last page.
				int y = (int) (getScrollY() + lastY - ev.getY());
				scrollTo(0, Math.max(0, Math.min(maxY, y)));
				lastY = ev.getY();
				pageScrolled();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				tracker.computeCurrentVelocity(1000);
				float velocity = tracker.getYVelocity();
				// Starts from the page whose top is showing; with height 800 and scrollY 1300,
				// that is page 1, offset 500.
				int page = getScrollY() / getHeight();
				// A negative velocity is an upward fling, which goes to the next page whatever the
				// offset.
				if (velocity < -minFling) {
					page++; // 快速上滑：下一页
				} else if (velocity <= minFling && getScrollY() % getHeight() > getHeight() / 2) {
					page++;
				}
				// Only the upper end needs clamping, since scrollY is never below zero while
				// dragging.
				scrollToPage(Math.min(page, getChildCount() - 1));
			}
			dragging = false;
			return true;
		}
		return true;
	}

	private void checkStartDrag(MotionEvent ev) {
		float dy = Math.abs(ev.getY() - downY);
		// The move must pass the touch slop and be more vertical than horizontal.
		if (dy > touchSlop && dy > Math.abs(ev.getX() - downX)) {
			dragging = true;
			lastY = ev.getY();
			// Parents stop intercepting for the rest of the gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
			setScrollState(SCROLL_STATE_DRAGGING);
		}
	}

	private void scrollToPage(int page) {
		int dy = page * getHeight() - getScrollY();
		// The duration in ms equals the distance in pixels, capped at 400; a 250px move takes
		// 250ms.
		scroller.startScroll(0, getScrollY(), 0, dy, Math.min(Math.abs(dy), 400));
		setScrollState(SCROLL_STATE_SETTLING);
		// The new page is reported as soon as it is chosen, before the animation ends.
		if (page != curItem) {
			curItem = page;
			if (listener != null) {
				listener.onPageSelected(page);
			}
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			pageScrolled();
			// Keeps frames coming until the Scroller finishes.
			postInvalidate();
		} else if (scrollState == SCROLL_STATE_SETTLING) {
			setScrollState(SCROLL_STATE_IDLE);
		}
	}

	private void pageScrolled() {
		int height = getHeight();
		if (listener != null && height > 0) {
			// Reports the page at the top and how far into it; scrollY 1300 with height 800 gives
			// 1, 0.625, 500.
			int offsetPixels = getScrollY() % height;
			listener.onPageScrolled(getScrollY() / height, (float) offsetPixels / height, offsetPixels);
		}
	}

	private void setScrollState(int state) {
		// Only real changes are reported.
		if (scrollState != state) {
			scrollState = state;
			if (listener != null) {
				listener.onPageScrollStateChanged(state);
			}
		}
	}

	/**
	 * 翻页的回调，与ViewPager.OnPageChangeListener相同
	 */
	public interface OnPageChangeListener {
		void onPageScrolled(int position, float offset, int offsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}
}
