/*
 * Event codes that fragments send to their host activity through handleFragmentEvent.
 */
package com.mm.arc.base;

public class EventId
{
    public static final int EVENT_LOGOUT = 0;
    public static final int EVENT_SHOWTOAST = 2;
    public static final int EVENT_GOTOAlarmMsgList = 4;
    public static final int EVENT_GOTODeviceList = 5;
}
