/*
 * Shows one alarm message: its title, its time and a sentence naming the device, above a
 * single-cell play window that plays back the recording around the alarm. onCreateView builds the
 * AlarmMsgVideoManager and reads the PushItem from the hosting AlarmMsgDetailActivity before
 * building the UI, because window setup registers that manager as the window's listeners. When the
 * manager reports a tap, playAlarmMsg asks it to open the recorded span around the alarm time.
 * Player results arrive in onPlayerResult and are posted as 102/103 messages to mHandler, which
 * reports success or failure to the manager. onStop stops or closes the window, and onDestroy
 * releases the manager.
 */
package com.mm.arc.alarmlist.video;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.company.NetSDK.NET_TIME;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.arc.R;
import com.mm.arc.alarmlist.AlarmMsgDetailActivity;
import com.mm.arc.base.BaseActivity;
import com.mm.arc.base.BaseFragment;
import com.mm.arc.datacenter.Channel;
import com.mm.arc.datacenter.Device;
import com.mm.arc.datacenter.PushItem;
import com.mm.arc.db.ChannelManager;
import com.mm.arc.db.DeviceManager;
import com.mm.arc.device.playcontrol.PlayWindowControl;
import com.mm.arc.utility.ErrorHelper;
import com.mm.arc.utility.TimeUtils;
import com.mm.arc.utility.UIUtility;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

import java.util.Calendar;

public class AlarmMsgVideoFragment extends BaseFragment implements AlarmMsgVideoCallback 
{
	/**
	 * One window in total and one shown, so index 0 is the only cell; playAlarmMsg and
	 * onDisConnect address window 0 directly.
	 */
	private static final int MAXWINCOUNT = 1;
	private static final int DEFAULTWINCOUNT = 1;
	public static final int TOOLBAR_EPTZ_INDEX = 0;
	
