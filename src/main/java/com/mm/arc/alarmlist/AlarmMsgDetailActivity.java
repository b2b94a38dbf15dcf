/*
 * Shows one alarm push message with a picture tab and a video tab (fragments 0 and 1), plus a
 * button that arms or disarms the device that sent it. initData resolves the PushItem from the
 * intent, marks it read and looks up its Device by uid. initUI then builds the title bar for media
 * or plain messages. The arm state is requested asynchronously on create and on each new intent.
 * OnDefenceStateGetResult enables the button and sets its label, while OnDefenceOn and
 * OnDefenceOff update mIsDefenced after a tap. Back steps from the video tab to the picture tab
 * before leaving. Pending arm and disarm tasks are cancelled in onStop.
 */
package com.mm.arc.alarmlist;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CTRL_ARM_DISARM_PARAM_EX_OUT;
import com.mm.arc.R;
import com.mm.arc.alarmlist.video.AlarmMsgVideoFragment;
import com.mm.arc.base.BaseActivity;
import com.mm.arc.datacenter.DataEntry;
import com.mm.arc.datacenter.Device;
import com.mm.arc.datacenter.IPushDataInfo;
import com.mm.arc.datacenter.PushItem;
import com.mm.arc.db.DeviceManager;
import com.mm.arc.device.config.defence.DefenceConfigModule;
import com.mm.arc.device.config.defence.DefenceConfigTask;
import com.mm.arc.device.config.defence.DefenceStateGetTask;
import com.mm.arc.home.HomeActivity;
import com.mm.arc.params.OUT_GetDefenceState;
import com.mm.arc.utility.UIUtility;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class AlarmMsgDetailActivity extends BaseActivity implements View.OnClickListener, DefenceConfigTask.OnDefenceUpdateListener, DefenceStateGetTask.OnDefenceStateGetListener {

    private IPushDataInfo mPush;
    private TextView picTab;
    private TextView videoTab;

    private PushItem mItem;
    /**
     * Raw "type" extra: parsed for uid and time when no "id" extra is given, and compared with
     * "listview" when leaving.
     */
    private String mType;
    private Device mDevice;
    /**
     * Injected from btn_defence; onNewIntent disables it until a state answer or handler message
     * enables it again.
     */
    @InjectView(R.id.btn_defence)
    private Button mBtnDefence;
    /**
     * True only after a state read with both bEnable and bSceneEnable set, or after a successful
     * arm; it decides which request onDefenceClick sends.
     */
    private boolean mIsDefenced;
    /**
     * Task handles are kept only so onStop can cancel them.
     */
    private AsyncTask mTurnOffTask;
    private AsyncTask mTurnOnTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.alarmmsgdetail_activity);
        mPush = DataEntry.instance().getPushIntgerface();
        // mType must be read before initData, which depends on the same intent.
        mType = getIntent().getStringExtra("type");
        initData();
        initUI();

        // Indices 0 and 1 are the same ones the tabs, setTitleTab and the back key use.
        this.addFragment(0, new AlarmMsgPictureFragment());
        this.addFragment(1, new AlarmMsgVideoFragment());

        this.checkStartParam();
        this.gotoFragment(mFragmentIndex);
        
        // The wait time comes from the net_request_wait_time resource; the answer arrives in
        // OnDefenceStateGetResult.
        DefenceConfigModule.instance().requestDefenceStateAsync(mDevice, this
                , this.getResources().getInteger(R.integer.net_request_wait_time));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("xxx", "intent content: " + intent.getStringExtra("type"));
        // 需要在onNewIntent中手动更新Intent，将新的Intent设置到Activity中用于
        // 后续getIntent()得到的是新的Intent
        setIntent(intent);
        // initData and initUI run again so the new message and its device replace the old ones.
        mType = intent.getStringExtra("type");
        initData();
        initUI();
        // The message may come from another device: its arm state is queried again, and the
        // button waits for the answer.
        mBtnDefence.setEnabled(false);
        DefenceConfigModule.instance().requestDefenceStateAsync(mDevice, this
                , this.getResources().getInteger(R.integer.net_request_wait_time));

        // Code 102 is posted to the fragment now showing only after mItem is reloaded, so
        // getPushItem already returns the new item.
        Message msg = new Message();
        msg.what = 102;
        this.getFragment(mFragmentIndex).postMessage(msg);      

        super.onNewIntent(intent);
    }

    @Override
    public void handlerMessage(Message msg) {
        // Code 1 carries an arm state in arg1: 0 gives the zone_cancel label and anything else
        // gives zone_ok. All messages still reach super.
        switch (msg.what) {
            case 1:
                int defenceState = msg.arg1;
                changeDefenceState(defenceState);
                break;
        }
        super.handlerMessage(msg);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On a back press on tab 1, the activity moves to tab 0 and updates the highlight; on tab
        // 0, it exits. Returning true keeps the default back handling from running.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mFragmentIndex != 0) {
                mFragmentIndex--;
                setTitleTab(mFragmentIndex);
                gotoFragment(mFragmentIndex);
            } else {
                exitActivity();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void gotoFragment(int position) {
        // The index is stored before switching, so the back key and the tab highlight see the same
        // position.
        this.mFragmentIndex = position;
        switchFragment(this.getFragment(this.mFragmentIndex), R.id.content);
    }

    @Override
    public void onClick(View v) {
        // The tabs are click targets only for media messages, so this acts only there.
        if (v == picTab) {
            setTitleTab(0);
            gotoFragment(0);
        } else if (v == videoTab) {
            setTitleTab(1);
            gotoFragment(1);
        }
    }

    /**
     * The tapped view is passed along as the attachment that returns in OnDefenceOn. When armed,
     * this disarms; otherwise it arms with scene mode ALL. The dialog is not cancelable until a
     * callback hides it.
     */
    public void onDefenceClick(View view) {
        this.showProgressDialog(mIsDefenced ? R.string.mm_defence_undefencing : R.string.mm_defence_defencing
                , false);
        if (mIsDefenced) {
            mTurnOffTask = DefenceConfigModule.instance().requestTrunoffDefenceAsync(mDevice, AlarmMsgDetailActivity.this
                    , AlarmMsgDetailActivity.this.getResources().getInteger(R.integer.net_request_wait_time)
                    , view);
        } else {
            mTurnOnTask = DefenceConfigModule.instance().requestTurnonDefenceByTypeAsync(mDevice, DefenceConfigModule.DEFENCE_SCENCE_MODE_ALL, false, AlarmMsgDetailActivity.this
                    , AlarmMsgDetailActivity.this.getResources().getInteger(R.integer.net_request_wait_time)
                    , view);
        }
    }

    @Override
    public void OnDefenceOn(int resCode, boolean needRetry, CTRL_ARM_DISARM_PARAM_EX_OUT stParix, Object attchment) {
        this.hindProgressDialog();
        // 0 marks the device armed and switches the label to disarm; -1 reports a device login
        // failure; a failure naming no source or link zones gets the generic zone-failed toast.
        if (resCode == 0) {
            mIsDefenced = true;
            this.showToast(R.string.mm_defence_defence_ok);
            mBtnDefence.setText(R.string.mm_defence_item_title_undefence);
        } else if (resCode == -1) {
            this.showToast(R.string.mm_login_device_fail);
        } else if (resCode != 0 && (stParix.dwLinkNum == 0 && stParix.dwSourceNum == 0)) {
            this.showToast(R.string.mm_zone_attend_failed);
        } else {
            View view = (View) attchment;
            switch (resCode) {
                case 0:
                    break;
                default:
                    // needRetry shows a confirm dialog; otherwise the failing zones are listed.
                    if (needRetry) {
                        this.showDoNothingConfirmDialog(R.string.mm_common_msg_title, R.string.mm_zone_attend_failed, R.string.mm_common_ok);
                    } else {
                        String strDfenceArea = this.getResources().getString(R.string.mm_defence_area); // 防区
                        String defNG = this.getResources().getString(R.string.mm_zone_attend_failed);
                        List<Integer> allArea = new ArrayList<Integer>();

                        // Source zones come first, then link zones, each shown plus one; for
                        // example, nSource {0,2} and nLink {4} with area label L give "L1,L3,L5".
                        for (int i = 0; i < stParix.dwSourceNum; i++) {
                            allArea.add(stParix.nSource[i]);
                        }

                        for (int i = 0; i < stParix.dwLinkNum; i++) {
                            allArea.add(stParix.nLink[i]);
                        }

                        StringBuffer sbFailReasonMsg = new StringBuffer();

						int count = allArea.size();
						for (int i = 0; i < count; i++) {
							sbFailReasonMsg.append(strDfenceArea);
							sbFailReasonMsg.append(allArea.get(i) + 1);
							if (i != count - 1) {
								sbFailReasonMsg.append(",");
							}
						}

                        String failMsg = "";
                        // For the CN locale, the failure text is appended directly; elsewhere, a
                        // space separates it.
                        String countryCode = getResources().getConfiguration().locale.getCountry();
                        if(countryCode.equals("CN")){
                            failMsg = sbFailReasonMsg.toString() + defNG;
                        }else{
                            failMsg = sbFailReasonMsg.toString() + " " + defNG;
                        }
                        this.showToast(failMsg);
                    }
                    break;
            }
        }
    }

    @Override
    public void OnDefenceOff(int resCode, Object attchment) {
        this.hindProgressDialog();
        // 0 marks the device disarmed and relabels the button to arm; -1 reports a login failure,
        // and any other code reports a disarm failure.
        if (resCode == 0) {
            mIsDefenced = false;
            this.showToast(R.string.mm_defence_undefence_ok);
            mBtnDefence.setText(R.string.mm_defence_item_title_defence);
        } else {
            this.showToast(resCode == -1 ? R.string.mm_login_device_fail : R.string.mm_zone_disAttend_failed);
        }
    }

    @Override
    public void OnDefenceStateGetResult(int result, OUT_GetDefenceState data) {
        // A nonzero result leaves the button as it was, disabled after a new intent.
        if (result == 0) {
            mBtnDefence.setEnabled(true);
            // The device counts as armed only if both flags are true; for example, bEnable true
            // with bSceneEnable false gives false, and the button offers to arm.
            mIsDefenced = !data.mStateInfo.bEnable || !data.mStateInfo.bSceneEnable ? false : true;
            mBtnDefence.setText(mIsDefenced ? R.string.mm_defence_item_title_undefence : R.string.mm_defence_item_title_defence);
        }
    }
    
    /**
     * Returns the item resolved by the most recent initData.
     */
    public PushItem getPushItem() {
        return mItem;
    }

    private void setTitleTab(int index) {
        // Index 0 highlights the picture tab and greys the video tab; any other index does the
        // reverse.
        boolean isFirst = index == 0 ? true : false;
        picTab.setBackgroundResource(isFirst ? R.drawable.news_title_lefttab_h : R.drawable.news_title_lefttab_n);
        picTab.setTextColor(this.getResources().getColor(isFirst ? R.color.tab_text_color_select : R.color.tab_text_color_unselect));
        videoTab.setBackgroundResource(isFirst ? R.drawable.news_title_righttab_n : R.drawable.news_title_righttab_h);
        videoTab.setTextColor(this.getResources().getColor(isFirst ? R.color.tab_text_color_unselect : R.color.tab_text_color_select));
    }

    /**
     * Reached only from handlerMessage code 1.
     */
    private void changeDefenceState(int state) {
        mBtnDefence.setEnabled(true);
        mBtnDefence.setText(state == 0 ? R.string.mm_common_zone_cancel : R.string.mm_common_zone_ok);
    }

    private void exitActivity() {

        // A null mType or "listview" just finishes; any other value first opens HomeActivity with
        // index 1 and a zoom animation.
        if (mType != null && mType.compareTo("listview") != 0) {
            Intent intent = new Intent();
            intent.setClass(this, HomeActivity.class);
            intent.putExtra("index", 1);
            startActivity(intent);
            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        }
        finish();
    }

    private void initData() {
        // -1 means no "id" extra; the "type" text is then parsed for uid and time to find the
        // item. Otherwise, the item is looked up by id.
        int id = this.getIntent().getIntExtra("id", -1);
        if (id == -1) {
            String type = this.getIntent().getStringExtra("type");
            PushItem tmp = PushItem.parseAlarmMsg(type);
            String uid = tmp.getUid();
            long time = tmp.getTime();
            mItem = mPush.getPushItemByUIDAndTime(uid, time);
        } else {
            mItem = mPush.getPushItemByID(id);
        }

        // The item is marked read on every create and new intent, and its uid then selects the
        // device.
        mPush.markPushMsgRead(mItem);
        mDevice = DeviceManager.instance().getDeviceByUID(mItem.getUid());
    }

    private void initUI() {
        View title_Visiable;
        View title_None;

        // Media messages show the tab bar and hide the plain title; other messages do the reverse.
        // The back arrow is taken from whichever bar is visible.
        if (UIUtility.isMediaMSG(mItem)) {
            title_Visiable = findViewById(R.id.title_tab);
            title_None = findViewById(R.id.title_text);

            picTab = (TextView) findViewById(R.id.title_tab_left);
            picTab.setText(R.string.mm_notice_segment_pic);
            picTab.setClickable(true);
            picTab.setOnClickListener(this);

            videoTab = (TextView) findViewById(R.id.title_tab_right);
            videoTab.setText(R.string.mm_notice_segment_video);
            videoTab.setClickable(true);
            videoTab.setOnClickListener(this);

            // The tab highlight follows the fragment index currently set.
            this.setTitleTab(mFragmentIndex);
        } else {
            title_Visiable = findViewById(R.id.title_text);
            title_None = findViewById(R.id.title_tab);
            TextView title_center = (TextView) title_Visiable.findViewById(R.id.title_center);
            title_center.setText(R.string.mm_noticeDetaillist_title);
        }
        title_Visiable.setVisibility(View.VISIBLE);
        title_None.setVisibility(View.GONE);
        ImageView title_left_image = (ImageView) title_Visiable.findViewById(R.id.title_left_image);
        title_left_image.setImageResource(R.drawable.equipment_title_back_n);
        title_left_image.setVisibility(View.VISIBLE);
        title_left_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitActivity();
            }
        });
    }

    @Override
    protected void onStop() {
        // The dialog is hidden here because cancelled tasks may deliver no callback to hide it.
        this.hindProgressDialog();
        super.onStop();
        if (mTurnOffTask != null)
            mTurnOffTask.cancel(true);
        if (mTurnOnTask != null)
            mTurnOnTask.cancel(true);
    }
}
