/*
 * Adds a header whose height grows as the list is pulled down at its top and a footer whose bottom
 * margin grows as it is pulled up at its end; releasing past pullDistance calls onRefresh or
 * starts loading more. onTouchEvent keeps the last raw Y between events and divides finger travel
 * by 1.8. startLoadMore, also reached by clicking the footer, sets loading, and only stopLoadMore
 * or setPullLoadEnable clear it, so a further load waits until one of them is called.
 */
package com.cysazo.stly.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysazo.stly.R;

/**
 * 下拉刷新、上拉加载更多的ListView；头部占列表第0项，所以数据从position 1开始
 */
public class XListView extends ListView {

	private IXListViewListener listener;
	private View headerContent, footerContent;
	private TextView headerHint, footerHint;
	private ProgressBar footerProgress;
	/**
	 * Refresh starts enabled and loading more starts disabled.
	 */
	private boolean pullRefresh = true, pullLoad, loading;
	/**
	 * -1 marks that no gesture is in progress.
	 */
	private float lastY = -1;
	private int pullDistance; // 超过这个距离松手才刷新/加载

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 50dp in pixels; header height and footer margin are compared with it.
		pullDistance = (int) (50 * context.getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		// Takes no data and cannot be selected; it occupies position 0.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pullLoad) {
					startLoadMore();
				}
			}
		});
		addFooterView(footer, null, false);
		// Starts with the footer hidden.
		setPullLoadEnable(false);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		// Changing this also abandons any load in progress and resets the footer.
		loading = false;
		footerProgress.setVisibility(View.GONE);
		footerHint.setText("查看更多");
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footerProgress.setVisibility(View.GONE);
			footerHint.setText("查看更多");
		}
	}

	private void startLoadMore() {
		// Ignores a second request while one is running.
		if (loading) {
			return;
		}
		loading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerHint.setText("");
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		// Clamped so an upward drag cannot make the height negative.
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
	}

	private void setFooterMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
		lp.bottomMargin = Math.max(0, margin);
		footerContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If this gesture's down was not seen here, movement is measured from this event.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Damped travel: a 90px finger move changes the header by 50px.
			float delta = (ev.getRawY() - lastY) / 1.8f;
			lastY = ev.getRawY();
			int headerHeight = headerContent.getLayoutParams().height;
			int footerMargin = ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin;
			// Starts only with the first item showing and a downward move; once the header is open
			// it follows moves either way. The hint uses the height from before this move.
			if (pullRefresh && getFirstVisiblePosition() == 0 && (headerHeight > 0 || delta > 0)) {
				// 顶部下拉：头部跟着手指变高
				setHeaderHeight(headerHeight + (int) delta);
				headerHint.setText(headerHeight > pullDistance ? "松开刷新数据" : "下拉刷新");
				// Keeps the list at its top while the header grows; returning early stops ListView
				// from scrolling as well.
				setSelection(0);
				return true;
			} else if (pullLoad && !loading && getLastVisiblePosition() == getCount() - 1
					&& (footerMargin > 0 || delta < 0)) {
				// 底部上拉：底部留白跟着手指变高
				setFooterMargin(footerMargin - (int) delta);
				footerHint.setText(footerMargin > pullDistance ? "松开载入更多" : "查看更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			// Read before the header collapses below; refresh has no busy flag, so every release
			// past the threshold calls onRefresh.
			if (headerContent.getLayoutParams().height > pullDistance && listener != null) {
				listener.onRefresh();
			}
			setHeaderHeight(0);
			// The margin can only have grown while loading more was enabled and idle.
			if (((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin > pullDistance) {
				startLoadMore();
			} else if (!loading) {
				footerHint.setText("查看更多");
			}
			setFooterMargin(0);
			break;
		}
		// ListView still handles every event except a header pull's moves.
		return super.onTouchEvent(ev);
	}

	/**
	 * 刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
