/*
 * Wraps a string array as a fixed-size list for DropListAdapter's rows.
 */
package com.cysazo.stly.adapter;

import android.app.Activity;

import java.util.Arrays;

/**
 * 下拉选择列表（省、市、区、职业、收入等）的适配器，行与DropListAdapter相同
 */
public class SpinnerAdapter extends DropListAdapter {

	public SpinnerAdapter(Activity ctx, String[] items) {
		super(ctx, Arrays.asList(items));
	}
}
