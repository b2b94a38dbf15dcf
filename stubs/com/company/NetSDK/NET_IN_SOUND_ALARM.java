package com.company.NetSDK;

// Stand-in for the device SDK's sound alarm request (ControlDeviceEx 65547) (see the README).
// The app sends it empty.
public class NET_IN_SOUND_ALARM {
}
