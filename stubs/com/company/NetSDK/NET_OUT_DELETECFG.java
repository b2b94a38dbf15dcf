package com.company.NetSDK;

// Stand-in for the device SDK's answer to a push subscription removal, written from the app's calls
// (see STANDINS.md). The app reads nothing from it.
public class NET_OUT_DELETECFG {
}
