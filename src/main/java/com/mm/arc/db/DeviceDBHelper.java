/*
 * Holds the one SQLiteDatabase handle for "devicechannel.db" and the Context used to open it, and
 * defines the schema of its five tables. Callers store a Context with init, open the file with
 * open, then create the tables with initDataBase. getDatabase reopens the file from the stored
 * Context whenever the handle is null. Its synchronized methods lock the singleton, the same
 * object ChannelManager locks.
 */
package com.mm.arc.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DeviceDBHelper {
    private static final String DBNAME = "devicechannel.db";
    private static DeviceDBHelper dbHelper;
    /**
     * Set by init and cleared by unInit; clearing it does not close a database that is already
     * open.
     */
    private Context context;
    private SQLiteDatabase mDataBase;

    public static synchronized DeviceDBHelper instance(){
        if(null == dbHelper){
            dbHelper = new DeviceDBHelper();
        }
        return dbHelper;
    }

    public synchronized boolean isInit(){
        return context != null;
    }

    public synchronized void unInit(){
        context = null;
    }

    public synchronized void init(Context context){
        this.context = context;
    }

    public synchronized boolean open(){

        boolean isSuccess=true;


        // A null stored context makes this call throw NullPointerException, which is caught and
        // reported as false.
        try{
            mDataBase= context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE,null);
        }catch (Exception e){
            isSuccess=false;
            e.printStackTrace();
        }

        if(null == mDataBase){
            isSuccess = false;
        }

        return isSuccess;

    }

    public synchronized void close(){
        if(mDataBase != null){
            mDataBase.close();
            mDataBase = null;
        }
    }

    public synchronized SQLiteDatabase getDatabase(){
        if(mDataBase == null){
            // Uses the stored context; if that is null, opening fails and this returns null.
            open(context);
        }
        return mDataBase;
    }

    /**
     * 获取自增id
     */
    public synchronized int getSequence(String tableName){
        int id = -1;

        if(mDataBase == null){
            return id;
        }

        String sql = "SELECT seq FROM  sqlite_sequence WHERE name = ?";
        Cursor cursor = mDataBase.rawQuery(sql, new String[]{tableName});
        while (cursor.moveToNext()) {
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }

    public synchronized boolean open(Context context){

        boolean isSuccess=false;

        if(null != context){
            isSuccess=true;
            try{
                mDataBase = context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE,null);
            }catch (Exception e){
                isSuccess=false;
                e.printStackTrace();
            }
            if(null == mDataBase){
                isSuccess = false;
            }
        }

        return isSuccess;
    }

    /*初始化sqDataBase*/
    public void initDataBase(Context context,DB_TYPE dbType){
        // Table creation is skipped without notice unless open succeeded first. Each statement
        // uses IF NOT EXISTS, so repeated calls keep existing tables and their data.
        if(null == mDataBase){
            return;
        }

        mDataBase.execSQL(DEVICE_SQL);
        mDataBase.execSQL(CHANNEL_SQL);

        mDataBase.execSQL(GROUP_SQL);

        mDataBase.execSQL(PUSH_SQL);

        mDataBase.execSQL(ALARM_SQL);
    }

    public enum DB_TYPE{
        PHONE,PAD
    }

    private static final String DEVICE_SQL = "CREATE TABLE IF NOT EXISTS devices(id INTEGER PRIMARY KEY autoincrement,ip VARCHAR,port INTEGER,username VARCHAR,password VARCHAR,devicename VARCHAR,channelcount INTEGER,previewType INTEGER,playbackType INTEGER,uid VARCHAR,devicetype INTEGER,subscribe INTEGER)";
    
    /**
     * previewno defaults to -1, the value ChannelManager uses to mark regular channels; rows from
     * insertZeroChannel store 4 or 16.
     */
    private static final String CHANNEL_SQL = "CREATE TABLE IF NOT EXISTS channels(id INTEGER PRIMARY KEY autoincrement,did INTEGER,num INTEGER,name VARCHAR,isplay INTEGER DEFAULT 0,playNum INTEGER DEFAULT 0,previewno INTEGER DEFAULT -1,isfavorite INTEGER DEFAULT 0,isVTO INTEGER DEFAULT 0)";

    private static final String GROUP_SQL = "CREATE TABLE IF NOT EXISTS groups(id INTEGER PRIMARY KEY autoincrement,name VARCHAR,channelMap VARCHAR)";

    private static final String PUSH_SQL = "CREATE TABLE IF NOT EXISTS pushs(id INTEGER PRIMARY KEY autoincrement,ip VARCHAR,channelId INTEGER,type VARCHAR,uid VARCHAR,time LONG,read INTEGER)";
    
    private static final String ALARM_SQL = "CREATE TABLE IF NOT EXISTS alarmchannel(id INTEGER PRIMARY KEY autoincrement,name VARCHAR,did INTEGER,num INTEGER,state INTEGER)";

    public void updataDeviceInfo(String ip,String port,String username,String pass,String devicename,int chnCount,int prevType,int playBType,int deviceType,int id){

        String sql = "UPDATE devices SET ip=?,port=?,username=?,password=?,devicename=?,channelcount=? ,previewType = ?,playbackType = ?,deviceType = ? WHERE id=?";
        // Goes through getDatabase, so the file is opened from the stored context if needed. port
        // is bound as a string, and the column's INTEGER affinity stores numeric text as an
        // integer.
        DeviceDBHelper.instance().getDatabase().execSQL(sql,new Object[]{ip,port,username,pass,devicename,chnCount,prevType,playBType,deviceType,id});
    }
}
