/*
 * Maps alarm type strings to a string resource id for the type's display name and to a display
 * type that decides what extra detail appears beside that name. One shared instance is created
 * lazily by the synchronized getInstance, and its constructor fills a HashMap once. After that,
 * the three lookups only read the map. Types missing from the map are not of interest, fall back
 * to the unknow_alarm name, and get the name-only display type.
 */
package com.mm.arc.alarmlist;

import com.mm.arc.R;

import java.util.HashMap;
import java.util.Map;

public class AlarmTypeManager
{
	/**
	 * Each constant's value, not its field name, is the lookup key that gets matched. So
	 * EMERGENCY_CALL_FIRE matches "Fire" and BypassModeChange matches "Alarm"; every string
	 * constant here is registered in the constructor.
	 */
	public static final String unknow_alarm = "unknow_alarm";
	public static final String MacConflict = "MacConflict";
	public static final String AlarmNet = "AlarmNet";
	public static final String AlarmIPC = "AlarmIPC";
	public static final String StorageFailure = "StorageFailure";
	public static final String StorageLowSpace = "StorageLowSpace";
	public static final String StorageNotExist = "StorageNotExist";
	public static final String VideoMotion = "VideoMotion";
	public static final String VideoLoss = "VideoLoss";
	public static final String VideoBlind = "VideoBlind";
	public static final String AlarmLocal = "AlarmLocal";
	public static final String IPConflict = "IPConflict";
	public static final String NetAbort = "NetAbort";
	public static final String NetMonitorAbort = "NetMonitorAbort";
	public static final String SoundAlarm = "SoundAlarm";
	public static final String SilentAlarm = "SilentAlarm";
	public static final String AlarmInputSourceSignal ="AlarmInputSourceSignal";
	public static final String ArmModeChange =  "ArmModeChange";
	public static final String RCEmergencyCall = "RCEmergencyCall";
	public static final String EMERGENCY_CALL_FIRE = "Fire";
	public static final String EMERGENCY_CALL_DURESS = "Duress";
	public static final String EMERGENCY_CALL_ROBBEr = "Robber";
	public static final String EMERGENCY_CALL_MDEICAL = "Medical";
	public static final String EMERGENCY_CALL_EMERGENCY = "Emergency";
	public static final String ChassisIntruded = "ChassisIntruded" ;
	public static final String PowerFault =  "PowerFault";
	public static final String BatteryLowPower =  "BatteryLowPower";
	public static final String PSTNBreakLine =  "PSTNBreakLine";
	public static final String BypassModeChange =  "Alarm";
	public static final String RemoteControlStatus =  "RemoteControl";
	public static final String WireLessDevLowPower =  "WireLessDevLowPower";
	public static final String SensorAbnormal =  "SensorAbnormal";
	
	
	/**
	 * Display types decide what goes with the alarm name: 0 adds the channel and is used by the
	 * three video alarms; 1 adds the area and is used only by AlarmLocal; 2 is the name alone,
	 * used by every other registered type and by unknown ones.
	 */
	public static final int DISPLAY_TYPE_NAME_AND_AREA = 1;
	public static final int DISPLAY_TYPE_NAME_AND_CHANNEL = 0;
	public static final int DISPLAY_TYPE_NAME = 2;

	static int g_notificationNumber = 100;
	/**
	 * Map value pairing a string resource id for the name with one of the DISPLAY_TYPE_ values.
	 */
	private class AlarmType
	{
		public int nameID;
		public int displayType;

		public AlarmType(int id, int type)
		{
			nameID = id;
			displayType = type;
		}
	}

	/**
	 * Filled only in the constructor and never changed afterwards by this class, so each key is
	 * one of the string constants above.
	 */
	private Map<String, AlarmType> m_TypeMap = new HashMap<String, AlarmType>();
	private static AlarmTypeManager g_AlarmTypeManager = null;

