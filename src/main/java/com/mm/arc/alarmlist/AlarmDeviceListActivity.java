/*
 * Lists every device from DeviceManager with a switch showing whether alarm push is subscribed,
 * and lets the user toggle that switch. A tap on a row's switch is handled by the adapter. It
 * records the device in mCurrentDevice, sets the hasTaskRunning guard, asks PushConfigModule to
 * start or stop push with this activity as listener, and shows a progress dialog. The result
 * arrives in OnStartPushResult or OnStopPushResult, which clear the guard. On success they store
 * the new flag (1 or 0) in DeviceManager, reload mDevData and refresh the adapter. On failure they
 * show the ErrorHelper text.
 */
package com.mm.arc.alarmlist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.arc.R;
import com.mm.arc.base.BaseActivity;
import com.mm.arc.datacenter.Device;
import com.mm.arc.db.DeviceManager;
import com.mm.arc.device.config.push.PushConfigModule;
import com.mm.arc.device.config.push.PushHelper;
import com.mm.arc.device.config.push.StartPushTask;
import com.mm.arc.device.config.push.StopPushTask;
import com.mm.arc.params.IN_PushAlarm;
import com.mm.arc.params.IN_PushAlarmStop;
import com.mm.arc.utility.ErrorHelper;
import com.mm.arc.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class AlarmDeviceListActivity extends BaseActivity implements StartPushTask.OnStartPushResultListener, StopPushTask.OnStopPushResultListener {

    /**
     * Snapshot of DeviceManager's devices that the adapter indexes by row position; after any
     * change it must be reloaded through setData and followed by notifyDataSetChanged.
     */
    private List<Device> mDevData;
    private AlarmDeviceListAdapter mAdapter;
    private ImageView mEmptyImage;
    /**
     * Device whose switch was tapped last; the result callbacks use its id to save the new
     * subscribe flag, so it must not change while a request is pending.
     */
    private Device mCurrentDevice;
    /**
     * Set on a tap and cleared in either result callback; while true, further taps are ignored, so
     * only one request is in flight and mCurrentDevice stays put.
     */
    private boolean hasTaskRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The list is allocated before setData fills it.
        this.mDevData = new ArrayList<Device>();
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.base_title_text_list);
        // Order matters: setData fills the list, initUI creates mEmptyImage and the adapter, and
        // refreshUI needs both the image and the list size.
        this.setData();
        this.initUI();
        this.refreshUI();
    }

    /**
     * Called only from onCreate, so the empty image reflects the device count at creation time.
     */
    public void refreshUI() {
        if (this.mDevData.size() == 0) {
            this.mEmptyImage.setVisibility(View.VISIBLE);
        } else {
            this.mEmptyImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The list is refilled in place, so the adapter keeps reading the same list object.
     */
    public void setData() {
        List<Device> devList = DeviceManager.instance().getAllDevice();
        mDevData.clear();
        mDevData.addAll(devList);
    }

    /**
     * Holds a row's three child views; it is stored as the row's tag so recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        ImageView deviceImage;
        TextView deviceName;
        ImageView switchImage;
    }

    public void initUI() {
        this.mEmptyImage = (ImageView) this.findViewById(R.id.emptyview);

        TextView title_center = (TextView) findViewById(R.id.title_center);
        title_center.setText(R.string.mm_notice_subscrbe_title);
        mAdapter = new AlarmDeviceListAdapter(this, R.layout.alarm_device_item);
        PullToRefreshListView mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.device_listview);
        mPullToRefreshListView.setAdapter(mAdapter);

        ImageView title_right_image = (ImageView) findViewById(R.id.title_right_image);
        title_right_image.setVisibility(View.INVISIBLE);

        ImageView title_left_image = (ImageView) this.findViewById(R.id.title_left_image);
        title_left_image.setImageResource(R.drawable.equipment_title_back_n);
        title_left_image.setVisibility(View.VISIBLE);
        title_left_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToAlamMsgListPage();
            }
        });
    }

    /**
     * Runs only after a zero result: saves flag 1 for the tapped device, then reloads so that
     * row's switch redraws as on.
     */
    private void startPushSuccess() {
        DeviceManager.instance().updateSubscribeById(mCurrentDevice.getId(), 1);
        this.setData();
        this.mAdapter.notifyDataSetChanged();
        this.showToast(R.string.mm_start_push_device_success);
    }

    /**
     * errorcode is the nonzero result from the start request, turned into user text by
     * ErrorHelper.
     */
    private void startPushFail(int errorcode) {
        this.showToast(ErrorHelper.getError(errorcode, this));
    }

    /**
     * Mirror of startPushSuccess, saving flag 0 so the switch redraws as off.
     */
    private void stopPushSuccess() {
        DeviceManager.instance().updateSubscribeById(mCurrentDevice.getId(), 0);
        this.setData();
        this.mAdapter.notifyDataSetChanged();
        this.showToast(R.string.mm_stop_push_device_success);
    }

    private void stopPushFail(int errorcode) {
        this.showToast(ErrorHelper.getError(errorcode, this));
    }

    /**
     * Row adapter over mDevData that is also the single click listener for every row's switch; it
     * tells rows apart by the position stored as the switch's tag.
     */
    private class AlarmDeviceListAdapter extends BaseAdapter implements View.OnClickListener {

        private LayoutInflater mInflater;
        private int mResouce;
        Context mContext;

        public AlarmDeviceListAdapter(Context context, int textViewResourceId) {
            this.mContext = context;
            mInflater = LayoutInflater.from(context);
            mResouce = textViewResourceId;
        }

        @Override
        public int getCount() {
            return mDevData.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return mDevData.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated without a parent; the row layout comes from the id passed to the
                // constructor.
                convertView = mInflater.inflate(mResouce, null);
                holder.deviceImage = (ImageView) convertView.findViewById(R.id.device_icon);
                holder.deviceName = (TextView) convertView.findViewById(R.id.device_item_desc);
                holder.switchImage = (ImageView) convertView.findViewById(R.id.device_arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Device deviceInfo = mDevData.get(position);

            // Every row gets the same icon, whatever the device.
            holder.deviceImage.setBackgroundResource(R.drawable.devicemanager_device_select);
            holder.deviceName.setText(deviceInfo.getDeviceName());
            holder.switchImage.setVisibility(View.VISIBLE);
            // The tag is reset on every bind because a recycled row may now show another position;
            // onClick reads it back as an Integer index.
            holder.switchImage.setOnClickListener(this);
            holder.switchImage.setTag(position);
            // Flag 0 picks the _n image and any other value picks _h; for example, after
            // startPushSuccess stores 1, the row shows _h.
            if (deviceInfo.isSubscribe() == 0) {
                holder.switchImage.setImageResource(R.drawable.news_body_switch_n);
            } else {
                holder.switchImage.setImageResource(R.drawable.news_body_switch_h);
            }

            return convertView;
        }

        @Override
        public void onClick(View v) {
            // A tap while a request is pending is dropped without feedback.
            if(!hasTaskRunning){
                hasTaskRunning = true;
                int position = (Integer) v.getTag();
                mCurrentDevice = mDevData.get(position);
                String strMsg = null;
                // The current flag picks the action: 0 subscribes, anything else unsubscribes. The
                // dialog text matches the action.
                if (mCurrentDevice.isSubscribe() == 0) {
                    strMsg = mContext.getResources().getString(R.string.mm_subscribe_alarm);
                    startPushAlarm(mCurrentDevice);
                } else {
                    strMsg = mContext.getResources().getString(R.string.mm_cancel_subscribe_alarm);
                    stopPushAlarm(mCurrentDevice);
                }
                // The dialog is not cancelable, so it stays until a result callback hides it.
                showProgressDialog(strMsg,false);
            }
        }
    }

    @Override
    public void OnStartPushResult(int result) {
    	// The guard is cleared before branching, so the user can tap again whatever the outcome.
    	hasTaskRunning = false;
        // 0 means success; any other value is an error code.
        if (result == 0) {
            this.startPushSuccess();
            this.hindProgressDialog();
        } else {
            this.hindProgressDialog();
            this.startPushFail(result);
        }
    }

    @Override
    public void OnStopPushResult(int result) {
    	hasTaskRunning = false;
        if (result == 0) {
            this.stopPushSuccess();
            this.hindProgressDialog();
        } else {
            this.hindProgressDialog();
            this.stopPushFail(result);
        }
    }

    /**
     * Start parameters for this device come from PushConfigModule; the outcome returns to
     * OnStartPushResult.
     */
    private void startPushAlarm(Device device) {
        IN_PushAlarm inParam = PushConfigModule.instance().getJPushPushAlarmParam(this, device);
        PushConfigModule.instance().startPushAlarm(device, inParam, this);
    }

    /**
     * The stop request carries the push registration ID, read from the base context, and the app
     * key; the outcome returns to OnStopPushResult.
     */
    private void stopPushAlarm(Device device) {
        IN_PushAlarmStop inParam = new IN_PushAlarmStop();
        inParam.strRegisterID = PushHelper.instance().getJPushRegisterID(getBaseContext());
        inParam.strAppID = PushHelper.instance().getJPushAppKey();
        PushConfigModule.instance().stopPushAlarm(device, inParam, this);
    }

    /**
     * The back arrow only finishes, returning to whichever activity started this one.
     */
    private void backToAlamMsgListPage() {
        this.finish();
    }
}
