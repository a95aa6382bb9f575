/*
 * Shows a date-picker dialog whose title tracks the chosen date and writes that date to a TextView
 * on confirm. dateTime is the shared state: it is set from the initial date when the dialog opens,
 * replaced by onDateChanged on each change, and read by the confirm button, so confirming
 * untouched writes the initial date.
 */
package com.cysazo.stly.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.cysazo.stly.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期选择对话框：把选中的日期以yyyy年MM月dd日写入给定的TextView
 */
public class DateTimePickDialogUtil implements DatePicker.OnDateChangedListener {
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
	private Activity activity;
	private String initDateTime;
	private String dateTime;
	private DatePicker datePicker;
	private AlertDialog ad;

	/**
	 * @param initDateTime 初始日期（yyyy年MM月dd日），为空时取当天
	 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public AlertDialog dateTimePicKDialog(final TextView inputDate) {
		View view = View.inflate(activity, R.layout.data_picker_pop, null);
		datePicker = (DatePicker) view.findViewById(R.id.dp_date_picker);
		Calendar calendar = Calendar.getInstance();
		if (!TextUtils.isEmpty(initDateTime)) {
			try {
				// An unparsable initial date leaves the calendar at today rather than failing.
				calendar.setTime(sdf.parse(initDateTime));
			} catch (ParseException e) {
			}
		}
		// Calendar months and DatePicker months are both zero-based, so the month passes through
		// unchanged; passing this registers onDateChanged.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);
		dateTime = sdf.format(calendar.getTime());
		ad = new AlertDialog.Builder(activity).setTitle(dateTime).setView(view)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						inputDate.setText(dateTime);
					}
				}).setNegativeButton("取消", null).show();
		return ad;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, monthOfYear, dayOfMonth);
		// Formatting with the same pattern as the initial parse keeps the confirm text and the
		// title in one format.
		dateTime = sdf.format(calendar.getTime());
		if (ad != null) {
			ad.setTitle(dateTime);
		}
	}
}
