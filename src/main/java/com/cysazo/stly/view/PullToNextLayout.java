/*
 * Shows one fragment at a time from an adapter inside a vertical ScrollView, and turns a drag past
 * the top or bottom into a switch to the previous or next fragment. setAdapter shows the starting
 * item. The intercept and touch handlers share downY and pulling, so whichever sees the gesture
 * first decides when a pull begins. While pulling, the scroll view moves by half the finger
 * distance and a prompt is pinned to the matching edge. Releasing beyond pullDistance swaps
 * fragments through showItem and then notifies the listener.
 */
package com.cysazo.stly.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cysazo.stly.R;
import com.cysazo.stly.adapter.PullToNextAdapter;

/**
 * 分类翻页：当前分类的Fragment放在可滚动的内容里，滚到顶部再下拉翻到上一个分类，滚到底部再上拉翻到下一个
 */
public class PullToNextLayout extends FrameLayout {

	private PullToNextAdapter adapter;
	private OnItemSelectListener listener;
	private ScrollView scrollView;
	private FrameLayout content; // Fragment的容器
	private TextView prompt;
	/**
	 * -1 means nothing is shown yet, so showItem has no fragment to detach.
	 */
	private int position = -1;
	private int touchSlop, pullDistance;
	private float downY;
	private boolean pulling;

	public PullToNextLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60dp in pixels, compared against half the finger travel; at density 2 that is 120px, so
		// the finger must move more than 240px.
		pullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		scrollView = new ScrollView(context);
		content = new FrameLayout(context);
		// FragmentTransaction.add takes a container id, so the container needs one.
		content.setId(View.generateViewId());
		scrollView.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Added after the scroll view so it is drawn on top of it.
		prompt = (TextView) LayoutInflater.from(context).inflate(R.layout.pull_to_next_prompt_view, this, false);
		prompt.setVisibility(View.GONE);
		addView(prompt);
	}

	public void setAdapter(PullToNextAdapter adapter, int startPosition) {
		this.adapter = adapter;
		// Back to -1 so showItem treats the start item as the first and detaches nothing.
		position = -1;
		showItem(startPosition);
	}

	public void setOnItemSelectListener(OnItemSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * 换下当前分类的Fragment，显示position处的Fragment（已显示过的重新attach）
	 */
	private void showItem(int newPosition) {
		// Out-of-range indices are ignored, as is any call before an adapter is set.
		if (adapter == null || newPosition < 0 || newPosition >= adapter.getCount()) {
			return;
		}
		FragmentManager manager = adapter.getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		if (position >= 0) {
			transaction.detach(adapter.getItem(position));
		}
		Fragment fragment = adapter.getItem(newPosition);
		// A fragment shown earlier was detached when it was left, so it is attached again; a
		// fragment not yet detached is added to the container.
		if (fragment.isDetached()) {
			transaction.attach(fragment);
		} else {
			transaction.add(content.getId(), fragment);
		}
		transaction.commit();
		// Runs the swap now instead of later, so the new fragment is in place before the scroll
		// reset and the listener call that follow.
		manager.executePendingTransactions();
		position = newPosition;
		scrollView.scrollTo(0, 0);
	}

	/**
	 * 是否可以从当前位置拉向相邻分类：dy>0下拉（上一个），dy<0上拉（下一个）
	 */
	private boolean canPull(float dy) {
		if (adapter == null) {
			return false;
		}
		// A downward move beyond touch slop counts only if there is a previous item and the
		// ScrollView can no longer scroll up; an upward move needs a next item and the bottom
		// already reached.
		if (dy > touchSlop) {
			return position > 0 && !scrollView.canScrollVertically(-1);
		}
		return dy < -touchSlop && position < adapter.getCount() - 1 && !scrollView.canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once pulling turns true, the rest of the gesture is taken from the children and goes to
		// onTouchEvent.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulling = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !pulling) {
			pulling = canPull(ev.getY() - downY);
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Computed before the switch; on ACTION_DOWN it uses the old downY and is not used.
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			// Claims the gesture when no child consumed the down, so the moves still arrive here.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!pulling) {
				pulling = canPull(dy);
			}
			if (pulling) {
				// The content follows at half the finger speed: a 300px drag moves it 150px, which
				// is past a 120px pullDistance, so the prompt asks to release.
				scrollView.setTranslationY(dy / 2);
				boolean ready = Math.abs(dy / 2) > pullDistance;
				LayoutParams lp = (LayoutParams) prompt.getLayoutParams();
				lp.gravity = dy > 0 ? Gravity.TOP : Gravity.BOTTOM;
				prompt.setLayoutParams(lp);
				if (dy > 0) {
					prompt.setText(ready ? "松开查看上一个分类" : "下拉查看上一个分类");
				} else {
					prompt.setText(ready ? "松开查看下一个分类" : "上拉查看下一个分类");
				}
				prompt.setVisibility(View.VISIBLE);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a real release commits; ACTION_CANCEL just resets the view.
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulling && Math.abs(dy / 2) > pullDistance) {
				// A downward pull goes to the previous item and an upward pull to the next.
				int next = dy > 0 ? position - 1 : position + 1;
				showItem(next);
				if (listener != null) {
					listener.onSelectItem(next, adapter.getItem(next).getView());
				}
			}
			// Whether or not the item changed, the offset and prompt are cleared for the next
			// gesture.
			pulling = false;
			scrollView.setTranslationY(0);
			prompt.setVisibility(View.GONE);
			return true;
		}
		return true;
	}
}
