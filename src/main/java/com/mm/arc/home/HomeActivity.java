/*
 * Hosts the app's two main screens: the device list at index 0 and the alarm message list at index
 * 1, switched through fragment helpers inherited from BaseActivity. When the launching intent
 * marks a push event, it shows the alarm list and opens that message's detail screen. Back steps
 * the index down and, at index 0, asks before sending SplashActivity an exit request.
 */
package com.mm.arc.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.mm.arc.R;
import com.mm.arc.alarmlist.AlarmMsgDetailActivity;
import com.mm.arc.alarmlist.AlarmMsgListFragment;
import com.mm.arc.base.BaseActivity;
import com.mm.arc.base.EventId;
import com.mm.arc.datacenter.PushItem;
import com.mm.arc.db.DeviceDBHelper;
import com.mm.arc.db.PushManager;
import com.mm.arc.devicelist.DevicelistFragment;
import com.mm.arc.params.AppDefine.IntentKey;

import java.lang.reflect.Field;

public class HomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);

        initUI();
        // Runs before gotoFragment below, so any start index it leaves in mFragmentIndex is the
        // one shown first.
        checkStartParam();

        gotoFragment(mFragmentIndex);

        // The database is prepared by SplashActivity's worker thread; without it this activity
        // closes instead of showing data.
        if(!DeviceDBHelper.instance().isInit()){
            Log.d("apppro", "exit app2");
            // finish() does not leave onCreate, so it returns here and skips the push-event block.
            finish();
            return;
        }

        // 推送事件启动时打开事件详情
        Intent it = getIntent();
        // SplashActivity.gotoHomePage sets this to true whenever it received a push type; a plain
        // launch defaults to false.
        boolean isPushEvent = it.getBooleanExtra(IntentKey.PUSH_IS_PUSH_EVENT, false);
        if(isPushEvent){
            gotoFragment(1);

            // The message id travels under the literal key "id" with 0 as fallback; a null lookup
            // skips the detail screen and leaves the alarm list showing.
            int msgID = it.getIntExtra("id", 0);
            PushItem item = PushManager.instance().getPushItemByID(msgID);
            if(null != item) {
                Intent intent = new Intent();
                // All launch extras, including type and id, are copied so the detail screen reads
                // the same message.
                intent.putExtras(it);
                intent.setClass(getApplicationContext(), AlarmMsgDetailActivity.class);

                startActivity(intent);
                this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        }
    }

    /**
     * Reads the platform's internal status_bar_height resource id by reflection and converts it to
     * pixels; any failure is printed and leaves the result at 0.
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> c = null;
        Object dimen = null;
        Field field = null;
        int x = 0, statusBarHeight = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            dimen = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(dimen).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // With the two registered fragments this takes the alarm list (1) back to the
                // device list (0).
                if (mFragmentIndex != 0) {
                    gotoFragment(--mFragmentIndex);
                } else {
                    // OK starts SplashActivity with action "exit" and FLAG_ACTIVITY_CLEAR_TOP, and
                    // SplashActivity finishes on that action in both onCreate and onNewIntent.
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.mm_exit_app)
                            .setTitle(R.string.mm_common_msg_title).setCancelable(false)
                            .setPositiveButton(R.string.mm_common_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent it = new Intent();
                                    it.setClass(HomeActivity.this, SplashActivity.class);
                                    it.putExtra("action", "exit");
                                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                    startActivity(it);
                                }
                            })
                            .setNegativeButton(R.string.mm_common_cancel,new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
                // Consuming the back press keeps default handling from closing the activity
                // without the dialog.
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 初始化fragment
     */
    public void initUI() {

        DevicelistFragment deviceListFragment = new DevicelistFragment();

        addFragment(0, deviceListFragment);
        addFragment(1, new AlarmMsgListFragment());
    }

    @Override
    public void gotoFragment(int index){
        // Stored before switching so back navigation sees the fragment now shown in R.id.content.
        mFragmentIndex = index;
        switchFragment(getFragment(mFragmentIndex), R.id.content);
    }

    @Override
    public void handleFragmentEvent(int id, Bundle data){
        // Only the two navigation events change the screen; every id is still passed on to
        // BaseActivity.
        switch (id){
            case EventId.EVENT_GOTOAlarmMsgList://事件列表
                gotoFragment(1);
                break;
            case EventId.EVENT_GOTODeviceList://设备列表
                gotoFragment(0);
                break;
        }

        super.handleFragmentEvent(id, data);
    }
}
