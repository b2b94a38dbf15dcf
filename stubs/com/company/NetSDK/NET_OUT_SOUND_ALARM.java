package com.company.NetSDK;

// Stand-in for the device SDK's sound alarm answer, written from the app's calls (see STANDINS.md).
// The app reads nothing from it.
public class NET_OUT_SOUND_ALARM {
}
