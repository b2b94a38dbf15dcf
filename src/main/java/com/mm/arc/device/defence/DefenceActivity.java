/*
 * Shows a device's arming scenes and lets the user arm, disarm, trigger sound or silent alarms,
 * and open the zone state screen. Button handlers start asynchronous requests through the
 * DefenceConfigModule singleton, and this activity receives their results through the four
 * listener interfaces it implements. The isTaskRunning flag lets only one request run at a time:
 * each handler sets it, and each result callback and onStop clear it. updateAllView marks which
 * scene view is armed and enables or disables the others to match.
 */
package com.mm.arc.device.defence;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_COMMGLOBAL_INFO;
import com.company.NetSDK.CTRL_ARM_DISARM_PARAM_EX_OUT;
import com.mm.arc.R;
import com.mm.arc.base.BaseActivity;
import com.mm.arc.datacenter.Device;
import com.mm.arc.db.DeviceManager;
import com.mm.arc.device.config.defence.DefenceAreaStateGetTask;
import com.mm.arc.device.config.defence.DefenceConfigModule;
import com.mm.arc.device.config.defence.DefenceConfigTask;
import com.mm.arc.device.config.defence.DefenceNoVoiceAlarmTask;
import com.mm.arc.device.config.defence.DefenceVoiceAlarmTask;
import com.mm.arc.utility.UIUtility;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 
 * 描述： 布防页面
 * 
 */
public class DefenceActivity extends BaseActivity implements DefenceConfigTask.OnDefenceUpdateListener, DefenceAreaStateGetTask.OnDefenceAreaStateGetListener, DefenceNoVoiceAlarmTask.OnDefenceNoVoiceAlarmListener, DefenceVoiceAlarmTask.OnDefenceVoiceAlarmListener
{
	// 设备
	private Device mDevice;
	
	// 是否处于布防状态
	private boolean mIsDefenced;

	// 全部布防
	@InjectView(R.id.tv_def_all)
	private TextView mTvDefenceAll;
	// 在家布防
	@InjectView(R.id.tv_def_home)
	private TextView mTvDefenceHome;
	// 离家布防
	@InjectView(R.id.tv_def_out)
	private TextView mTvDefenceOut;
	// 即时布防
	@InjectView(R.id.tv_def_rightnow)
	private TextView mTvDefenceRightnow;

	// 保存布防的tv
	private TextView[] allDefenceView = new TextView[4];
	
	/**
	 * Guards against overlapping requests and a double finish. Each user action sets it before a
	 * request starts, and it is cleared when a result arrives or the activity stops.
	 */
	private boolean isTaskRunning = false;
	
	/**
	 * Kept so onStop can cancel an arm or disarm request that is still in flight.
	 */
	private AsyncTask turnOffTask;
	private AsyncTask turnOnTask;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 设置布局资源
		setContentView(R.layout.activity_defence);
		// 取得传过来当前设备id
		int deviceId = this.getIntent().getExtras().getInt("id");
		// 取得当前设备
		mDevice = DeviceManager.instance().getDeviceByID(deviceId);
		
