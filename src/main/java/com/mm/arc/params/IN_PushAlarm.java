/*
 * Carries the settings for registering alarm push delivery: server endpoints and ports, device
 * identity, developer credentials, numbers to call and a per-key list of integers. The constructor
 * fills in the protocol version and the server defaults; every other field stays null or zero
 * until the caller sets it.
 */
package com.mm.arc.params;

import java.util.ArrayList;
import java.util.HashMap;

public class IN_PushAlarm {
    	public int    nProtocolVersion;       //协议版本，目前为1
    	
    	public String strAuthServerAddress;   //AUTHTOKEN获取服务器地址
    	public int    nAuthServerPort;        //AUTHTOKEN获取服务器端口
    	public String strPushServerAddress;   //PUSH服务主用服务器地址
    	public int    nPushServerPort;        //PUSH服务主用服务器端口
    	public String strPushServerAddressMain;   //备用服务器地址
    	public int    nPushServerPortMain;        //备用服务器端口
    	public long   nPeriodOfValidity;         //设备注册周期
    	
    	public String strDevID;                 //当前设备UUID
    	public String strDevName;               //当前设备名字
    	public String strDeveloperEmail;        //开发者账号
    	public String strDeveloperPassword;     //开发者密码
    	public String strRegisterId;			  //注册id
    	public String strNoAnsweredNumbers;     //报警无人接听的号码，支持多个号码，以;隔开
    	public String strAppID;                 //设备注册返回的应用RID
    	public String strConfigName;
    	public HashMap<String, ArrayList<Integer>> mapPushList;
    	/**
    	 * The primary and backup push servers start on the same HTTPS endpoint, both on port 443;
    	 * the number list and application id start as the text 0 rather than null.
    	 */
    	public IN_PushAlarm(){
    		nProtocolVersion = 1;
    		strAuthServerAddress = "https://www.google.com/accounts/ClientLogin";
    		nAuthServerPort = 443;
    		strPushServerAddress = "https://android.apis.google.com/c2dm/send";
    		nPushServerPort = 443;
    		strPushServerAddressMain = "https://android.apis.google.com/c2dm/send";
    		nPushServerPortMain = 443;
    		strNoAnsweredNumbers = "0";
    		strAppID = "0";
    	}
    	
 }
