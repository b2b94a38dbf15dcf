/*
 * Keeps variant-specific settings in one lazily created shared instance: demo devices, a variant
 * string, push sender and key values, an identifier and several on/off switches. Each switch is
 * held as the text true or false, so callers compare strings, and any other text can be stored.
 */
package com.mm.arc.utility;

import com.mm.arc.datacenter.Device;

import java.util.List;

public class OEMConfig {
	/**
	 * Null until setDemoDevices is called; the getter returns the same list object that was
	 * stored.
	 */
	private List<Device> m_demoDevices = null;
	private String oemString = "none";
	private String isSkipCheckPirate = "true";
	private String sender_ID = "YOUR_SENDER_ID";
	private String apiKey = "YOUR_API_KEY";
	
	private String identifier = "DH";
	private String isIdentifier = "true";
	private String enableVTO = "false";
	private String isOSVersion = "false";

	private static OEMConfig m_instance = null;

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static OEMConfig instance() {
		if (m_instance == null)
			m_instance = new OEMConfig();

		return m_instance;
	}

	public void setDemoDevices(List<Device> demoDevices) {
		m_demoDevices = demoDevices;
	}

	public List<Device> getDemoDevices() {
		return m_demoDevices;
	}

	public String getOemString() {
		return oemString;
	}

	public void setOemString(String strValue) {
		oemString = strValue;
	}
	
	public String getIsSkipCheckPirate() {
		return isSkipCheckPirate;
	}

	public void setIsSkipCheckPirate(String strValue) {
		isSkipCheckPirate = strValue;
	}
	
	public String getSender_ID() {
		return sender_ID;
	}

	public void setSender_ID(String strValue) {
		sender_ID = strValue;
	}
	
	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String strValue) {
		apiKey = strValue;;
	}
	
	public String getIsIdentifier() {
		return isIdentifier;
	}

	public void setIsIdentifier(String strValue) {
		isIdentifier = strValue;;
	}
	
	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String strValue) {
		identifier = strValue;
	}
	
	public String getEnableVTO() {
		return enableVTO;
	}

	public void setEnableVTO(String strValue) {
		enableVTO = strValue;
	}
	
	public String getIsOSVersion() {
		return isOSVersion;
	}

	public void setIsOSVersion(String strValue) {
		isOSVersion = strValue;
	}
	
}
