package com.company.NetSDK;

// Stand-in for the device SDK's sound alarm answer (see the README).
// The app reads nothing from it.
public class NET_OUT_SOUND_ALARM {
}
