/*
 * Shows the user's saved devices in a pull-to-refresh list and opens a popup menu of actions for
 * the tapped row: arm/disarm state, live preview, playback, edit and delete. The device list is
 * loaded from DeviceManager into mDevData, which the adapter reads directly, and is reloaded after
 * a delete or a successful add/edit result. Menu actions start asynchronous requests whose
 * callbacks come back to this fragment, then open the matching screen for the device at
 * mCurSelDevIndex. The isTaskRunning flag lets only one action run at a time; every callback,
 * dialog button and activity result clears it. Push-data changes update the unread-message icon in
 * the title bar.
 */
package com.mm.arc.devicelist;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.arc.R;
import com.mm.arc.base.BaseActivity;
import com.mm.arc.base.BaseFragment;
import com.mm.arc.base.EventId;
import com.mm.arc.datacenter.Channel;
import com.mm.arc.datacenter.DataEntry;
import com.mm.arc.datacenter.Device;
import com.mm.arc.db.ChannelManager;
import com.mm.arc.db.DeviceManager;
import com.mm.arc.device.config.defence.DefenceConfigModule;
import com.mm.arc.device.config.defence.DefenceStateGetTask;
import com.mm.arc.device.config.preview.LoginDeviceTask;
import com.mm.arc.device.config.preview.PreviewConfigModule;
import com.mm.arc.device.defence.DefenceActivity;
import com.mm.arc.device.login.ArcLoginModule;
import com.mm.arc.device.playback.PlaybackActivity;
import com.mm.arc.device.preview.LivePreviewActivity;
import com.mm.arc.params.OUT_GetDefenceState;
import com.mm.arc.utility.ErrorHelper;
import com.mm.arc.utility.UIUtility;
import com.mm.arc.widget.MyPopupWindow;
import com.mm.arc.widget.PullToRefreshListView;
import com.mm.mobile.common.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DevicelistFragment extends BaseFragment implements DataEntry.IPushDataListener,
		View.OnTouchListener, AdapterView.OnItemClickListener, DefenceStateGetTask.OnDefenceStateGetListener,
		LoginDeviceTask.OnLoginDeviceListener{
    /**
     * 本地消息
     */
    private static final int ADD_DEVICE_LOCAL = 100;
    /**
     * Request code for opening a channel; nothing in this class sends or checks it.
     */
    private static final int OPEN_CHANNEL_LOCAL = 101;

    private PullToRefreshListView listView;
    /**
     * 左边点击按钮
     */
    private ImageView mLeftImage;
    private TextView titleView;
    /**
     * Holds the same list object the adapter reads, so it is only ever cleared and refilled, never
     * replaced.
     */
    private List<Device> mDevData;
    private DeviceListAdapter mAdapter;
    private ImageView mEmptyImage;
    private ArrayList<Map<Integer, Boolean>> mStateList = new ArrayList<Map<Integer, Boolean>>();
    private Map<Integer, Boolean> mStateMap = new HashMap<Integer, Boolean>();

    private MyPopupWindow mDeviceMenu;
    /**
     * Index into mDevData for the row whose menu was opened; every menu action and every result
     * callback reads the device from this index.
     */
    private int mCurSelDevIndex;
    
    /**
     * Set when a menu action starts and cleared by its callback, dialog button or
     * onActivityResult; while set, further menu taps are ignored.
     */
    private boolean isTaskRunning = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mActivity and mDevData must exist before onCreateView, which loads data and builds the
        // adapter from them.
        mActivity = (BaseActivity) getActivity();

        mDevData = new ArrayList<Device>();
        // Registers for push-data changes; onDestroy removes this listener.
        DataEntry.instance().getPushIntgerface().registerListener(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.base_title_text_list, container, false);

        mRootView.setOnTouchListener(this);
        // initData runs before InitUI, so listView is still null and setData only fills the list;
        // InitUI then builds the first adapter from it.
        initData();
        InitUI();
        refreshUI();
        return mRootView;
    }

    public void onLeftButtonClick(View view) {
        // The left title button leads to the alarm message list; its icon reflects the unread
        // count.
        postToActivity(EventId.EVENT_GOTOAlarmMsgList, null);
    }

    public void onRightButtonClick(View view) {
        Intent intent = new Intent();
        // DeviceDetailActivity is opened with type "add"; the result comes back under
        // ADD_DEVICE_LOCAL, the same code used for edit.
        intent.putExtra("type", "add");
        intent.putExtra("titlename", R.string.mm_devicedetail_title_new);
        intent.setClass(mActivity, DeviceDetailActivity.class);
        startActivityForResult(intent, ADD_DEVICE_LOCAL);
        mActivity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    public void onDefenceClick(View view){
    	if(isTaskRunning == false){
    		isTaskRunning = true;
    		mActivity.showProgressDialog(R.string.mm_device_Manager_getting_defence, false);
			// The result arrives in OnDefenceStateGetResult, which clears isTaskRunning and opens
			// DefenceActivity on success.
			DefenceConfigModule.instance().requestDefenceStateAsync(mDevData.get(mCurSelDevIndex), this,
					this.getResources().getInteger(R.integer.net_request_wait_time));
    	}
    }
    
    public void onLivePreviewClick(View view){
    	if (isTaskRunning == false) {
            isTaskRunning = true;
            mActivity.showProgressDialog(R.string.mm_device_Manager_login, false);
            // The last argument 0 marks this login as live preview; onLoginDeviceResult receives
            // it back as type.
            PreviewConfigModule.instance().requestLoginDeviceAsync(mDevData.get(mCurSelDevIndex), this,
                    this.getResources().getInteger(R.integer.net_request_wait_time), 0);
        }
    }
    
    public void onPlaybackClick(View view){
    	if (isTaskRunning == false) {
            isTaskRunning = true;
            mActivity.showProgressDialog(R.string.mm_device_Manager_login, false);
            // Type 1 marks this login as playback, so onLoginDeviceResult opens PlaybackActivity
            // instead.
            PreviewConfigModule.instance().requestLoginDeviceAsync(mDevData.get(mCurSelDevIndex), this,
                    this.getResources().getInteger(R.integer.net_request_wait_time), 1);
        }
    }
    
	@Override
	public void OnDefenceStateGetResult(int result, OUT_GetDefenceState stateInfo) {
		// Cleared first so a later tap works again, even when the fragment is no longer added.
		isTaskRunning = false;
		// The callback can arrive after the fragment is detached; without this check, mActivity
		// and the resources would be used on a dead fragment.
		if (isAdded()) {
			mActivity.hindProgressDialog();
			if (isFragmentVisiable()) {
				// Only the low 16 bits of the result code are logged; the full value goes to
				// ErrorHelper.
				Log.d("defence", "Defence ng: " + (result & 0xFFFF));
				if (result != 0) {
					showToast(ErrorHelper.getError(result, getActivity()));
				} else {
					Intent intent = new Intent(getActivity(), DefenceActivity.class);
					intent.putExtra("id", mDevData.get(mCurSelDevIndex).getId());
					intent.putExtra("state_info", stateInfo.mStateInfo);
					startActivity(intent);
				}
			}
		}
	}

	public void onDeleteClick(View view) {
		if(isTaskRunning == false){
			isTaskRunning = true;
			// The device is captured now, so the dialog acts on it even if mCurSelDevIndex changes
			// before a button is pressed.
			final Device device = mDevData.get(mCurSelDevIndex);
			new AlertDialog.Builder(getActivity())
			.setMessage(R.string.mm_device_delete_tip)
			.setTitle(R.string.mm_common_msg_title)
			.setCancelable(false)
			.setPositiveButton(R.string.mm_common_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// The dialog cannot be cancelled, so these two buttons are the only way
					// isTaskRunning is cleared for a delete.
					isTaskRunning = false;
					if(device.isSubscribe() == 0 ){ //isSubscribe=0表示普通设备，
						// Deletion order: end the login session, remove the database record, drop
						// its push registration, remove its picture folder, then reload the list
						// so the removed row disappears.
						ArcLoginModule.instance().logOut(device.getId());
						DeviceManager.instance().delDeviceById(device.getId());
						// 删除该设备PUSH信息
						DataEntry.instance().getPushIntgerface().delPushByUID(mActivity, device.getUid());
						// 删除设备对应的图片文件
						FileUtils.instance().deleteDir(device.getDevicePictruePath(mActivity));
						refreshData();
						mDeviceMenu.dismiss();
					}else{
						//订阅设备，只能通过取消订阅来删除
						showToast(R.string.mm_cancel_subscribe_delete_device);
					}
			 }
			})
			.setNegativeButton(R.string.mm_common_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Cancel closes both the popup menu and the dialog without changing any data.
					isTaskRunning = false;
					mDeviceMenu.dismiss();
					dialog.dismiss();
				}
			})
			.show();
			
		}
	}
    
	public void onEditClick(View view) {
		if(isTaskRunning == false){
			isTaskRunning = true;
			final Device device = mDevData.get(mCurSelDevIndex);
			// The device is logged out before its details are edited. isTaskRunning stays set
			// until onActivityResult.
			ArcLoginModule.instance().logOut(device.getId());
			Intent intent = new Intent();
			intent.putExtra("type", "edit");
			intent.putExtra("id", device.getId());
			intent.putExtra("titlename", R.string.mm_devicedetail_title);
			intent.setClass(mActivity, DeviceDetailActivity.class);
			startActivityForResult(intent, ADD_DEVICE_LOCAL);
			mActivity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}
	}
	
	/**
     * 初始化UI控件
     */
    private void InitUI() {
    	mEmptyImage = (ImageView) mRootView.findViewById(R.id.emptyview);
    	
        // The adapter holds mDevData by reference, so later refills of that list show after
        // notifyDataSetChanged.
        mAdapter = new DeviceListAdapter(mActivity, R.layout.device_item, mDevData);
        listView = (PullToRefreshListView) mRootView.findViewById(R.id.device_listview);
        listView.setOnItemClickListener(this);
        listView.setAdapter(mAdapter);

        TextView titleCenter = (TextView) mRootView.findViewById(R.id.title_center);
        titleCenter.setText(R.string.mm_devicelist_title);
		ImageView rightImage = (ImageView) mRootView.findViewById(R.id.title_right_image);
		rightImage.setBackgroundResource(R.drawable.equipment_title_add_n);
		rightImage.setVisibility(View.VISIBLE);
		mLeftImage = (ImageView) mRootView.findViewById(R.id.title_left_image);

        // Buttons are bound by handler-method name, so renaming onLeftButtonClick or
        // onRightButtonClick means updating these strings too.
        UIUtility.setClickListener(this, new UIUtility.VCL(mLeftImage, "onLeftButtonClick"),
                new UIUtility.VCL(rightImage, "onRightButtonClick"));
        updateLeftImageState();
    }
    
    /**
     * @Description 刷新UI
     */
    private void refreshUI() {
    	// With no devices the empty-state image is shown in place of the list.
    	mEmptyImage.setVisibility(mDevData.size() == 0 ? View.VISIBLE : View.INVISIBLE);
        updateLeftImageState();
    }
    /**
     * 根据是否有新消息设置左上角的背景
     */
    private void updateLeftImageState() {
        // Zero unread push messages selects the _h drawable; any unread count selects _n.
        mLeftImage.setBackgroundResource(DataEntry.instance().getPushIntgerface().getUnReadCount() == 0 ?
                R.drawable.equipment_title_news_h : R.drawable.equipment_title_news_n);
    }
    
    private void initData() {
    	/**
    	 * 初始化设备列表
    	 */
    	setData();
    }
    
    
    private void refreshData(){
    	setData();
    	
    	// setData has already set a new adapter when listView exists; this call also makes the
    	// current adapter redraw.
    	mAdapter.notifyDataSetChanged();
    	// Updates the empty image after a delete or add, for example showing it when the last
    	// device is removed.
    	refreshUI();
    }
    
    
    private void setData(){
    	// Reloads every device from DeviceManager into the shared list, in the order DeviceManager
    	// returns them.
    	List<Device> devices = DeviceManager.instance().getAllDevice();
    	mDevData.clear();
    	mDevData.addAll(devices);
    	if (mDevData != null && mDevData.size() > 0) {
            mStateList.clear();
            for (int i = 0; i < mDevData.size(); i++) {
                mStateMap.put(i, false);
                mStateList.add(mStateMap);
            }
        }
    	// listView is null only during the first call from onCreateView; later calls attach a
    	// fresh adapter over the reloaded list.
    	if (listView != null) {
			Log.d("devtrace", ""+ listView);
			mAdapter = new DeviceListAdapter(mActivity, R.layout.device_item, mDevData);
			listView.setAdapter(mAdapter);
		}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Cleared for any returning activity, which ends the lock set by onEditClick.
    	isTaskRunning = false;
    	
        // The list is reloaded only when the detail screen reports RESULT_OK; a cancelled add or
        // edit leaves it as it was.
        if (requestCode == ADD_DEVICE_LOCAL && resultCode == Activity.RESULT_OK) {
        	refreshData();
        }
        super.onActivityResult(requestCode, resultCode, data);
        System.gc();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handlerMessage(Message msg) {
        // What 100 is the code notifyDataChange posts. It only means an unread-count refresh and
        // is separate from the request-code constant with the same value.
        if (msg.what == 100) {
            updateLeftImageState();
        } else {
            super.handlerMessage(msg);
        }
    }

    @Override
    public void notifyDataChange() {
        // Instead of touching the title icon from the push callback, the change is posted as a
        // message and applied in handlerMessage.
        Message msg = new Message();
        msg.what = 100;
        postMessage(msg);
    }

    @Override
    public void onDestroy() {
        DataEntry.instance().getPushIntgerface().removeListener(this);
        // The popup exists only after the first row tap, so it may still be null here.
        if (mDeviceMenu != null) {
        	mDeviceMenu.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	titleView = (TextView)view.findViewById(R.id.device_item_desc);
    	// The popup and its five button bindings are created on the first tap and reused for later
    	// taps.
    	if (mDeviceMenu == null) {
        	View v = View.inflate(getActivity(), R.layout.device_item_menu, null);
            mDeviceMenu = new MyPopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mDeviceMenu.setBackgroundDrawable(new BitmapDrawable());// 这样设置才能点击屏幕外dismiss窗口
            mDeviceMenu.setFocusable(true);
            
            // Handlers are bound by method name; these strings must match the public methods
            // above.
            UIUtility.setClickListener(v, R.id.devicemanager_defence, this, "onDefenceClick");
            UIUtility.setClickListener(v, R.id.devicemanager_delete, this, "onDeleteClick");
            UIUtility.setClickListener(v, R.id.devicemanager_edit, this, "onEditClick");
            UIUtility.setClickListener(v, R.id.devicemanager_live_preview, this, "onLivePreviewClick");
            UIUtility.setClickListener(v, R.id.devicemanager_playback, this, "onPlaybackClick");
        }
        
        // The adapter position counts one row ahead of the device list, so tapping position 1
        // selects mDevData[0].
        mCurSelDevIndex = position - 1;
        
        // 动态设置popupwindow item的背景
        Display display = getActivity().getWindowManager().getDefaultDisplay(); 
        int screenHeight = display.getHeight();
        int[] location = new int[2];
        view.getLocationInWindow(location);
        Log.d("devtraceview", "x="+location[0]+" y="+location[1]);
        // Padding is 0dp, so the popup sits exactly at the row's bottom edge, or exactly at its
        // top edge when it opens above.
        int padding = UIUtility.dip2px(getActivity(), 0);
        // Measuring with UNSPECIFIED gives the popup's natural height before it is shown, which
        // the placement test below needs.
        mDeviceMenu.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int windowHeight = mDeviceMenu.getContentView().getMeasuredHeight();
        // Places the popup just below the tapped row. If the popup (its 70dp body and its arrow)
        // would pass the bottom of the screen, it opens above the row. For example, with a 1920px
        // screen at 3x density an 80dp popup is 240px: a row at y=1700 with height 150 gives 1850,
        // which exceeds 1680, so y becomes 1700-240=1460.
        int y = location[1] + view.getHeight() - padding;
        
        boolean normal = true;
    	// The popup opens upward only when its top would fall lower than the screen height minus
    	// the popup's own height.
    	if(y > screenHeight - windowHeight){
			normal = false;
		}else{
			normal = true;
		}
    	if(!normal) y = location[1] - windowHeight + padding;
    	
    	// The arrow must follow the side: pointing up at the row when the popup is below it,
    	// pointing down when above.
    	switchBackGround(mDeviceMenu.getContentView(), normal);
        
    	// Gravity TOP|LEFT makes y an offset from the top of the window, which matches the window
    	// coordinates from getLocationInWindow.
    	mDeviceMenu.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0,
				y);
    }
    
    /**
     * Rebuilds the RelativeLayout rules of the popup's body and arrow. It assumes the arrow
     * container is a LinearLayout whose first child is the arrow image.
     */
    private void switchBackGround(View contentView, boolean normal) {
    	View bodyView = (View)contentView.findViewById(R.id.body);
        View triangleView = (View)contentView.findViewById(R.id.triangle);
        ImageView triangle = (ImageView)((LinearLayout)triangleView).getChildAt(0);
        
        RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT, UIUtility.dip2px(getActivity(), 70));
		RelativeLayout.LayoutParams triangleParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		if (normal) {
			// Normal case: arrow at the top, body below it, so the arrow points at the row above
			// the popup.
			triangleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			bodyParams.addRule(RelativeLayout.BELOW, R.id.triangle);
			triangle.setBackgroundResource(R.drawable.devicemanager_triangle);
		} else {
			// Flipped case: body at the top and arrow below, with the downward arrow image, so the
			// arrow points at the row beneath.
			bodyParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			triangleParams.addRule(RelativeLayout.BELOW, R.id.body);
			triangle.setBackgroundResource(R.drawable.devicemanager_triangle_down);
		}

		bodyView.setLayoutParams(bodyParams);
		triangleView.setLayoutParams(triangleParams);
    }
   
    
    /**
     * Draws one row per device from the list it was given. Every row shows the same icon and only
     * the name differs.
     */
    private class DeviceListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private int mResouce;
        private List<Device> mList;

        public DeviceListAdapter(Context context, int textViewResourceId, List<Device> lists) {
            super();
            mInflater = LayoutInflater.from(context);
            mResouce = textViewResourceId;
            mList = lists;
        }

        @Override
        public int getCount() {
            // Reads the shared list live, so the count changes as soon as setData refills it.
            return mList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New row views are inflated only when no recycled view is given; recycled views keep
            // their ViewHolder in the tag, so findViewById runs once per view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(mResouce, null);
                holder.deviceImage = (ImageView) convertView.findViewById(R.id.device_icon);
                holder.deviceName = (TextView) convertView.findViewById(R.id.device_item_desc);
                convertView.setTag(holder); 
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Device device = mList.get(position);
            holder.deviceImage.setBackgroundResource(R.drawable.devicemanager_device_select);
            holder.deviceName.setText(device.getDeviceName());
            return convertView;
        }

        private class ViewHolder {
            ImageView deviceImage;
            TextView deviceName;
        }
    }
    
    @Override
	public void onLoginDeviceResult(int result, int type) {
    	// Same lock release and detach/visibility checks as the defence callback; type is the
    	// value passed by onLivePreviewClick (0) or onPlaybackClick (1).
    	isTaskRunning = false;
    	if(isAdded()){
    		mActivity.hindProgressDialog();
	    	if(isFragmentVisiable()){
		    	if (result != 0) {
					showToast(ErrorHelper.getError(result, getActivity()));
				}else {
					if (type == 0) {
						// Live preview gets the ids of all channels stored for the selected
						// device, in the order ChannelManager returns them.
						List<Channel> channelList = ChannelManager.instance().getChannelsByDid(mDevData.get(mCurSelDevIndex).getId());
						Log.d("devtrace", "mCurSelDevIndex =" + mCurSelDevIndex);
						Log.d("devtrace", "mDevData =" + mDevData.size());
						Log.d("devtrace", "channelList =" + channelList.size());
						// 记录每个设备channel的id的集合列表
						ArrayList<Integer> channelIds = new ArrayList<Integer>();
						// When no channels are found, an empty id list is still sent to
						// LivePreviewActivity.
						if (null != channelList && channelList.size() > 0) {
							for (Channel cn :  channelList) {
								channelIds.add(cn.getId());
							}
						}
						Intent intent = new Intent();
						intent.putIntegerArrayListExtra("channelIds", channelIds);
						intent.setClass(mActivity, LivePreviewActivity.class);
						startActivity(intent);
					}
					else if (type == 1) {
						Intent intent = new Intent();
						// Playback receives only the device id under "dId" and no channel list.
						intent.putExtra("dId", mDevData.get(mCurSelDevIndex).getId());
						intent.setClass(mActivity, PlaybackActivity.class);
						startActivity(intent);
					}
				}
    		}
    	}
	}



	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            	Log.d("devtraceevent", "on touch");
                break;
            default:
                break;
            }
		// Returning false leaves the touch unconsumed, so the root view's normal handling still
		// runs; ACTION_UP is only logged.
		return false;
	}



	@Override
	public void onPause() {
		
		super.onPause();
	}
	
	private String getTopActivity(Activity context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for just the most recent task and returns the class name of its top activity, or
		// null when the list is null.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
		return runningTaskInfos != null ? runningTaskInfos.get(0).topActivity
				.getClassName() : null;
	}

}
