/*
 * Stores the phone's UID under the key phone_uid in the private shared preferences file
 * arc_config, through a single lazily created instance.
 */
package com.mm.arc.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {
    private final static String PHONEUID = "phone_uid";
    private final static String PRENAME = "arc_config";
    
    private SharedPreferences mConfig = null;
    private static Context mContext = null;
    
    private PreferencesHelper(){}
    /**
     * The holder class builds the instance when it is first used, and the JVM runs that creation
     * only once, even across threads.
     */
    private static class Instance{
        private static PreferencesHelper ph = new PreferencesHelper();
    }
    
    public static PreferencesHelper getInstance(Context context){
        // Each call overwrites the stored application context; getInstance must run before any
        // other method, because getConfig reads that context.
        mContext = context.getApplicationContext();
        return Instance.ph;
    }
    
    public String getPhoneUID(){
        // Returns null if no UID has been saved yet.
        String strUID = getConfig().getString(PHONEUID, null);
        return strUID;
    }
    public void setPhoneUID(String UID){
        SharedPreferences config = getConfig();
        SharedPreferences.Editor editor = config.edit();
        editor.putString(PHONEUID, UID);
        editor.commit();
    }
    
    private SharedPreferences getConfig(){
        if(mConfig == null){
            mConfig = mContext.getSharedPreferences(PRENAME, Context.MODE_PRIVATE);
        }
        return mConfig;
    }
}
