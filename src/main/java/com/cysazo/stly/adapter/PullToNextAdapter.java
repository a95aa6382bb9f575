/*
 * Holds the per-page fragments and the FragmentManager that places them, answering count and
 * lookup by position from the list given at construction; it extends no Android adapter class.
 */
package com.cysazo.stly.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * PullToNextLayout的适配器：每个分类一个Fragment，由FragmentManager放入布局
 */
public class PullToNextAdapter {
	private FragmentManager fragmentManager;
	private List<Fragment> fragments;

	public PullToNextAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
		this.fragmentManager = fragmentManager;
		this.fragments = fragments;
	}

	public int getCount() {
		return fragments.size();
	}

	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	public FragmentManager getFragmentManager() {
		return fragmentManager;
	}
}
