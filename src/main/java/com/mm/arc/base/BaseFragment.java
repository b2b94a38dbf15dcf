/*
 * Base fragment that forwards events to its host activity and owns a message handler. onAttach
 * keeps the host when it implements IEventHandler and onDetach drops it, so sendToActivity reaches
 * only an attached host. postToActivity wraps an event in a MSG_SEND_TO_ACTIVITY message, and
 * handlerMessage later turns that message back into sendToActivity, which defers delivery through
 * the handler. showToast reaches the screen through BaseActivity's EVENT_SHOWTOAST.
 */
package com.mm.arc.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment implements IEventSender, IMessageHandler
{
    protected static final int MSG_SUBCLASS_BASE    = 1000;
    protected static final int MSG_SEND_TO_ACTIVITY = 0;
    
    protected BaseActivity mActivity = null;
    protected View mRootView = null;
    
    private IEventHandler mEventHandler;
    private BaseHandler mHandler;
    
    private boolean isShowing = false;
    
    /**
     * 子类实现时需要在子类的onStart方法中首先调用这个方法
     */
    @Override
    public void onStart()
    {
        super.onStart();
        isShowing = true;
    }
    
    /**
     * 子类实现时需要在子类的onStop方法中首先调用这个方法
     */
    @Override
    public void onStop()
    {
        super.onStop();
        isShowing = false;
    }

    public boolean isFragmentVisiable() {
        return isShowing;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (mHandler == null) {
            // Created here, so postMessage and the other handler helpers need onCreate to have
            // run.
            mHandler = new BaseHandler(this);
        }
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        
        if (activity instanceof IEventHandler)
        {
            mEventHandler = (IEventHandler)activity;
        }
    }
    
    @Override
    public void onDetach()
    {
        super.onDetach();
        mEventHandler = null;
    }
    
    @Override
    public void sendToActivity(int eventId, Bundle data)
    {
        // Events sent while the fragment is detached are dropped.
        if (null != mEventHandler)
        {
            mEventHandler.handleFragmentEvent(eventId, data);
        }
    }
    
    public void postToActivity(int eventId, Bundle data)
    {
        Message msg = Message.obtain();
        msg.what = MSG_SEND_TO_ACTIVITY;
        msg.arg1 = eventId;
        // The Bundle travels inside the message and is returned by getData in handlerMessage.
        msg.setData(data);
        postMessage(msg);
    }
    
    @Override
    public void handlerMessage(Message msg)
    {
        // A subclass that overrides this must pass MSG_SEND_TO_ACTIVITY on to super, or posted
        // events are lost.
        switch (msg.what)
        {
            case MSG_SEND_TO_ACTIVITY:
                sendToActivity(msg.arg1, msg.getData());
                break;
            default: 
                break;
        }
    }
    
    public void postMessage(Message msg) {
        mHandler.sendMessage(msg);
    }
    
    protected void postMessageDelayed(Message msg, long delayMillis) {
        mHandler.sendMessageDelayed(msg, delayMillis);
    }
    
    protected Message obtainMessage(int what) {
        return mHandler.obtainMessage(what);
    }
    
    protected void removeMessage(int what) {
        mHandler.removeMessages(what);
    }
    
    protected void showToast(int id)
    {
        // getString needs an attached activity, so the toast is skipped otherwise.
        if (getActivity() != null)
        {
            showToast(getString(id));
        }
    }
    
    protected void showToast(String msg)
    {
        Bundle data = new Bundle();
        data.putString(BaseActivity.KEY_STR, msg);
        sendToActivity(EventId.EVENT_SHOWTOAST, data);
    }
    
    protected void sendMessage(Handler handler, int what, int arg1, int arg2)
    {
        if (handler != null)
        {
            Message msg = handler.obtainMessage();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            handler.sendMessage(msg);
        }
    }
    
    protected void sendMessage(Handler handler, int what, int arg1, Object obj)
    {
        if (handler != null)
        {
            Message msg = handler.obtainMessage();
            msg.what = what;
            msg.arg1 = arg1;
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    }
    
    public boolean onBackPressed()
    {
        // Returning false means the fragment did not consume the back press.
        return false;
    }
    
    public void onRightPressed()
    {
    }
    
    public BaseHandler getHandler() {
        return mHandler;
    }
    
    public int getAnimatorType()
    {
        return 0;
    }
    
    public int getFragmentIndex()
    {
        // BaseActivity.switchFragment stores this value as its current fragment index.
        return 0;
    }
}
