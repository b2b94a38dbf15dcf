/*
 * Runs subclass work in the background on a logged-in device. doInBackground logs into
 * mLoginDevice and returns the login error code when the handle is 0. Otherwise it runs doTask,
 * releases the login by device id, and returns doTask's result.
 */
package com.mm.arc.base;

import android.os.AsyncTask;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.arc.datacenter.Device;
import com.mm.arc.device.login.ArcLoginModule;

public abstract class BaseTask extends AsyncTask<String, Integer, Integer>
{
    protected Device mLoginDevice;

    protected abstract Integer doTask(LoginHandle handle,String ... params);
    
    @Override
    protected Integer doInBackground(String ... params) {
        LoginHandle handle = ArcLoginModule.instance().loginToDevice(mLoginDevice);
        if (handle.handle == 0){
            return handle.errorCode;
        }
        
        Integer retval = doTask(handle,params);
        LoginManager.instance().release(String.valueOf(mLoginDevice.getId()));
        return retval;
    }
}
