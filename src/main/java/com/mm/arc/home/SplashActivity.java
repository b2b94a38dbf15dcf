/*
 * Launch screen that prepares the device database once, then forwards to HomeActivity with any
 * push message named in its intent. When the database is not ready, a worker thread initializes
 * it, holds the splash for at least two seconds and signals the main-thread handler, which checks
 * connectivity and either moves on or shows a no-network dialog. The static isFirst flag makes
 * later resumes repeat that check, so returning from system settings retries. An "exit" action
 * finishes the activity instead.
 */
package com.mm.arc.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.mm.Component.NameSolution.INameSolution;
import com.mm.arc.R;
import com.mm.arc.db.DeviceDBHelper;
import com.mm.arc.params.AppDefine.IntentKey;
import com.mm.arc.utility.UIUtility;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class SplashActivity extends Activity {

    private final static int GOTO_MAINACTIVITY = 1;
    private final static long MIN_WAIT_TIME = 2 * 1000;
    /**
     * Static, so it stays false for the rest of the process once the first GOTO_MAINACTIVITY
     * message is handled.
     */
    private static boolean isFirst = true;
    int mMsgID;
    String mType;
    private long startTime = 0;

    private boolean isDialogShow = false;
    /**
     * Created during construction on the main thread, so its messages are handled there even when
     * sent from sqlThread.
     */
    private SplashHandle mHandler = new SplashHandle(this);


    @SuppressWarnings({ "unused" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        startTime = System.currentTimeMillis();
        Intent it = getIntent();
        mType = it.getStringExtra("type");
        mMsgID = it.getIntExtra("id", 0);
        String action = it.getStringExtra("action");
        if(action != null && action.equals("exit")) {
            finish();
        } else if (!DeviceDBHelper.instance().isInit()) {
            UIUtility.checkInit(this);

            new sqlThread().start();
        } else {
            // Database already prepared earlier in the process, so there is no delay and no
            // network check.
            gotoHomePage();
        }
    }

    class sqlThread extends Thread {

        @Override
        public void run() {
            INameSolution.instance();
            DeviceDBHelper.instance().init(getApplicationContext());
            DeviceDBHelper.instance().open();

            DeviceDBHelper.instance().initDataBase(SplashActivity.this, DeviceDBHelper.DB_TYPE.PHONE);

            DeviceDBHelper.instance().close();

            long nowTime = System.currentTimeMillis();
            long costTime = (nowTime - startTime);
            // Pads the splash to MIN_WAIT_TIME: if setup ended 700 ms after startTime the thread
            // sleeps 1300 ms; at 2500 ms it does not sleep.
            if (costTime < MIN_WAIT_TIME) {
                try {
                    Thread.sleep(MIN_WAIT_TIME - costTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            mHandler.sendEmptyMessage(GOTO_MAINACTIVITY);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A missing action forwards again; "view_event" replaces the pending push type and id
        // first; any other action is ignored.
        String action = intent.getStringExtra("action");
        if (action == null) {
            gotoHomePage();
        }else if(action.equals("view_event")) {
            mType = intent.getStringExtra("type");
            mMsgID = intent.getIntExtra("id", 0);
            gotoHomePage();

        }else if(action.equals("exit")){
            finish();
        }
    }

    private void gotoHomePage() {
        Intent it = new Intent();
        it.putExtra("type", mType);
        it.putExtra("id", mMsgID);
        // The flag is true exactly when a type was received; clearing mType keeps a repeated call,
        // such as from onResume, from reopening the same event, and the kept mMsgID is ignored
        // once the flag is false.
        it.putExtra(IntentKey.PUSH_IS_PUSH_EVENT, mType == null ? false:true);
        mType = null;

        it.setClass(getApplicationContext(), HomeActivity.class);

        startActivity(it);
        this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    /**
     * Holds the activity weakly so a queued message does not keep it alive; once it is collected,
     * messages are dropped.
     */
    private static class SplashHandle extends Handler {
        private final WeakReference<SplashActivity> mActivity;

        public SplashHandle(SplashActivity activity) {
            mActivity = new WeakReference<SplashActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Cleared before the activity check, so even a dropped message enables the onResume
            // retry.
            isFirst = false;
            if (mActivity.get() != null) {
                switch (msg.what) {
                    case GOTO_MAINACTIVITY:
                        boolean isNetWorkOK = mActivity.get().checkNetworkInfo();
                        if (isNetWorkOK) {
                            mActivity.get().gotoHomePage();
                        }
                        break;
                    default:

                        break;
                }
            }
        }
    }

    /**
     * 判断网络是否连接，如果没有连接到网络，跳转到响应界面让用户进行设网
     *
     * @return true表示网络连接，false表示网络没有连接
     */
    private boolean checkNetworkInfo() {
        boolean ret = true;
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // 移动网络
        State mobile = null;
        State wifi = null;

        if (null != conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)) {
            mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        }

        // wifi
        if (null != conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)) {
            wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        }

        // Connecting counts as available; the wifi comparison needs no null check because a null
        // state matches neither constant.
        if (mobile != null && (mobile == State.CONNECTED || mobile == State.CONNECTING)) { // 移动网络
            // no
            // op
        } else if ((wifi == State.CONNECTED || wifi == State.CONNECTING)) { // wifi
            // no
            // op
        } else { // 均无可用网络，则进入提示界面
            // A dialog already on screen is not shown again; the call still reports no network.
            if (isDialogShow) {
                ret = false;
            } else {
                new AlertDialog.Builder(SplashActivity.this)
                        .setTitle(R.string.mm_common_msg_title)
                        .setMessage(R.string.mm_common_msg_no_network)
                        .setCancelable(false)
                        .setPositiveButton(R.string.mm_common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isDialogShow = false;
                                String action = Settings.ACTION_SETTINGS;
                                // The retry after settings comes from onResume re-sending
                                // GOTO_MAINACTIVITY when the user returns.
                                startActivityForResult(new Intent(action), 2);
                            }
                        })
                        .setNegativeButton(R.string.mm_common_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                isDialogShow = false;
                                dialog.cancel();
                                // Cancel continues to HomeActivity without a network connection.
                                gotoHomePage();

                            }
                        }).show();
                isDialogShow = true;
                ret = false;
            }
        }
        return ret;
    }

    private boolean isFlyme() {
        try {
            final Method method = Build.class
                    .getMethod("hasSmartBar");
            return method != null;
        } catch (final NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * 禁用返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed, so the splash is left only by navigation or an exit action.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Drops any GOTO_MAINACTIVITY message still queued so it is not handled after destroy.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        JPushInterface.onResume(this);
        super.onResume();

        // Skipped on first launch, when sqlThread sends the message itself.
        if(!isFirst) {
            mHandler.sendEmptyMessage(GOTO_MAINACTIVITY);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        JPushInterface.onPause(this);
        super.onPause();
    }
}