	private AlarmTypeManager()
	{
		// The unknow_alarm entry must stay registered, because getTypeResource reads it for every
		// unrecognised type and would throw a NullPointerException without it.
		m_TypeMap.put(unknow_alarm, new AlarmType(R.string.unknow_alarm, DISPLAY_TYPE_NAME));
		m_TypeMap.put(AlarmInputSourceSignal, new AlarmType(R.string.AlarmInputSourceSignal,DISPLAY_TYPE_NAME));
		m_TypeMap.put(AlarmLocal, new AlarmType(R.string.AlarmLocal, DISPLAY_TYPE_NAME_AND_AREA));
		m_TypeMap.put(ArmModeChange, new AlarmType(R.string.ArmModeChange, DISPLAY_TYPE_NAME));
		m_TypeMap.put(RCEmergencyCall, new AlarmType(R.string.RCEmergencyCall, DISPLAY_TYPE_NAME));
		m_TypeMap.put(EMERGENCY_CALL_FIRE, new AlarmType(R.string.mm_emergency_call_fire, DISPLAY_TYPE_NAME));
		m_TypeMap.put(EMERGENCY_CALL_DURESS, new AlarmType(R.string.mm_emergency_call_duress, DISPLAY_TYPE_NAME));
		m_TypeMap.put(EMERGENCY_CALL_ROBBEr, new AlarmType(R.string.mm_emergency_call_robber, DISPLAY_TYPE_NAME));
		m_TypeMap.put(EMERGENCY_CALL_MDEICAL, new AlarmType(R.string.mm_emergency_call_medical, DISPLAY_TYPE_NAME));
		m_TypeMap.put(EMERGENCY_CALL_EMERGENCY, new AlarmType(R.string.mm_emergency_call_emergency, DISPLAY_TYPE_NAME));
		m_TypeMap.put(ChassisIntruded, new AlarmType(R.string.ChassisIntruded, DISPLAY_TYPE_NAME));		
		m_TypeMap.put(PowerFault, new AlarmType(R.string.PowerFault, DISPLAY_TYPE_NAME));		
		m_TypeMap.put(BatteryLowPower, new AlarmType(R.string.BatteryLowPower, DISPLAY_TYPE_NAME));		
		m_TypeMap.put(PSTNBreakLine, new AlarmType(R.string.PSTNBreakLine, DISPLAY_TYPE_NAME));	
		m_TypeMap.put(BypassModeChange, new AlarmType(R.string.BypassModeChange, DISPLAY_TYPE_NAME));
		m_TypeMap.put(RemoteControlStatus, new AlarmType(R.string.RemoteControlStatus, DISPLAY_TYPE_NAME));
		m_TypeMap.put(WireLessDevLowPower, new AlarmType(R.string.WireLessDevLowPower, DISPLAY_TYPE_NAME));
		m_TypeMap.put(SensorAbnormal, new AlarmType(R.string.Sensor1Abnormal, DISPLAY_TYPE_NAME));
		m_TypeMap.put(NetAbort, new AlarmType(R.string.NetAbort, DISPLAY_TYPE_NAME));	

		m_TypeMap.put(IPConflict, new AlarmType(R.string.IPConflict, DISPLAY_TYPE_NAME));
		m_TypeMap.put(MacConflict, new AlarmType(R.string.MacConflict, DISPLAY_TYPE_NAME));
		m_TypeMap.put(AlarmNet, new AlarmType(R.string.AlarmNet, DISPLAY_TYPE_NAME));
		m_TypeMap.put(AlarmIPC, new AlarmType(R.string.AlarmIPC, DISPLAY_TYPE_NAME));
		m_TypeMap.put(NetMonitorAbort, new AlarmType(R.string.NetMonitorAbort, DISPLAY_TYPE_NAME));
		m_TypeMap.put(StorageNotExist, new AlarmType(R.string.StorageNotExist, DISPLAY_TYPE_NAME));
		m_TypeMap.put(StorageLowSpace, new AlarmType(R.string.StorageLowSpace, DISPLAY_TYPE_NAME));
		m_TypeMap.put(StorageFailure, new AlarmType(R.string.StorageFailure, DISPLAY_TYPE_NAME));
		// The video alarms are the only types shown with their channel.
		m_TypeMap.put(VideoMotion, new AlarmType(R.string.VideoMotion, DISPLAY_TYPE_NAME_AND_CHANNEL));
		m_TypeMap.put(VideoBlind, new AlarmType(R.string.VideoBlind, DISPLAY_TYPE_NAME_AND_CHANNEL));
		m_TypeMap.put(VideoLoss, new AlarmType(R.string.VideoLoss, DISPLAY_TYPE_NAME_AND_CHANNEL));


		m_TypeMap.put(SoundAlarm, new AlarmType(R.string.SoundAlarm, DISPLAY_TYPE_NAME));
		m_TypeMap.put(SilentAlarm, new AlarmType(R.string.SilentAlarm, DISPLAY_TYPE_NAME));
	}

	/**
	 * Creates the single instance on first call. Synchronized so that two threads calling it first
	 * at the same time cannot build two maps.
	 */
	public static synchronized AlarmTypeManager getInstance()
	{
		if (g_AlarmTypeManager == null)
		{
			g_AlarmTypeManager = new AlarmTypeManager();
		}

		return g_AlarmTypeManager;
	}

	/**
	 * An unregistered type, including null (HashMap finds no null key here), falls back to the
	 * unknow_alarm name, so a usable resource id always comes back.
	 */
	public int getTypeResource(String msgType)
	{
		if(m_TypeMap.containsKey(msgType))
			return m_TypeMap.get(msgType).nameID;
		else
			return m_TypeMap.get(unknow_alarm).nameID;
	}
	
	/**
	 * Unlike getTypeResource, an unknown type skips the unknow_alarm entry and returns
	 * DISPLAY_TYPE_NAME directly; e.g. "VideoLoss" gives 0 and "Foo" gives 2.
	 */
	public int getDisplayTypeByType(String msgType)
	{
		if(m_TypeMap.containsKey(msgType))
			return m_TypeMap.get(msgType).displayType;
		else
			return DISPLAY_TYPE_NAME;
	}
	
	/**
	 * True exactly when the string is a registered key. Matching is case-sensitive, so
	 * "videomotion" gives false.
	 */
	public boolean isInterestedEvent(String mEvent)
	{
		boolean ret = false;
		if(m_TypeMap.containsKey(mEvent))
		{
			ret = true;
		}
		return ret;
	}

}