	String mMsgTitle;
	String mMsgTime;
	String mMsgContent;
	/**
	 * The alarm being shown, read from the hosting activity in initData.
	 */
	PushItem item;
	private PlayWindow mPlayWindow;
	private AlarmMsgVideoManager mAlarmMsgVideoManager;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mActivity = (BaseActivity) getActivity();
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRootView = inflater.inflate(R.layout.alarmmsgdetail_video_fragment, null, false);
		initData();
		initUI();
		return mRootView;
	}

	/**
	 * The host must be an AlarmMsgDetailActivity or the cast throws ClassCastException. Runs
	 * before initUI so the texts and the manager exist when the views are filled.
	 */
	public void initData()
	{
		mAlarmMsgVideoManager = new AlarmMsgVideoManager();
		mAlarmMsgVideoManager.setCallBack(this);
		item = ((AlarmMsgDetailActivity) mActivity).getPushItem();
		mMsgTitle = item.getItemTitle(getActivity());
		mMsgTime = item.getFormatTime();
		mMsgContent = getString(R.string.mm_device) + " " + item.getItemContent(getActivity()) + " " + getString(R.string.mm_generate_alarm);


	}

	public void initUI()
	{
		TextView msgTitle = (TextView) mRootView.findViewById(R.id.msg_title);
		TextView msgTime = (TextView) mRootView.findViewById(R.id.msg_time);
		msgTitle.setText(mMsgTitle);
		msgTime.setText(mMsgTime);
		TextView contentText = new TextView(getActivity());
		contentText.setText(mMsgContent);
		contentText.setTextColor(Color.BLACK);
		contentText.setLineSpacing(3, 1.5f);
		contentText.setTextSize(16);
		LinearLayout mainLayout = (LinearLayout) mRootView.findViewById(R.id.main_layout);
		// Inserted as the third child of main_layout, so that layout must already hold at least
		// two children.
		mainLayout.addView(contentText, 2);
		msgTitle.setTextColor(getResources().getColor(R.color.alarmmsg_text));
		initWindowComponent();

	}

	public void initWindowComponent()
	{
		mPlayWindow = (PlayWindow) mRootView.findViewById(R.id.playwindow);

		int width = UIUtility.getScreenWidth(getActivity());
		// Height is 0.6 of the screen width; e.g. 1080 px wide gives 1080 * 1.8 / 3 = 648 px.
		int height = (int) (width * 1.8 / 3);

		// MATCH_PARENT: the window spans the full width.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		mPlayWindow.setLayoutParams(param);
		mPlayWindow.setToolbarImageVisible(TOOLBAR_EPTZ_INDEX, 1, 8);

		// The manager is registered as both window listener and player listener, then given the
		// window through setPlayWindow, so events and commands pass through the same object.
		mPlayWindow.setWindowListener(mAlarmMsgVideoManager);
		mPlayWindow.setPlayerEventListener(mAlarmMsgVideoManager);

		mPlayWindow.init( MAXWINCOUNT, DEFAULTWINCOUNT, TOOLBAR_EPTZ_INDEX);

		mAlarmMsgVideoManager.setPlayWindow(mPlayWindow);

	}

	/**
	 * Shows the progress state on the selected window. It then asks the manager to play the
	 * alarm's channel on its device in window 0, from 10 seconds before to 15 seconds after the
	 * alarm time, a 25-second span.
	 */
	private void playAlarmMsg() 
	{
		mAlarmMsgVideoManager.setIconMode(PlayWindowControl.WIN_STATES.PROGRESS, mPlayWindow.getSelectedWindowIndex(), null);

		String deviceUid = item.getUid();
		int channelId = item.getChannelId();
		Calendar date1 = TimeUtils.addDateCalendar(item.getTime(), Calendar.SECOND, -10);
		Calendar date2 = TimeUtils.addDateCalendar(item.getTime(), Calendar.SECOND, 15);
		int sYear = date1.get(Calendar.YEAR);
		// Calendar months count from 0, so 1 is added for NET_TIME; January gives 0 + 1 = 1.
		int sMonth = date1.get(Calendar.MONTH) + 1;
		int sDay = date1.get(Calendar.DAY_OF_MONTH);
		int sHour = date1.get(Calendar.HOUR_OF_DAY);
		int sMinute = date1.get(Calendar.MINUTE);
		int sSecond = date1.get(Calendar.SECOND);
		int eYear = date2.get(Calendar.YEAR);
		int eMonth = date2.get(Calendar.MONTH) + 1;
		int eDay = date2.get(Calendar.DAY_OF_MONTH);
		int eHour = date2.get(Calendar.HOUR_OF_DAY);
		int eMinute = date2.get(Calendar.MINUTE);
		int eSecond = date2.get(Calendar.SECOND);
		NET_TIME startTime = TimeUtils.toNetTime(sYear, sMonth, sDay, sHour, sMinute, sSecond);
		NET_TIME endTime = TimeUtils.toNetTime(eYear, eMonth, eDay, eHour, eMinute, eSecond);
		mAlarmMsgVideoManager.addChannel(0, channelId, startTime, endTime, deviceUid);
	}

	@Override
	public int getFragmentIndex()
	{
		return 1;
	}

	@Override
	public void onStreamStartRequest(int winIndex)
	{
	}


	@Override
	public void onOpenChannelList(int winIndex)
	{

	}

	/**
	 * A refresh replays the window asynchronously.
	 */
	@Override
	public void onReflash(int winIndex)
	{
		mPlayWindow.playAsync(winIndex);
	}

	@Override
	public void onPageChange(int newPage, int oldPage, int position)
	{
	}

	@Override
	public void onPlayStatusChanged(int winIndex, int status)
	{
		
	}

	@Override
	public void onError(int winIndex, Bundle param)
	{

	}

	/**
	 * The check and the stop run on the UI thread. The window stops only when its camera's
	 * deviceID equals the disconnected loginID. Its label reads disconnected - device - channel,
	 * and the channel part is left out when the channel is not found.
	 */
	@Override
	public void onDisConnect(final String sip, final int port,final int loginID)
	{
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run()
			{
				DirectBaseCamera camera = mPlayWindow.getCamera(0);
				if(null != camera)
				{
					Device device = DeviceManager.instance().getDeviceByID(loginID);
					if(null != device && String.valueOf(loginID).equals(camera.loginParam.deviceID))
					{
						Channel channel = ChannelManager.instance().getChannelByDIDAndNum(loginID, camera.channel);
						String devName = mActivity.getString(R.string.mm_dev_state_disconnected) + " - " + device.getDeviceName() + (null != channel ? " - " + channel.getName() : "");
						mAlarmMsgVideoManager.stopWindow(0, devName);
					}
				}
			}
		});
		
	}

	/**
	 * A failed record search closes the window and shows the error text that ErrorHelper gives for
	 * the code.
	 */
	@Override
    public void onQueryReordFaild(int winIndex, int nError) 
    {
		mAlarmMsgVideoManager.closeWindow(winIndex, ErrorHelper.getError(nError, mActivity));
    }

	@Override
	public void onClickForPlaying(int winIndex)
	{
		playAlarmMsg();
	}

	/**
	 * Posted to mHandler so the steps run on its looper thread, in order: stop the stream, stop
	 * the toolbar button flashing, then return the icon to normal.
	 */
	@Override
	public void onPlayFinished(final int winIndex)
	{
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mPlayWindow.stopAsync(winIndex);
				mPlayWindow.stopToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal);
				mAlarmMsgVideoManager.setIconMode(PlayWindowControl.WIN_STATES.NORMAL, winIndex, null);
				
			}
		});
	}


	/**
	 * Detaches the window listener first, so no window events reach the manager while it closes
	 * all windows and uninitialises.
	 */
	@Override
	public void onDestroy()
	{
		if(mPlayWindow != null)
		{
			mPlayWindow.setWindowListener(null);
		}
		
		mAlarmMsgVideoManager.closeAll();
		mAlarmMsgVideoManager.unInit();

		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * While a record query is pending, the window is closed with an empty message; otherwise the
	 * flashing toolbar button is stopped and the window is stopped.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		int winIndex = mPlayWindow.getWinIndex(0);
		if(mAlarmMsgVideoManager.isQueryRecord(winIndex))
		{
			mAlarmMsgVideoManager.closeWindow(winIndex, "");
		}
		else
		{
			mPlayWindow.stopToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal);
			mAlarmMsgVideoManager.stopWindow(winIndex);
		}
	}

	/**
	 * Turns a player result into a 102 or 103 message. No camera means failure, with the error for
	 * nParam1. nParam1 == 1 with nParam2 == 0 means success, labelled device-channel. nParam1 == 1
	 * with any other nParam2 posts nothing. Other nParam1 values fail with the error plus the
	 * label. An unknown device or channel fails with the channel-not-exist text.
	 */
	@Override
	public void onPlayerResult(final int winIndex, final int nParam1, final int nParam2) 
	{
		DirectPBCamera camera = (DirectPBCamera) mPlayWindow.getCamera(winIndex);
		if(null == camera)
		{
			postHandle(winIndex ,ErrorHelper.getError(nParam1, mActivity), 103);
		}
		else
		{
			// deviceID is parsed as an integer, so a non-numeric id throws NumberFormatException
			// here.
			int devId = Integer.valueOf(camera.loginParam.deviceID);
			int channel = camera.channel;
			Channel chnInfo = ChannelManager.instance().getChannelByDIDAndNum(devId, channel);
			Device device = DeviceManager.instance().getDeviceByID(devId);
			if(null != chnInfo && null!= device)
			{
				String devName = device.getDeviceName();
				String chnName = chnInfo.getName();
				String textName = devName + "-" + chnName;
				
				if(nParam1 == 1)
				{
					if(nParam2 == 0)//play success
					{
						postHandle(winIndex ,textName, 102);
					}
				}
				else
				{
					postHandle(winIndex ,ErrorHelper.getError(nParam1, mActivity) + " - " +textName, 103);
				}
			}
			else
			{
				postHandle(winIndex , getString(R.string.mm_push_chn_not_exist), 103);
			}
		}
		
	}
	/**
	 * Packs the status code into what, the window into arg1 and the label into obj, which
	 * handleMessage reads back.
	 */
	private void postHandle(int winIndex ,String devName, int statue)
	{
		Message msg = mHandler.obtainMessage();
		msg.what = statue;
		msg.arg1 = winIndex;
		msg.obj = devName;
		mHandler.sendMessage(msg);
	}

	// 102: play succeeded, 103: play failed
	private Handler mHandler = new Handler()
	{
		
		// The Handler is built without an explicit looper, so it runs on the looper of the thread
		// that constructed the fragment. Codes other than 102 and 103 only reach the base handler.
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 102:
				{
					int winIndex = msg.arg1;
					String devName = (String) msg.obj;
					mAlarmMsgVideoManager.playSuccess(winIndex, devName);
					break;
				}
				case 103:
				{
					int winIndex = msg.arg1;
					String devName = (String) msg.obj;
					mAlarmMsgVideoManager.playFaild(winIndex ,devName);
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onResumeWindowSize(int nWinIndex, int nCurPage, int nCurPageCellNumber)
	{
	}
}
