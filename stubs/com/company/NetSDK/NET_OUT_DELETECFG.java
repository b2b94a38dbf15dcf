package com.company.NetSDK;

// Stand-in for the device SDK's answer to a push subscription removal (see the README). The app
// reads nothing from it.
public class NET_OUT_DELETECFG {
}
