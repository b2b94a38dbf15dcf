/*
 * Callbacks that ArcLoginModule delivers to its attached listeners; it calls only onDisconnect.
 */
package com.mm.arc.device.login;

public interface ILoginStateChangeListener
{
  public void onDisconnect(String devIp, int devPort, String deviceId);

  public void onBeforeLogout(String deviceId);
}
