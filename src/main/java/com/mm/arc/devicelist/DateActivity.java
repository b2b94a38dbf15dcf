/*
 * Runs a two-step date-then-time picker that is started for a result. onCreate presets the date
 * and time pickers from the year, month, day, hour and minute extras. The first confirm stores the
 * date and swaps the date picker for the time layout. The second confirm reads the 24-hour time
 * and returns year, month, day, startHour and startMinute with RESULT_OK, while cancel returns
 * RESULT_CANCELED without extras.
 */
package com.mm.arc.devicelist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.mm.arc.R;
import com.mm.arc.base.BaseActivity;

public class DateActivity extends BaseActivity
{	
	private DatePicker mDatePick;
	private LinearLayout mTimeLayout;
	private TimePicker mTimeStart;
	
	private TimePicker.OnTimeChangedListener mStartTimeListener;
		
	private int mYear, mMonth, mDay;
	private int mStartHour, mStartMinute;
	private static final int TIMESEC = 10;
	private int mEndHour, mEndMinute;
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.date_widgets);
		mDatePick = (DatePicker)findViewById(R.id.datePicker);
		
		// The month is zero-based, matching both Calendar.MONTH from the caller and
		// DatePicker.updateDate.
		int mmYear = getIntent().getExtras().getInt("year");
		int mmMonth = getIntent().getExtras().getInt("month");
		int mmDay = getIntent().getExtras().getInt("day");
		int mmHour = getIntent().getExtras().getInt("hour");
		int mmMinute = getIntent().getExtras().getInt("minute");
		int mmSecond = getIntent().getExtras().getInt("second");
		
		mDatePick.updateDate(mmYear,mmMonth,mmDay);
		
		mTimeLayout = (LinearLayout)findViewById(R.id.time_layout);
		mTimeStart = (TimePicker)findViewById(R.id.timePicker);
		mTimeStart.setCurrentHour(mmHour);
		mTimeStart.setCurrentMinute(mmMinute);
		
		// 24-hour mode makes getCurrentHour return 0 to 23, the same range the caller stores in
		// HOUR_OF_DAY.
		mTimeStart.setIs24HourView(true);
		mTimeStart.setFocusable(true);
		mTimeStart.setFocusableInTouchMode(true);
		
		mStartTimeListener  = new TimePicker.OnTimeChangedListener()
		{
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) 
			{
				int startTimeInMinute = hourOfDay * 60 + minute;
			}
		}; 
		
		try
		{
			Time t = new Time();
			t.setToNow();
			Log.d("DateDebug",t.year + "年" + t.month + "月" + t.monthDay + "日" + t.hour + "小时");
			mTimeStart.setOnTimeChangedListener(mStartTimeListener);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			
		}
		
		Button confirm = (Button)findViewById(R.id.date_ok);
		confirm.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// The date picker's visibility records which step is active: visible means the
				// date is being confirmed, gone means the time is.
				if (mDatePick.getVisibility()==View.VISIBLE)
				{
					mDatePick.setVisibility(View.GONE);
					mTimeLayout.setVisibility(View.VISIBLE);
					int year = mDatePick.getYear();
					int month = mDatePick.getMonth();
					int day = mDatePick.getDayOfMonth();
					// The date is kept in fields because the picker is hidden before the second
					// press reads the time.
					mYear = mDatePick.getYear();
					mMonth = mDatePick.getMonth();
					mDay = mDatePick.getDayOfMonth();
				}
				else
				{
					mTimeStart.clearFocus();
					mTimeStart.invalidate();
					
					// These become the startHour and startMinute extras, whichever label opened
					// the picker.
					mStartHour = mTimeStart.getCurrentHour();
					mStartMinute = mTimeStart.getCurrentMinute();
					int startTimeInSeconds = mStartHour * 60 + mStartMinute;
					int endTimeInSeconds = mEndHour * 60 + mEndMinute;
					
					if (endTimeInSeconds - startTimeInSeconds > TIMESEC)
					{
						endTimeInSeconds = startTimeInSeconds + TIMESEC;
						mEndHour = endTimeInSeconds / 60;
						mEndMinute = endTimeInSeconds % 60;
					}
					
					// The keys match what ChannelListActivity.onActivityResult reads; the time
					// goes under startHour and startMinute even for an end request.
					Intent intent = new Intent();
					intent.putExtra("year",mYear);
					intent.putExtra("month",mMonth);
					intent.putExtra("day",mDay);
					intent.putExtra("startHour",mStartHour);
					intent.putExtra("startMinute",mStartMinute);
					// The caller requires RESULT_OK before it reads the extras.
					DateActivity.this.setResult(RESULT_OK,intent);
					DateActivity.this.finish();
				}
				// Runs after either step and hides any soft keyboard opened while editing the
				// picker fields.
				InputMethodManager im = (InputMethodManager)DateActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(confirm.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		
		Button cancel = (Button)findViewById(R.id.date_cancel);
		cancel.setOnClickListener(new android.view.View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// On RESULT_CANCELED the caller only re-enables its pickers.
				DateActivity.this.setResult(RESULT_CANCELED);
				DateActivity.this.finish();
			}
		});
	}
}
