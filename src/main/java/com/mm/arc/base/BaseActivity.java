/*
 * Base activity that gives subclasses a message handler, toast and dialog helpers, and a registry
 * of fragments keyed by index. Fragments send events through handleFragmentEvent; EVENT_SHOWTOAST
 * shows the Bundle's KEY_STR string in a single reused toast. onCreate creates mHandler and the
 * FragmentControl, so it must run before postMessage, obtainMessage or switchFragment. The
 * progress dialog is static and shared by all instances; onDestroy dismisses and drops it. JPush
 * is told of each resume and pause, and isActivityShowing is true between onStart and onStop.
 */
package com.mm.arc.base;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.mm.arc.R;
import com.mm.arc.utility.SystemBarTintManager;
import com.mm.mobile.common.FragmentControl;

import roboguice.activity.RoboFragmentActivity;

public class BaseActivity extends RoboFragmentActivity implements IEventHandler, IMessageHandler
{
    private static final String TAG = "BaseActivity";
    public static final String KEY_STR = "str";
    
    protected static final int MSG_SUBCLASS_BASE = 10000;
    
    private Toast mBaseToast;
    
    protected int mFragmentIndex = 0;
    
    private FragmentControl mFragmentControl = null;
    private SparseArray<BaseFragment> mFragmentMap = new SparseArray<BaseFragment>();
    
    private BaseHandler mHandler;
    /**
     * Static, so one dialog is shared by every BaseActivity instance and stays bound to the
     * activity that created it until hindProgressDialog clears it.
     */
    private static ProgressDialog mProgressDialog = null;
    private boolean isActivityShowing = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        if (mHandler == null) {
            mHandler = new BaseHandler(this);
        }
        mFragmentControl = new FragmentControl(this);
    }
    
    private void initSystemBar(){
        // Translucent status needs API 19, which added FLAG_TRANSLUCENT_STATUS; the tint is
        // applied on every version.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true); // 设置沉浸式状态栏
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true); // 设置状态栏
        tintManager.setStatusBarTintResource(R.drawable.equipment_title_bg);
        tintManager.getConfig();
    }
    
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Sets or clears only this bit and keeps the other window flags; the change takes effect
        // through setAttributes.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    } 

    @Override
    protected void onResume()
    {
        super.onResume();
        // JPush's resume and pause hooks follow the activity lifecycle here, so every subclass
        // reports them.
        JPushInterface.onResume(this);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Dismisses the shared dialog, even one shown by another activity.
        hindProgressDialog();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        isActivityShowing = true;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        isActivityShowing = false;
    }
    
    public boolean isActivityShowing() {
        return isActivityShowing;
    }
    
    @Override
    public void handleFragmentEvent(int eventId, Bundle data)
    {
        switch (eventId)
        {
            case EventId.EVENT_SHOWTOAST:
                // BaseFragment.showToast puts the text under KEY_STR.
                showToast(data.getString(KEY_STR));
                break;
                
            default:
                break;
        }
    }
    
    protected void sendMessage(Handler handler, int what, int arg1, int arg2)
    {
        // A null handler is ignored; the message comes from that handler's pool.
        if (handler != null)
        {
            Message msg = handler.obtainMessage();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            handler.sendMessage(msg);
        }
    }
    
    /**
     * Empty default for subclasses to override.
     */
    public void handlerMessage(Message msg)
    {
    }
    
    protected void postMessage(Message msg) {
        mHandler.sendMessage(msg);
    }
    
    protected Message obtainMessage(int what) {
        return mHandler.obtainMessage(what);
    }
    
    public BaseHandler getHandler() {
        return mHandler;
    }
    
    protected void showToast(int id)
    {
        showToast(getString(id));
    }
    
    
    protected void showToast(String msg)
    {
        // One toast is kept and its text replaced, so a quick second call updates the toast on
        // screen instead of queueing another.
        if(mBaseToast == null) {
            mBaseToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else {
            mBaseToast.setText(msg);
        }
        mBaseToast.show();
    }
    
    protected void showToast(int id, int err)
    {
        // Does nothing once the activity is finishing or when the string is empty.
        if (!isFinishing())
        {
            String text = getString(id);
            if (text != null && !text.equals(""))
            {
                showToast(text);
            }
        }
    }
    
    public void showProgressDialog(int resId, boolean cancelable) {
        String hintStr = getResources().getString(resId);
        showProgressDialog(hintStr, cancelable);
    }
    
    public void showProgressDialog(String msg, boolean cancelable) {
        // The first call creates the dialog; later calls update the message and cancelable flag,
        // but a call while it is showing is ignored and the old text stays.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(msg);
            mProgressDialog.setCancelable(cancelable);
        }
        else if (mProgressDialog.isShowing()) {
            return;
        } else {
            mProgressDialog.setMessage(msg);
            mProgressDialog.setCancelable(cancelable);
        }
        mProgressDialog.show();
    }
    
    public void showDoNothingConfirmDialog(int titleResId, int msgResId, int btnResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The button has no listener, so it only closes the dialog, and back cannot dismiss it.
        builder.setMessage(msgResId).setTitle(titleResId).setCancelable(false)
                .setPositiveButton(btnResId, null).show();
    }
    
    public void showDoNothingConfirmDialog(int titleResId, String msg, int btnResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setTitle(titleResId).setCancelable(false)
                .setPositiveButton(btnResId, null).show();
    }
    
    public void hindProgressDialog() {
        // A dialog the user cancelled is dropped too, so no later show reuses it after its
        // activity is gone; dismiss does nothing to a dialog that is not showing.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
    
    public void checkStartParam()
    {
        // Reads the starting fragment index from the intent extra index, defaulting to 0.
        mFragmentIndex = getIntent().getIntExtra("index", 0);
    }
    
    public BaseFragment getFragment(int index)
    {
        return mFragmentMap.get(index);
    }
    
    public int getFragmentCount()
    {
        return mFragmentMap.size();
    }
    
    public void addFragment(int index, BaseFragment fragment)
    {
        // The first registration for an index wins; later ones are logged and ignored.
        if (mFragmentMap.get(index) != null)
        {
            Log.d(TAG, "fragment is exist");
        }
        else
        {
            mFragmentMap.put(index, fragment);
        }
    }
    
    public void switchFragment(BaseFragment newFragment, int replaceId)
    {
        if(null != newFragment)
        {
            // The index is recorded before the replace, so mFragmentIndex names the incoming
            // fragment; a null fragment changes nothing.
            mFragmentIndex = newFragment.getFragmentIndex();
            mFragmentControl.replaceFragment(newFragment.getAnimatorType(), replaceId, newFragment);
        }
    }
    
    public void gotoFragment(int index)
    {
        // The base version only logs; subclasses supply the navigation.
        Log.d(TAG, "[error] child must implement gotoFragment");
    }
}
