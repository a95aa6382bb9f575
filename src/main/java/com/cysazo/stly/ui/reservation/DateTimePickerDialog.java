/*
 * Dialog with three NumberPickers for a visit time: a day among the seven starting from the given
 * time, an hour and a minute. The day labels are built once at construction. On the positive
 * button, onClick rebuilds the moment from startDay plus the picked values and passes its
 * milliseconds to the listener set through setOnDateTimeSetListener.
 */
package com.cysazo.stly.ui.reservation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.NumberPicker;

import com.cysazo.stly.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 到店时间选择对话框：日期（自初始时间起一周内）、小时、分钟，确定后回调所选时间的毫秒值
 */
public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
	private static final int DAYS = 7;
	private Calendar startDay = Calendar.getInstance();
	private NumberPicker npDate, npHour, npMinute;
	private OnDateTimeSetListener onDateTimeSetListener;

	public DateTimePickerDialog(Context context, long date) {
		super(context);
		startDay.setTimeInMillis(date);
		View view = View.inflate(context, R.layout.datedialog, null);
		npDate = (NumberPicker) view.findViewById(R.id.np_date);
		npHour = (NumberPicker) view.findViewById(R.id.np_hour);
		npMinute = (NumberPicker) view.findViewById(R.id.np_minute);

		// Labels show month, day and weekday for startDay and the six days after it; the picker
		// value 0 to 6 is the day offset.
		String[] days = new String[DAYS];
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 EEEE", Locale.CHINA);
		Calendar day = (Calendar) startDay.clone();
		for (int i = 0; i < DAYS; i++) {
			days[i] = sdf.format(day.getTime());
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		npDate.setMinValue(0);
		npDate.setMaxValue(DAYS - 1);
		npDate.setDisplayedValues(days);
		npHour.setMinValue(0);
		npHour.setMaxValue(23);
		// Hour and minute start at the initial time's values, while the date starts at index 0.
		npHour.setValue(startDay.get(Calendar.HOUR_OF_DAY));
		npMinute.setMinValue(0);
		npMinute.setMaxValue(59);
		npMinute.setValue(startDay.get(Calendar.MINUTE));

		setTitle("选择到店时间");
		setView(view);
		setButton(BUTTON_POSITIVE, "确定", this);
		setButton(BUTTON_NEGATIVE, "取消", this);
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener onDateTimeSetListener) {
		this.onDateTimeSetListener = onDateTimeSetListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancel or a missing listener does nothing here; AlertDialog still dismisses itself on
		// either button.
		if (which != BUTTON_POSITIVE || onDateTimeSetListener == null) {
			return;
		}
		// Example: startDay Monday 10:30 with picks 2, 14 and 5 gives Wednesday 14:05:00.000.
		// Adding DAY_OF_MONTH rolls over month ends, and zeroing seconds and milliseconds puts the
		// result on a whole minute.
		Calendar time = (Calendar) startDay.clone();
		time.add(Calendar.DAY_OF_MONTH, npDate.getValue());
		time.set(Calendar.HOUR_OF_DAY, npHour.getValue());
		time.set(Calendar.MINUTE, npMinute.getValue());
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		onDateTimeSetListener.OnDateTimeSet(this, time.getTimeInMillis());
	}

	public interface OnDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, long date);
	}
}
