// Stand-in for SlideDateTimePicker: shows the platform date picker, within the min and max dates,
// in a support DialogFragment and tells the listener. The time of day is the initial date's.
package com.github.jjobes.slidedatetimepicker;

import java.util.Calendar;
import java.util.Date;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;

public class SlideDateTimePicker {
	private static final String TAG = "SlideDateTimePicker";

	private final FragmentManager fragmentManager;
	private final SlideDateTimeListener listener;
	private final Date initialDate;
	private final Date minDate;
	private final Date maxDate;

	private SlideDateTimePicker(Builder builder) {
		fragmentManager = builder.fragmentManager;
		listener = builder.listener;
		initialDate = builder.initialDate;
		minDate = builder.minDate;
		maxDate = builder.maxDate;
	}

	public void show() {
		Bundle args = new Bundle();
		args.putLong("initial", (initialDate != null ? initialDate : new Date()).getTime());
		if (minDate != null) {
			args.putLong("min", minDate.getTime());
		}
		if (maxDate != null) {
			args.putLong("max", maxDate.getTime());
		}
		PickerFragment fragment = new PickerFragment();
		fragment.setArguments(args);
		fragment.listener = listener;
		fragment.show(fragmentManager, TAG);
	}

	public static class Builder {
		private final FragmentManager fragmentManager;
		private SlideDateTimeListener listener;
		private Date initialDate;
		private Date minDate;
		private Date maxDate;

		public Builder(FragmentManager fragmentManager) {
			this.fragmentManager = fragmentManager;
		}

		public Builder setListener(SlideDateTimeListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder setInitialDate(Date initialDate) {
			this.initialDate = initialDate;
			return this;
		}

		public Builder setMinDate(Date minDate) {
			this.minDate = minDate;
			return this;
		}

		public Builder setMaxDate(Date maxDate) {
			this.maxDate = maxDate;
			return this;
		}

		// The platform date picker has no tab indicator to colour.
		public Builder setIndicatorColor(int indicatorColor) {
			return this;
		}

		public SlideDateTimePicker build() {
			return new SlideDateTimePicker(this);
		}
	}

	// The listener is not saved with the fragment's state, so a fragment restored after its
	// activity was recreated tells no one.
	public static class PickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		SlideDateTimeListener listener;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Calendar initial = Calendar.getInstance();
			initial.setTimeInMillis(getArguments().getLong("initial"));
			DatePickerDialog dialog = new DatePickerDialog(getActivity(), this,
					initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
			if (getArguments().containsKey("min")) {
				dialog.getDatePicker().setMinDate(getArguments().getLong("min"));
			}
			if (getArguments().containsKey("max")) {
				dialog.getDatePicker().setMaxDate(getArguments().getLong("max"));
			}
			return dialog;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
			Calendar picked = Calendar.getInstance();
			picked.setTimeInMillis(getArguments().getLong("initial"));
			picked.set(year, month, dayOfMonth);
			long millis = picked.getTimeInMillis();
			if (getArguments().containsKey("min")) {
				millis = Math.max(millis, getArguments().getLong("min"));
			}
			if (getArguments().containsKey("max")) {
				millis = Math.min(millis, getArguments().getLong("max"));
			}
			if (listener != null) {
				listener.onDateTimeSet(new Date(millis));
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			if (listener != null) {
				listener.onDateTimeCancel();
			}
		}
	}
}
