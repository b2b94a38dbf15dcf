/*
 * Holds one SQLiteDatabase opened by name through the Context that init stores. getDatabase
 * reopens it lazily after close or after a failed open. Every method is synchronized on the
 * instance, so opening, closing and fetching never interleave. init must come first, because open
 * reads mContext.
 */
package com.mm.mobile.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class BaseDBControl {

	private String mDBName;
	
	protected Context mContext = null;
	protected SQLiteDatabase mDataBase = null;
	public BaseDBControl(String dbName){
		mDBName = dbName;
	}
	
	public synchronized void init(Context context) {
		mContext = context;
     	// A repeated init replaces the context but keeps a database that is already open.
     	if(mDataBase == null) {
     		open();
     	}
	}
	
	/**打开数据库*/
	public synchronized boolean open(){
		boolean bSucc = true;
		try {
			mDataBase = mContext.openOrCreateDatabase(mDBName,SQLiteDatabase.OPEN_READWRITE,null);
        } catch(Exception e) {
        	bSucc = false;
        	e.printStackTrace();
        }
		// Whether an exception occurred or a null came back, mDataBase stays null, so the next
		// getDatabase retries.
		if(null == mDataBase){
			bSucc = false;
		}
		return bSucc;
	}
	
	/**关闭数据库*/
	public synchronized void close() {
		if(mDataBase != null) {
            mDataBase.close();
            mDataBase = null;
        }
	}
	/**
	 * 获取数据库操作类对象
	 * @return SQLiteDatabase 返回数据库对象
	 */
	public synchronized SQLiteDatabase getDatabase() {
		if(mDataBase == null) {
			open();
		}
		// Can still return null when reopening fails, so callers must check the result.
		return mDataBase;
	}
	
}
