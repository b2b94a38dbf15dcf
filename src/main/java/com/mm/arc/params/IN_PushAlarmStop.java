/*
 * Names which registration to stop, by its application id and register id.
 */
package com.mm.arc.params;

public class IN_PushAlarmStop {
    	
    	public String strAppID;                 //设备注册返回的应用RID
    	public String strRegisterID;              //设备注册返回的RegisterID
    	 	
 }