		// mDevice is used right away, so the id extra must name a device known to DeviceManager.
		Log.d("defence_debug", "channel = " + mDevice.getChannelCount());
		// 查询防区 图标点击
		LinearLayout defenceArea  = (LinearLayout) findViewById(R.id.area_imageview);
		// Queries zone state with the current mIsDefenced value and the configured wait time; the
		// result comes back through OnDefenceAreaStateGetResult.
		defenceArea.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(!isTaskRunning)
				{
					isTaskRunning = true;
					showProgressDialog(R.string.mm_device_Manager_getting_defence_area, false);
					DefenceConfigModule.instance().requestDefenceAreaStateAsync(mDevice, DefenceActivity.this, 
							getResources().getInteger((R.integer.net_request_wait_time)), mIsDefenced);
				}
			}
		});
		
		// 标题返回键图标
		ImageView ivLeft = (ImageView) findViewById(R.id.title_left_image);
		ivLeft.setImageResource(R.drawable.equipment_title_back_n);
		UIUtility.setClickListener(ivLeft, this, "onBackClick");
		// 标题
		TextView tvTitle = (TextView) findViewById(R.id.title_center);
		// 当前设备名
		tvTitle.setText(mDevice.getDeviceName());

		// 全部布防
		allDefenceView[0] = mTvDefenceAll;
		// 在家布防
		allDefenceView[1] = mTvDefenceHome;
		// 离家布防
		allDefenceView[2] = mTvDefenceOut;
		// 即时布防
		allDefenceView[3] = mTvDefenceRightnow;

		// 存取关闭布防时显示
		mTvDefenceAll.setTag(R.string.mm_all_zone_attend);
		// Each scene view keeps its own label resource id as its tag, so updateAllView can restore
		// the label after a disarm.
		mTvDefenceHome.setTag(R.string.mm_home_zone_attend);
		mTvDefenceOut.setTag(R.string.mm_outside_zone_attend);
		mTvDefenceRightnow.setTag(R.string.mm_immediately_zone_attend);
		
		//防区信息
		CFG_COMMGLOBAL_INFO stateInfo = (CFG_COMMGLOBAL_INFO) this.getIntent().getExtras().getSerializable("state_info");
		
		// A scene is shown as armed only when both bEnable and bSceneEnable are true; otherwise
		// every view keeps its default label and mIsDefenced is false.
		if(stateInfo.bEnable && stateInfo.bSceneEnable)
		{
			TextView tv = null;
			int viewIndex = 0;
			// Maps the current scene to a view index: 1 to the out view, 2 to home, 3 or 6 to all,
			// and 4 to rightnow. Any other value leaves index 0, so the all view is marked armed.
			switch(stateInfo.emCurrentScene)
			{
				case 1:
					viewIndex = 2;
					break;
				case 2:
					viewIndex = 1;
					break;
				case 3:
				case 6:
					viewIndex = 0;
					break;
				case 4:
					viewIndex = 3;
					break;
				default:
					break;
			}
			tv = allDefenceView[viewIndex];
			updateAllView(tv, true);
			mIsDefenced = true;
		}
		else
		{
			mIsDefenced = false;
		}
	}

	/**
	 * 标题返回键点击<b>
	 * 
	 * @param view
	 *            标题返回键
	 */
	public void onBackClick(View view)
	{
		// Setting the flag before finish keeps repeated taps from finishing twice and blocks other
		// requests while the activity closes.
		if(!isTaskRunning)
		{
			isTaskRunning = true;
			finish();
		}
	}

	/**
	 * 全部布防<b>
	 * 
	 * @param view
	 *            全部布防键
	 */
	public void onDefAllClick(View view)
	{
		// Each scene button acts only when no request is pending. requestUpdateDefence then uses
		// the view's selection state to decide whether to arm or disarm.
		if(!isTaskRunning)
		{
			isTaskRunning = true;
			requestUpdateDefence(DefenceConfigModule.DEFENCE_SCENCE_MODE_ALL, view, false);
		}
	}

	/**
	 * 在家布防<b>
	 * 
	 * @param view
	 *            在家布防键
	 */
	public void onDefHomeClick(View view)
	{
		if(!isTaskRunning)
		{
			isTaskRunning = true;
			requestUpdateDefence(DefenceConfigModule.DEFENCE_SCENCE_MODE_HOME, view, false);
		}
	}

	/**
	 * 离家布防<b>
	 * 
	 * @param view
	 *            离家布防键
	 */
	public void onDefOutClick(View view)
	{
		if(!isTaskRunning)
		{
			isTaskRunning = true;
			requestUpdateDefence(DefenceConfigModule.DEFENCE_SCENCE_MODE_OUT, view, false);
		}
	}

	/**
	 * 即时布防<b>
	 * 
	 * @param view
	 *            即时布防键
	 */
	public void onDefRightnowClick(View view)
	{
		if(!isTaskRunning)
		{
			isTaskRunning = true;
			requestUpdateDefence(DefenceConfigModule.DEFENCE_SCENCE_MODE_RIGHTNOW, view, false);
		}
	}

	/**
	 * 声音报警<b>
	 * 
	 * @param view
	 *            声音报警键
	 */
	public void onDefVoiceAlarm(View view)
	{
		if(!isTaskRunning)
		{
			isTaskRunning = true;
			showProgressDialog(R.string.mm_device_Manager_setting_Sound_Alarm, false);
			DefenceConfigModule.instance().requestDefenceVoiceAlarm(mDevice, 
					DefenceActivity.this, getResources().getInteger((R.integer.net_request_wait_time)));
		}
	}

	/**
	 * 静音报警<b>
	 * 
	 * @param view
	 *            静音报警键
	 */
	public void onDefNoVoiceAlarm(View view)
	{
		if(!isTaskRunning)
		{
			isTaskRunning = true;
			showProgressDialog(R.string.mm_device_Manager_setting_Silent_Alarm, false);
			DefenceConfigModule.instance().requestDefenceNoVoiceAlarm(mDevice, DefenceActivity.this, 
					getResources().getInteger((R.integer.net_request_wait_time)));
		}
	}

	/**
	 * 描述： 根据结果修改状态，并提示信息
	 * 
	 * @param nResult
	 *            修改状态的结果
	 * @param isForce
	 *            是否强制布防
	 * @param objSurceData
	 *            布撤防错误信息结构体
	 * @param objAttachment
	 *            附件信息
	 */
	@Override
	public void OnDefenceOn(int nResult, boolean isForce, CTRL_ARM_DISARM_PARAM_EX_OUT objSurceData,
			Object objAttachment)
	{
		// The flag is cleared first, so every branch, including the early return, lets the next
		// request start.
		isTaskRunning = false;
		
		// 取消进度条
		hindProgressDialog();
		// -1 is reported as a device login failure, separate from an arming failure.
		if (nResult == -1)
		{
			showToast(R.string.mm_login_device_fail);
		}
		else
		{
			
			// A failure with no source or link zones has no detail to show, so only a generic
			// toast appears.
			if (nResult != 0 && objSurceData.dwLinkNum == 0  && objSurceData.dwSourceNum == 0)// 如果没有返回错误详单
			{
				showToast(R.string.mm_zone_attend_failed);
			}
			else
			{
				// The attachment is cast to a View; requestUpdateDefence hands the pressed scene
				// view to the module.
				View view = (View) objAttachment;
				if (nResult != 0)
				{
					if(!isForce)
					{
						// 布防失败时有提示；不强制布防
						String strDefence_area = this.getResources().getString(R.string.mm_defence_area);
						String strDeviceError = this.getResources().getString(R.string.mm_zone_attend_failed);
						String strFailReasonMsg;
						
						// Source zones come first, then link zones, and each number is shown one
						// higher. For nSource {0,2} and nLink {4}, the message lists zones 1, 3
						// and 5, each preceded by the area label and separated by commas.
						List<Integer> allArea = new ArrayList<Integer>();
						int i =0;
						for(i = 0; i < objSurceData.dwSourceNum; i++)
						{
							allArea.add(objSurceData.nSource[i]);
						}
						
						for(i = 0; i < objSurceData.dwLinkNum; i++)
						{
							allArea.add(objSurceData.nLink[i]);
						}
						
						StringBuffer sbFailReasonMsg = new StringBuffer();
						int count = allArea.size();
						for (i= 0; i < count; i++)
						{
							sbFailReasonMsg.append(strDefence_area);
							sbFailReasonMsg.append(allArea.get(i) + 1);
							if (i != count - 1)
							{
								sbFailReasonMsg.append(",");
							}
						}
						// In the Chinese locale, the zone list and the error text are joined
						// directly; other locales insert a space between them.
						if (this.getResources().getConfiguration().locale.getCountry().equals("CN"))
						{
							strFailReasonMsg = sbFailReasonMsg.toString() + strDeviceError;
						}
						else
						{
							strFailReasonMsg = sbFailReasonMsg.toString() + " " + strDeviceError;
						}
						// Only the all-defence view offers a forced retry; other scenes just show
						// the reasons.
						if (view == mTvDefenceAll)
						{
							showDefenceAllNGDialog(view, strFailReasonMsg);
						}
						else
						{
							showDoNothingConfirmDialog(R.string.mm_common_msg_title, strFailReasonMsg,
									R.string.mm_common_ok);
						}
						return;	
					}
					
					// A failed forced attempt gets the generic failure dialog, with no further
					// retry.
					showDoNothingConfirmDialog(R.string.mm_common_msg_title,
							R.string.mm_zone_attend_failed, R.string.mm_common_ok);
		    	}
				else
				{
					// Success marks the pressed view as armed and disables the other scenes.
					updateAllView(view, true);
				}
			}
		}
	}

	/**
	 * 描述： 根据结果修改状态，并提示信息
	 * 
	 * @param nResult
	 *            修改状态的结果
	 * @param objAttachment
	 *            附件信息
	 */
	@Override
	public void OnDefenceOff(int nResult, Object objAttachment)
	{
		isTaskRunning = false;
		// 取消进度条
		hindProgressDialog();
		// Non-zero results leave the views unchanged: -1 means login failure, and other codes mean
		// a disarm failure.
		if (nResult != 0)
		{
			showToast((nResult == -1 ? R.string.mm_login_device_fail
					: R.string.mm_zone_disAttend_failed));
		}
		else
		{
			// 撤防成功时更新view
			updateAllView((View) objAttachment, false);
		}
	}

	/**
	 * 描述： 请求改变布防
	 * 
	 * @param sceneMode
	 *            布防方式，0为手动，1为外出布防，2为在家布防，3为全部布防，4为即时布防
	 * @param view
	 *            当前选择的view
	 * @param isForceDefence
	 *            是否强制布防
	 */
	private void requestUpdateDefence(int sceneMode, View view, boolean isForceDefence)
	{
		// A selected view means its scene is armed, so pressing it disarms. sceneMode and
		// isForceDefence only matter when arming.
		boolean isDefenced = view.isSelected();
		// Hides any dialog still showing, such as when this is called from the force dialog,
		// before showing the new one.
		hindProgressDialog();
		showProgressDialog(isDefenced ? R.string.mm_defence_undefencing : R.string.mm_defence_defencing, false);
		if (isDefenced)
		{
			turnOffTask = DefenceConfigModule.instance().requestTrunoffDefenceAsync(mDevice, DefenceActivity.this, 
					getResources().getInteger((R.integer.net_request_wait_time)), view);
		}
		else
		{
			turnOnTask = DefenceConfigModule.instance().requestTurnonDefenceByTypeAsync(mDevice,
					sceneMode, isForceDefence, DefenceActivity.this, 
					getResources().getInteger((R.integer.net_request_wait_time)), view);
		}
	}

	/**
	 * 描述： 弹出强制布防的Dialog
	 * 
	 * @param currentView 当前view
	 * @param failReason 布防失败原因
	 */
	private void showDefenceAllNGDialog(final View currentView, String failReason)
	{
		// The dialog cannot be cancelled, so the user must choose either force or dismiss.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(failReason).setTitle(R.string.mm_common_msg_title).setCancelable(false)
				.setPositiveButton(R.string.mm_common_force, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// Retries with sceneMode 0 and force set. The view is still unselected
						// after the failure, so requestUpdateDefence arms rather than disarms.
						requestUpdateDefence(0, currentView, true);
					}
				}).setNegativeButton(R.string.mm_defence_dialog_btn_ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 描述： 更新View
	 */
	private void updateAllView(View curView, boolean isDefenceOn)
	{
		// Arming disables every other scene view and keeps the chosen one enabled, so it can be
		// pressed to disarm. Disarming re-enables them all and restores the chosen view's label
		// from its tag.
		mIsDefenced = isDefenceOn;
		for (TextView tv : allDefenceView)
		{
			if (tv != curView)
			{
				tv.setEnabled(!isDefenceOn);
			}
			else
			{
				tv.setSelected(isDefenceOn);
				tv.setEnabled(true);
				if (isDefenceOn)
				{
					tv.setText(R.string.mm_defence_item_title_undefence);
				}
				else
				{
					tv.setText((Integer) tv.getTag());
				}
			}
		}
	}
	
	@Override
	protected void onStop()
	{
		// Clears the flag and cancels both tasks with interruption, so the buttons respond again
		// if the activity is shown later.
		isTaskRunning = false;
		// 取消进度条
		hindProgressDialog();
		super.onStop();
		if(turnOffTask != null)
		{
			turnOffTask.cancel(true);
		}
		
		if(turnOnTask != null)
		{
			turnOnTask.cancel(true);
		}
	}

	/**
	 * 描述： 防区信息
	 */
	@Override
	public void OnDefenceAreaStateGetResult(int nResult, int[] mAreaState)
	{
		isTaskRunning = false;
		hindProgressDialog();
		// 确认当前Activity正在显示
		if (isActivityShowing())
		{
			// -1 means login failure; other non-zero codes mean the zone query failed.
			if (nResult != 0)
			{
				showToast((nResult == -1 ? R.string.mm_login_device_fail
						: R.string.mm_querry_alarm_faild));
			}
			else
			{
				// A success with a null zone array shows nothing more; otherwise the zone states
				// and device id are passed to DefenceAreaActivity.
				if (null != mAreaState)
				{
					Intent intent = new Intent();
					intent.putExtra("devId", mDevice.getId());
					intent.putExtra("areaState", mAreaState);
					intent.setClass(this, DefenceAreaActivity.class);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * 描述： 静音报警结果显示
	 */
	@Override
	public void onDefenceNoVoiceAlarmListenerResult(int nResult)
	{
		isTaskRunning = false;
		hindProgressDialog();

		// 0 means success, -1 login failure, and any other code a silent alarm failure.
		if (nResult == 0)
		{
			// 设置成功
			showToast(R.string.mm_setAlarm_SilentAlarm_success);
		}
		else
		{
			// 设置失败
			showToast((nResult == -1 ? R.string.mm_login_device_fail
					: R.string.mm_setAlarm_SilentAlarm_failed));
		}
	}

	/**
	 * 描述： 声音报警结果显示
	 */
	@Override
	public void onDefenceVoiceAlarmResult(int nResult)
	{
		isTaskRunning = false;
		hindProgressDialog();
		// Uses the same result codes as the silent alarm: 0 for success, -1 for login failure, and
		// others for a sound alarm failure.
		if (nResult == 0)
		{
			// 设置成功
			showToast(R.string.mm_setAlarm_SoundAlarm_success);
		}
		else
		{
			// 设置失败
			showToast((nResult == -1) ? R.string.mm_login_device_fail
					: R.string.mm_setAlarm_SoundAlarm_failed);
		}
	}
}
