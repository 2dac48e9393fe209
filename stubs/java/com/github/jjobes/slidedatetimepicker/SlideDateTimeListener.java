// Stand-in for SlideDateTimePicker's SlideDateTimeListener: told the date picked, or that the
// picker was cancelled.
package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

public abstract class SlideDateTimeListener {

	public abstract void onDateTimeSet(Date date);

	public void onDateTimeCancel() {
	}
}
