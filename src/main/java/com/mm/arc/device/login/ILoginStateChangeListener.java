package com.mm.arc.device.login;

/**
 * ArcLoginModule calls onDisconnect on every attached listener when a device drops.
 */
public abstract interface ILoginStateChangeListener
{
  public abstract void onDisconnect(String devIp, int devPort, String deviceId);

  public abstract void onBeforeLogout(String paramString);
}
