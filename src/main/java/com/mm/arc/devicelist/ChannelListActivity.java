package com.mm.arc.devicelist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.arc.R;
import com.mm.arc.base.BaseActivity;
import com.mm.arc.datacenter.Channel;
import com.mm.arc.db.ChannelManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChannelListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Channels of the device, loaded in initData; the adapter and onItemClick both index this list
	 * by row position.
	 */
	private List<Channel> mChannelList = new ArrayList<Channel>();
	private ListView mChannelListView;
	private ArrayList<Integer> mOpenedChannelList = new ArrayList<Integer>(); // 已经打开的通道列表

	private int mDeviceId;
	/**
	 * Request codes that tell onActivityResult whether a picked value belongs to the start label
	 * or the end label.
	 */
	private final static int DATE_START_REQUEST = 10;
	private final static int DATE_END_REQUEST = 11;
	private TextView startDateTime;
	private Calendar startDateAndTime;
	private TextView endDateTime;
	private Calendar endDateAndTime;
	private SimpleDateFormat mSimpleDateFormat;
	
	/**
	 * Int copies of startDateAndTime; the month is zero-based as in Calendar, and 1 is added only
	 * when the result bundle is built.
	 */
	private int mStartYear;
	private int mStartMonth;
	private int mStartDay;
	private int mStartHour;
	private int mStartMinute;
	private int mStartSecond;

	/**
	 * Int copies of endDateAndTime, kept in step by onActivityResult, checkStartTime and the reset
	 * dialogs; checkTime and the result read these rather than the Calendar.
	 */
	private int mEndYear;
	private int mEndMonth;
	private int mEndDay;
	private int mEndHour;
	private int mEndMinute;
	private int mEndSecond;
	
	/**
	 * Set when a picker is launched and cleared in onActivityResult, so a second tap before the
	 * picker returns does not start another one.
	 */
	private boolean hasOpenDate = false;
	private Activity mActivity;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_list_layout);

		// May be null when the extra is absent; onItemClick checks for that before looking through
		// it.
		mOpenedChannelList = getIntent().getIntegerArrayListExtra("openChannels");
		mActivity = this;
		
		initData();
		initUI();
	}

	private void initData() {
		// Requires the launching intent to carry extras; the device id selects which channels are
		// listed.
		mDeviceId = getIntent().getExtras().getInt("mDeviceId");
		mChannelList = ChannelManager.instance().getChannelsByDid(mDeviceId);

		String lastStartTime = getIntent().getExtras().getString("lastStartTime");
		String lastEndTime = getIntent().getExtras().getString("lastEndTime");

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mSimpleDateFormat = format;

		// An empty previous start means there is no earlier range, so the default runs from
		// 00:00:00 today up to the current moment.
		if (lastStartTime.isEmpty()) {
			endDateAndTime = Calendar.getInstance(Locale.CHINA);
			startDateAndTime = Calendar.getInstance(Locale.CHINA);
			startDateAndTime.set(Calendar.HOUR_OF_DAY, 0);
			startDateAndTime.set(Calendar.MINUTE, 0);
			startDateAndTime.set(Calendar.SECOND, 0);
		} else {
			// Both calendars start at the current time, and any parse exception is swallowed. The
			// end is parsed first, so a bad start string leaves the parsed end in place and the
			// start at now.
			endDateAndTime = Calendar.getInstance();
			startDateAndTime = Calendar.getInstance();
			try {
				Date date = format.parse(lastEndTime);
				endDateAndTime.setTime(date);
				date = format.parse(lastStartTime);
				startDateAndTime.setTime(date);
			} catch (Exception e) {
			}			
		}
		
		// Copy the calendar fields into the ints; for the default range this gives start hour 0,
		// minute 0 and second 0, with the month still zero-based.
		mStartYear = startDateAndTime.get(Calendar.YEAR);
		mStartMonth = startDateAndTime.get(Calendar.MONTH);
		mStartDay = startDateAndTime.get(Calendar.DAY_OF_MONTH);
		mStartHour = startDateAndTime.get(Calendar.HOUR_OF_DAY);
		mStartMinute = startDateAndTime.get(Calendar.MINUTE);
		mStartSecond = startDateAndTime.get(Calendar.SECOND);
		
		mEndYear = endDateAndTime.get(Calendar.YEAR);
		mEndMonth = endDateAndTime.get(Calendar.MONTH);
		mEndDay = endDateAndTime.get(Calendar.DATE);
		mEndHour = endDateAndTime.get(Calendar.HOUR_OF_DAY);
		mEndMinute = endDateAndTime.get(Calendar.MINUTE);
		mEndSecond = endDateAndTime.get(Calendar.SECOND);
	}

	/**
	 * Wires the back arrow, the two time labels and the channel list; it must run after initData
	 * because the labels format the calendars built there.
	 */
	private void initUI() {
		TextView title = (TextView) findViewById(R.id.title_center);
		title.setText(R.string.mm_device_channel_list_action);

		ImageView backView = (ImageView) findViewById(R.id.title_left_image);
		backView.setImageResource(R.drawable.equipment_title_back_n);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		startDateTime = (TextView) findViewById(R.id.start_date_picker);
		startDateTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!hasOpenDate) {
					hasOpenDate = true;
					Intent intent = new Intent();
					// The picker is preset from the current start values; DateActivity reads these
					// same keys to fill its date and time pickers.
					intent.putExtra("year", startDateAndTime.get(Calendar.YEAR));
					intent.putExtra("month", startDateAndTime.get(Calendar.MONTH));
					intent.putExtra("day", startDateAndTime.get(Calendar.DAY_OF_MONTH));
					intent.putExtra("hour", startDateAndTime.get(Calendar.HOUR_OF_DAY));
					intent.putExtra("minute", startDateAndTime.get(Calendar.MINUTE));
					intent.putExtra("second", startDateAndTime.get(Calendar.SECOND));
					intent.setClass(ChannelListActivity.this, DateActivity.class);
					startActivityForResult(intent, DATE_START_REQUEST);
				}
			}
		});
		endDateTime = (TextView) findViewById(R.id.end_date_picker);

		endDateTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!hasOpenDate) {
					hasOpenDate = true;
					Intent intent = new Intent();
					intent.putExtra("year", endDateAndTime.get(Calendar.YEAR));
					intent.putExtra("month", endDateAndTime.get(Calendar.MONTH));
					intent.putExtra("day", endDateAndTime.get(Calendar.DAY_OF_MONTH));
					intent.putExtra("hour", endDateAndTime.get(Calendar.HOUR_OF_DAY));
					intent.putExtra("minute", endDateAndTime.get(Calendar.MINUTE));
					intent.putExtra("second", endDateAndTime.get(Calendar.SECOND));
					intent.setClass(ChannelListActivity.this, DateActivity.class);
					startActivityForResult(intent, DATE_END_REQUEST);
				}
			}
		});

		updateStartTimeLable();
		updateEndTimeLable();

		mChannelListView = (ListView) findViewById(R.id.channel_listview);
		mChannelListView.setOnItemClickListener(this);
		mChannelListView.setAdapter(new ChannelAdapter(this, mChannelList));
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cleared on every return, including cancel, so the labels can open a picker again. The
		// end label colour is also reset here, and checkEndTime may paint it red again below.
		hasOpenDate = false;
		endDateTime.setTextColor(getResources().getColor(R.color.start_time));

		if ((requestCode == DATE_END_REQUEST) && (resultCode == Activity.RESULT_OK) && (null != data)) {
			// DateActivity returns its time under startHour and startMinute for both requests, so
			// the end branch reads those keys too. The seconds come from the current end calendar,
			// and checkEndTime returns true on every path, so the picked end is always taken.
			boolean isCheck = checkEndTime(data.getExtras().getInt("year"), data.getExtras().getInt("month"), data
					.getExtras().getInt("day"), data.getExtras().getInt("startHour"), data.getExtras()
					.getInt("startMinute"), endDateAndTime.get(Calendar.SECOND));
			if (isCheck) {
				mEndYear = data.getExtras().getInt("year");
				mEndMonth = data.getExtras().getInt("month");
				mEndDay = data.getExtras().getInt("day");
				mEndHour = data.getExtras().getInt("startHour");
				mEndMinute = data.getExtras().getInt("startMinute");

				endDateAndTime.set(Calendar.YEAR, mEndYear);
				endDateAndTime.set(Calendar.MONTH, mEndMonth);
				endDateAndTime.set(Calendar.DAY_OF_MONTH, mEndDay);
				endDateAndTime.set(Calendar.HOUR_OF_DAY, mEndHour);
				endDateAndTime.set(Calendar.MINUTE, mEndMinute);
				// mEndSecond keeps its earlier value unless checkEndTime changed it, for example
				// to mStartSecond + 59 when the end equals the start.
				endDateAndTime.set(Calendar.SECOND, mEndSecond);

				updateEndTimeLable();
			}
		} else if ((requestCode == DATE_START_REQUEST) && (resultCode == Activity.RESULT_OK) && (null != data)) {
			// checkStartTime may move the end fields and endDateAndTime to keep the range near the
			// start; it also returns true on every path.
			boolean isCheck = checkStartTime(data.getExtras().getInt("year"), data.getExtras().getInt("month"), data
					.getExtras().getInt("day"), data.getExtras().getInt("startHour"), data.getExtras()
					.getInt("startMinute"), startDateAndTime.get(Calendar.SECOND));

			if (isCheck) {
				mStartYear = data.getExtras().getInt("year");
				mStartMonth = data.getExtras().getInt("month");
				mStartDay = data.getExtras().getInt("day");
				mStartHour = data.getExtras().getInt("startHour");
				mStartMinute = data.getExtras().getInt("startMinute");
				mStartSecond = startDateAndTime.get(Calendar.SECOND);

				startDateAndTime.set(Calendar.YEAR, mStartYear);
				startDateAndTime.set(Calendar.MONTH, mStartMonth);
				startDateAndTime.set(Calendar.DAY_OF_MONTH, mStartDay);
				startDateAndTime.set(Calendar.HOUR_OF_DAY, mStartHour);
				startDateAndTime.set(Calendar.MINUTE, mStartMinute);

				// The end label is refreshed as well, because checkStartTime may have moved the
				// end.
				updateEndTimeLable();
				updateStartTimeLable();
			}

		}
	}

	/**
	 * Compares the picked start with the current end in whole seconds and adjusts the end. If the
	 * start lies 0 to 86399 seconds after the end, the end becomes the start minute with second
	 * mStartSecond + 59. If the start is a day or more after the end, or the end is more than a
	 * day after the start, the end becomes the start plus 24 hours. Otherwise the end is left
	 * unchanged.
	 */
	private boolean checkStartTime(int sYear, int sMonth, int sDay, int sHour, int sMinute, int sSecond) {
		Date sd = new Date(sYear, sMonth, sDay, sHour, sMinute, sSecond);
		Long startseconds = sd.getTime()/1000;
		
		Date ed = new Date(mEndYear, mEndMonth, mEndDay, mEndHour, mEndMinute, mEndSecond);
		Long endseconds = ed.getTime()/1000;
		
		// For example, with the end at 10:00:00 and a new start of 10:30:00 on the same day, the
		// difference is 1800, so the end becomes 10:30:59 when mStartSecond is 0.
		if(startseconds - endseconds < 86400 && startseconds - endseconds >= 0){
			mEndYear = sYear;
			mEndMonth = sMonth;
			mEndDay = sDay;
			mEndHour = sHour;
			mEndMinute = sMinute;
			// A seconds value above 59 is accepted by the calendar and rolled into the next
			// minute; for example, mStartSecond 30 gives 89, which is read back below as second 29
			// of the following minute.
			mEndSecond = mStartSecond + 59;
			
			endDateAndTime.set(Calendar.YEAR, mEndYear);
			endDateAndTime.set(Calendar.MONTH, mEndMonth);
			endDateAndTime.set(Calendar.DAY_OF_MONTH, mEndDay);
			endDateAndTime.set(Calendar.HOUR_OF_DAY, mEndHour);
			endDateAndTime.set(Calendar.MINUTE, mEndMinute);
			endDateAndTime.set(Calendar.SECOND, mEndSecond );
			
			// Read the fields back so the ints hold the normalised values rather than the
			// overflowed ones.
			mEndYear = endDateAndTime.get(Calendar.YEAR);
			mEndMonth = endDateAndTime.get(Calendar.MONTH);
			mEndDay = endDateAndTime.get(Calendar.DAY_OF_MONTH);
			mEndHour = endDateAndTime.get(Calendar.HOUR_OF_DAY);
			mEndMinute = endDateAndTime.get(Calendar.MINUTE);
			mEndSecond = endDateAndTime.get(Calendar.SECOND);
			
		}else if(startseconds - endseconds >= 86400 || endseconds - startseconds > 86400){
			mEndYear = sYear;
			mEndMonth = sMonth;
			mEndDay = sDay;
			// Hour values of 24 or more roll into the following day; for example, start hour 10
			// becomes hour 34, which is read back as 10:00 the next day.
			mEndHour = sHour + 24;
			mEndMinute = sMinute;
			mEndSecond = mStartSecond;
			
			endDateAndTime.set(Calendar.YEAR, mEndYear);
			endDateAndTime.set(Calendar.MONTH, mEndMonth);
			endDateAndTime.set(Calendar.DAY_OF_MONTH, mEndDay);
			endDateAndTime.set(Calendar.HOUR_OF_DAY, mEndHour);
			endDateAndTime.set(Calendar.MINUTE, mEndMinute);
			endDateAndTime.set(Calendar.SECOND, mEndSecond );
			
			mEndYear = endDateAndTime.get(Calendar.YEAR);
			mEndMonth = endDateAndTime.get(Calendar.MONTH);
			mEndDay = endDateAndTime.get(Calendar.DAY_OF_MONTH);
			mEndHour = endDateAndTime.get(Calendar.HOUR_OF_DAY);
			mEndMinute = endDateAndTime.get(Calendar.MINUTE);
			mEndSecond = endDateAndTime.get(Calendar.SECOND);
		}
		
		return true;
	}

	/**
	 * Builds the picked end with seconds forced to 0 and compares it with the stored start. An end
	 * before the start, or more than 86400 seconds after it, only paints the end label red. An end
	 * equal to the start sets mEndSecond to mStartSecond + 59. The result is always true, so the
	 * caller takes the value either way.
	 */
	private boolean checkEndTime(int eYear, int eMonth, int eDay, int eHour, int eMinute, int eSecond) {

		Date ed = new Date(eYear, eMonth, eDay, eHour, eMinute, 0);
		Long endseconds = ed.getTime() / 1000;

		Date sd = new Date(mStartYear, mStartMonth, mStartDay, mStartHour, mStartMinute,
				mStartSecond);
		Long startseconds = sd.getTime() / 1000;

		// For example, a start of 08:00:00 and a picked end of 07:00 compare as negative, which
		// gives a red label.
		if (ed.compareTo(sd) < 0) {
			endDateTime.setTextColor(Color.RED);
		}else if (ed.compareTo(sd) == 0) {
			mEndSecond = mStartSecond + 59;
		}else if (ed.compareTo(sd) > 0 && endseconds - startseconds > 86400) {
			endDateTime.setTextColor(Color.RED);
		} 
		return true;
	}
	
	/**
	 * Returns true only when the end is not before the start and at most 86400 seconds after it.
	 * For example, 08:00:00 to 08:00:00 the next day is exactly 86400 and passes, while one second
	 * later fails.
	 */
	private boolean checkTime(int eYear, int eMonth, int eDay, int eHour, int eMinute, int eSecond) {

		Date ed = new Date(eYear, eMonth, eDay, eHour, eMinute, eSecond);
		Long endseconds = ed.getTime() / 1000;

		Date sd = new Date(mStartYear, mStartMonth, mStartDay, mStartHour, mStartMinute,
				mStartSecond);
		Long startseconds = sd.getTime() / 1000;

		if (ed.compareTo(sd) < 0) {
			return false;
		}else if (ed.compareTo(sd) == 0) {
			return true;
		}else if (ed.compareTo(sd) > 0 && endseconds - startseconds > 86400) {
			return false;
		} 
		
		return true;
	}

	/**
	 * Labels are formatted as yyyy-MM-dd HH:mm:ss from the calendar, not from the int fields.
	 */
	private void updateEndTimeLable() {

		endDateTime.setText(mSimpleDateFormat.format(endDateAndTime.getTime()));
	}

	private void updateStartTimeLable() {
		startDateTime.setText(mSimpleDateFormat.format(startDateAndTime.getTime()));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The range is checked first, so an invalid range shows the dialog even when the tapped
		// channel is already open.
		boolean isCheck = checkTime(mEndYear, mEndMonth, mEndDay, mEndHour, mEndMinute, mEndSecond);

		if (!isCheck) {
			// On confirm, the end is reset to the current time and its label colour is restored;
			// no channel is returned, so the user must tap again.
			new AlertDialog.Builder(mActivity)
			.setMessage(R.string.mm_dayu)
			.setPositiveButton(R.string.mm_common_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							endDateTime.setTextColor(getResources().getColor(R.color.start_time));

							endDateAndTime = Calendar.getInstance(Locale.CHINA);
							mEndYear = endDateAndTime.get(Calendar.YEAR);
							mEndMonth = endDateAndTime.get(Calendar.MONTH);
							mEndDay = endDateAndTime.get(Calendar.DAY_OF_MONTH);
							mEndHour = endDateAndTime.get(Calendar.HOUR_OF_DAY);
							mEndMinute = endDateAndTime.get(Calendar.MINUTE);
							mEndSecond = endDateAndTime.get(Calendar.SECOND);

							updateEndTimeLable();
						}
					}).show();
		} else {
			
			// A channel whose id is already among the open ones is refused with a toast, and the
			// activity stays open.
			if(null != mOpenedChannelList && mOpenedChannelList.size() > 0) {
				for (int i = 0; i < mOpenedChannelList.size(); i++) {
					if(mOpenedChannelList.get(i) == (mChannelList.get(position).getId())) {
						Toast.makeText(this, R.string.mm_remote_chn_already_open, Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
			
			Channel channel = mChannelList.get(position);
			Bundle bundle = new Bundle();
			bundle.putInt("channelId", channel.getId());
			bundle.putInt("startYear", mStartYear);
			// Months are stored zero-based, so 1 is added here; for example, Calendar month 0 is
			// sent as 1.
			bundle.putInt("startMonth", mStartMonth + 1);
			bundle.putInt("startDay", mStartDay);
			bundle.putInt("startHour", mStartHour);
			bundle.putInt("startMinute", mStartMinute);
			bundle.putInt("startSecond", mStartSecond);
			bundle.putInt("endYear", mEndYear);
			bundle.putInt("endMonth", mEndMonth + 1);
			bundle.putInt("endDay", mEndDay);
			bundle.putInt("endHour", mEndHour);
			bundle.putInt("endMinute", mEndMinute);
			bundle.putInt("endSecond", mEndSecond);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Shows one row per channel with its name; it holds the same list object as the activity, and
	 * item ids are simply positions.
	 */
	class ChannelAdapter extends BaseAdapter {
		private Context mContext;
		private List<Channel> mChannelList;
		private LayoutInflater mInflater;

		public ChannelAdapter(Context context, List<Channel> chnList) {
			mContext = context;
			mChannelList = chnList;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mChannelList.size();
		}

		@Override
		public Object getItem(int position) {
			return mChannelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			// Rows are inflated once and then reused; the holder stored as the view tag avoids
			// repeating the findViewById lookups on later calls.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.channel_list_item, null);
				mViewHolder = new ViewHolder();
				mViewHolder.mImageView = (ImageView) convertView.findViewById(R.id.channel_image);
				mViewHolder.mTextView = (TextView) convertView.findViewById(R.id.channel_name);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			mViewHolder.mTextView.setText(mChannelList.get(position).getName());

			return convertView;
		}

		class ViewHolder {
			ImageView mImageView;
			TextView mTextView;
		}
	}
	
	/**
	 * Touch-ups that reach the activity itself rerun the range check and show the same reset
	 * dialog; every event is reported as handled.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_UP:
			
			boolean isCheck = checkTime(mEndYear, mEndMonth, mEndDay, mEndHour, mEndMinute, mEndSecond);

			if (!isCheck) {
				new AlertDialog.Builder(mActivity)
				.setMessage(R.string.mm_dayu)
				.setPositiveButton(R.string.mm_common_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								endDateTime.setTextColor(getResources().getColor(R.color.start_time));

								endDateAndTime = Calendar.getInstance(Locale.CHINA);
								mEndYear = endDateAndTime.get(Calendar.YEAR);
								mEndMonth = endDateAndTime.get(Calendar.MONTH);
								mEndDay = endDateAndTime.get(Calendar.DAY_OF_MONTH);
								mEndHour = endDateAndTime.get(Calendar.HOUR_OF_DAY);
								mEndMinute = endDateAndTime.get(Calendar.MINUTE);
								mEndSecond = endDateAndTime.get(Calendar.SECOND);

								updateEndTimeLable();
							}
						}).show();
			} 
			
			break;

		default:
			break;
		}
		
		return true;
	}
}
