/*
 * Builds a configManager.setConfig JSON request that registers a mobile push client with a device
 * and lists the alarm events it subscribes to. Callers fill the public fields and then call
 * Serialize. Serialize nests the settings under params.table, keyed by m_registerId, and returns
 * the request as UTF-8 bytes, or null if building or encoding fails.
 */
package com.mm.arc.device.config.push;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushSetRequest
{
	public String m_strDevID;
	public String m_strDevName;
	
	public long  m_periodOfValidity; 
	
	public int				m_nAuthServerPort;
	public String	m_strAuthServerAddr;
	
	public String m_strPushServerAddr;
	public int    m_nPushServerPort;
	
	public String m_strPushServerAddrMain;
	public int    m_nPushServerPortMain;
	
	public String m_registerId;
	public String m_email;
	public String m_passWord;
	
	/**
	 * Subscription map: each key is an event code, optionally followed by '&' and a sub-code, and
	 * each value lists channel indexes or is null when none are given.
	 */
	public HashMap<String, ArrayList<Integer>> m_pushList;
	
	public PushSetRequest()
	{
		m_pushList  = new HashMap<String, ArrayList<Integer>>();
	}
	
	/**
	 * Sets only the registration, validity, credential and subscription fields; the server
	 * addresses, ports and device name keep their defaults until assigned. pushList must not be
	 * null, because Serialize iterates it.
	 */
	public PushSetRequest(String regsiterId, long time, String email, String password, HashMap<String, ArrayList<Integer>>  pushList )
	{
		this.m_registerId = regsiterId;
		this.m_periodOfValidity = time;
		this.m_email = email;
		this.m_passWord = password;
		this.m_pushList = pushList;
	}

	public byte[] Serialize()
	{
		JSONObject PushNotification = null ;
		try
		{	
			JSONObject reg = new JSONObject();
			reg.put("ServerType", "Android");
			reg.put("PeriodOfValidity", m_periodOfValidity);
			reg.put("AuthServerAddr", m_strAuthServerAddr);
			reg.put("AuthServerPort", m_nAuthServerPort);
			reg.put("PushServerAddr", m_strPushServerAddr);
			reg.put("PushServerPort", m_nPushServerPort);
			JSONObject pushServerAddrMain = new JSONObject();
			pushServerAddrMain.put("Address", m_strPushServerAddrMain);
			pushServerAddrMain.put("Port", m_nPushServerPortMain);
			reg.put("PushServerMain", pushServerAddrMain);
			reg.put("User", m_email);
			reg.put("Password", m_passWord);
			reg.put("Certificate", "");
			reg.put("SecretKey", "");
			reg.put("DevName", m_strDevName);
			reg.put("DevID", m_strDevID);
			JSONArray subScribes = new JSONArray();
			// HashMap iteration order is unspecified, so the order of entries in Subscribes can
			// differ between runs.
			Iterator<Map.Entry<String, ArrayList<Integer>>> iter = m_pushList.entrySet().iterator();
			while (iter.hasNext()) 
			{
				Map.Entry<String, ArrayList<Integer>> entry = iter.next();
				
				JSONObject pushType = new JSONObject();
				
				// Key "3&5" yields Code "3" and SubCode "5", and key "3" yields a JSON null
				// SubCode; any parts after a second '&' are dropped.
				String[] events = entry.getKey().split("&");
				
				pushType.put("Code", events[0]);
				
				if(events.length > 1)
				{
					pushType.put("SubCode", events[1]);
				}
				else
				{
					pushType.put("SubCode", JSONObject.NULL);
				}
				if(entry.getValue() == null)
				{
					pushType.put("Indexs", null);
				}
				else
				{
					JSONArray channels = new JSONArray(entry.getValue());
					pushType.put("Indexs", channels);
				}

				subScribes.put(pushType);
			}

			reg.put("Subscribes", subScribes);
			
			JSONObject table = new JSONObject();
			table.put(m_registerId, reg);
			
			JSONObject params = new JSONObject();
			params.put("table", table);
			params.put("name", "MobilePushNotification");
			params.put("channel", -1);  //全局配置
			
			PushNotification = new JSONObject();
			PushNotification.put("method", "configManager.setConfig");
			PushNotification.put("params", params);
		}
		catch (JSONException e)
		{
			// A JSON failure abandons the whole request, and the caller receives null instead of
			// partial bytes.
			e.printStackTrace();
			return null;
		}
		byte[] data = null;
		try
		{
			String strPush = PushNotification.toString();
			data = strPush.getBytes("utf-8");
		} 
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return data;
	}
}
