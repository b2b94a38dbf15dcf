/*
 * Entry point for arming, disarming and defence queries: each public method builds a task for a
 * device and starts it, and results come back through that task's listener. Arm and disarm share
 * one path. It fills a CTRL_ARM_DISARM_PARAM_EX with the device password and a state code, then
 * hands it to DefenceConfigTask on the thread pool executor. instance() lazily creates and then
 * reuses one shared object, and the constructor is also public.
 */
package com.mm.arc.device.config.defence;

import android.os.AsyncTask;

import com.company.NetSDK.CTRL_ARM_DISARM_PARAM_EX;
import com.mm.arc.datacenter.Device;

public class DefenceConfigModule {
    /**
     * DefenceConfigTask uses these same numbers: it maps a current scene of 1, 2, 3 (or 6) and 4
     * to the out, home, all and immediate zone buttons.
     */
    public static final int DEFENCE_SCENCE_MODE_OUT = 1;
    public static final int DEFENCE_SCENCE_MODE_HOME = 2;
    public static final int DEFENCE_SCENCE_MODE_ALL = 3;
    public static final int DEFENCE_SCENCE_MODE_RIGHTNOW = 4;


    private static DefenceConfigModule defenceConfigModule;

    public DefenceConfigModule() {
    }

    public static DefenceConfigModule instance() {
        if (defenceConfigModule == null) {
            defenceConfigModule = new DefenceConfigModule();
        }
        return defenceConfigModule;
    }

    /**
     * isForce selects forced arming (2) or normal arming (1). DefenceConfigTask reads emState 2 back
     * to report isForce. type is copied into emSceneMode without a range check.
     */
    public AsyncTask requestTurnonDefenceByTypeAsync(Device device, int type, boolean isForce,DefenceConfigTask.OnDefenceUpdateListener listener ,int waitTime, Object attachment) {
        CTRL_ARM_DISARM_PARAM_EX param = new CTRL_ARM_DISARM_PARAM_EX();
        // 2: 强制布防, 1: 普通布防
        param.stuIn.emState = isForce ? 2 : 1;
        param.stuIn.szDevPwd = device.getPassWord();
        param.stuIn.emSceneMode = type;
        return requestDefenceByTypeAsync(device, param,listener ,waitTime,attachment);
    }

    /**
     * Disarm leaves emSceneMode unset and reports through OnDefenceOff. When the device is armed,
     * DefenceConfigTask casts attachment to View and compares its tag with the current scene, so
     * attachment must be the pressed View.
     */
    public AsyncTask requestTrunoffDefenceAsync(Device device,DefenceConfigTask.OnDefenceUpdateListener listener ,int waitTime, Object attachment) {
        CTRL_ARM_DISARM_PARAM_EX param = new CTRL_ARM_DISARM_PARAM_EX();
        // 0: 撤防
        param.stuIn.emState = 0;
        param.stuIn.szDevPwd = device.getPassWord();
        return requestDefenceByTypeAsync(device,param,listener ,waitTime,attachment);
    }

    /**
     * Unlike the other requests, this one uses execute(), so it runs on AsyncTask's default serial
     * executor rather than the thread pool, and no task handle is returned.
     */
    public void requestDefenceStateAsync(Device device,DefenceStateGetTask.OnDefenceStateGetListener listener ,int waitTime) {
    	DefenceStateGetTask task = new DefenceStateGetTask(device, listener, waitTime);
    	task.execute();
    }

    /**
     * Returns the started task so a caller can keep or cancel it.
     */
    private AsyncTask requestDefenceByTypeAsync(Device device, CTRL_ARM_DISARM_PARAM_EX param,DefenceConfigTask.OnDefenceUpdateListener listener, int waitTime, Object attachment) {
    	DefenceConfigTask task = new DefenceConfigTask(device, param,listener,waitTime, attachment);
    	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }
    
    /**
     * A true isDefense makes DefenceAreaStateGetTask skip its alarm-state query.
     */
    public void requestDefenceAreaStateAsync(Device device, DefenceAreaStateGetTask.OnDefenceAreaStateGetListener listener, int waitTime, boolean isDefense) {
    	DefenceAreaStateGetTask mTask = new DefenceAreaStateGetTask(device, listener, waitTime, isDefense);
    	mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    public void requestDefenceVoiceAlarm(Device device, DefenceVoiceAlarmTask.OnDefenceVoiceAlarmListener listener,int waitTime) {
    	DefenceVoiceAlarmTask task = new DefenceVoiceAlarmTask(device,listener,waitTime);
    	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    public void requestDefenceNoVoiceAlarm(Device device, DefenceNoVoiceAlarmTask.OnDefenceNoVoiceAlarmListener listener,int waitTime) {
    	DefenceNoVoiceAlarmTask task = new DefenceNoVoiceAlarmTask(device,listener,waitTime);
    	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
