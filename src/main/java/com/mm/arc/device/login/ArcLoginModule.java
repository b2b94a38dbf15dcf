/*
 * Acts as a singleton bridge between the app's device records and the login component. The first
 * instance() call registers it as a login listener and adds two P2P server entries to the
 * name-solution service. loginToDevice then turns a Device into DeviceLoginInfo and asks that
 * service for a handle. Callbacks from the login layer pass disconnects on to attached listeners
 * and, after a real login, write default channel names for the device.
 */
package com.mm.arc.device.login;

import android.util.Log;

import com.mm.Component.Login.ILoginListener;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginInfo;
import com.mm.Component.Login.LoginManager;
import com.mm.Component.NameSolution.DeviceLoginInfo;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.arc.datacenter.Device;
import com.mm.arc.db.ChannelManager;
import com.mm.arc.db.DeviceManager;
import com.mm.arc.oem.OEMMoudle;

import java.util.ArrayList;
import java.util.Locale;

public class ArcLoginModule
  implements ILoginListener
{
  private static final String P2P_SERVER_CHINA = "p2p-cloud-cn.example";

  private static final String P2P_SERVER_OVERSEAS = "p2p-cloud-intl.example";

  private static final String P2P_SERVER_PASSWORD = "P2P_SERVER_PASSWORD";

  private static final int P2P_PORT = 8800;

  private static final String P2PURL_OVERSEAS = "p2p-intl.example";

  private static final String P2PURL = "p2p-cn.example";

  private static ArcLoginModule mModule = null;

  /**
   * This is a plain list: the same listener added twice is notified twice, and detach removes one
   * occurrence.
   */
  private ArrayList<ILoginStateChangeListener> mListeners;

  /**
   * Synchronized so that concurrent first calls create one instance, which registers with
   * LoginManager and adds the P2P servers only once.
   */
  public static synchronized ArcLoginModule instance()
  {
    if (mModule == null)
      mModule = new ArcLoginModule();
    return mModule;
  }

  private ArcLoginModule()
  {
    LoginManager.instance().attachListener(this);
    this.mListeners = new ArrayList<ILoginStateChangeListener>();
    INameSolution.instance().AddP2PInfo(P2P_SERVER_CHINA, P2P_SERVER_PASSWORD, P2PURL, P2P_PORT);
    INameSolution.instance().AddP2PInfo(P2P_SERVER_OVERSEAS, P2P_SERVER_PASSWORD, P2PURL_OVERSEAS, P2P_PORT);
  }

  public void logOut(int id)
  {
    LoginManager.instance().logout(String.valueOf(id));
  }

  public void releaseLoginHandle(String devId)
  {
    LoginManager.instance().release(devId);
  }

  public void attachLoginStateChangeListener(ILoginStateChangeListener listener)
  {
    this.mListeners.add(listener);
  }

  public void detachLoginStateChangeListener(ILoginStateChangeListener listener)
  {
    this.mListeners.remove(listener);
  }

  public LoginHandle loginToDevice(Device device)
  {
    DeviceLoginInfo loginInfo = getLoginDevice(device);
    // This buffer is handed to GetDeviceHandle along with the login info; this method does not
    // read it afterwards.
    char[] p2pServerChars = new char[256];
    LoginHandle loginHandle = INameSolution.instance().GetDeviceHandle(loginInfo, p2pServerChars);
    return loginHandle;
  }

  public DeviceLoginInfo getLoginDevice(Device device)
  {
    DeviceLoginInfo loginInfo = new DeviceLoginInfo();
    loginInfo.deviceID = String.valueOf(device.getId());
    loginInfo.user = device.getUserName();
    loginInfo.passWord = device.getPassWord();
    loginInfo.port = Integer.valueOf(device.getPort());
    // Types 0 and 4 both log in through P2P, using the stored ip field as the device serial; they
    // differ in which server is tried first and in the domain. Type 1 logs in directly with the ip
    // as the domain. Other types get only id, user, password and port.
    switch (device.getDeviceType())
    {
    // P2P, overseas servers first
    case 0:
      loginInfo.LoginDeviceType = 0;
      loginInfo.deviceSequence = device.getIp();
      loginInfo.p2pServer = new String[] { P2P_SERVER_OVERSEAS, P2P_SERVER_CHINA };
      loginInfo.domain = P2PURL_OVERSEAS;
      break;
    // direct login by address
    case 1:
      loginInfo.LoginDeviceType = 2;
      loginInfo.domain = device.getIp();
      break;
    // P2P, China servers first
    case 4:
      loginInfo.LoginDeviceType = 0;
      loginInfo.deviceSequence = device.getIp();
      loginInfo.p2pServer = new String[] { P2P_SERVER_CHINA, P2P_SERVER_OVERSEAS };
      loginInfo.domain = P2PURL;
    }

    return loginInfo;
  }

  public void onDisConnect(String devIp, int devPort, String deviceId)
  {
    // Null entries are skipped rather than stopping the loop.
    for (ILoginStateChangeListener listener : this.mListeners)
    {
      if (listener == null)
        continue;
      listener.onDisconnect(devIp, devPort, deviceId);
    }
  }

  public boolean onDeviceRealLogin(LoginInfo loginInfo, LoginHandle loginHandle, String user)
  {
    Device device = DeviceManager.instance().getDeviceByID(Integer.valueOf(loginInfo.deviceId));
    updateChannelInfo(loginHandle);
    return true;
  }

  private void updateChannelInfo(LoginHandle loginHandle)
  {
    int channelCount = loginHandle.channelNumber;
    // A handle that reports zero or negative channels leaves the stored names untouched.
    if (channelCount <= 0) {
      return;
    }
    String[] channelNames = new String[channelCount];
    for (int i = 0; i < channelNames.length; i++) {
      // Locale.US keeps the digits ASCII. With a default name of "Channel" and three channels,
      // this yields "Channel 01", "Channel 02" and "Channel 03".
      channelNames[i] = String.format(Locale.US, "%s %02d", OEMMoudle.instance().getmDefaultChnName(), i + 1);
    }
    Device device = DeviceManager.instance().getDeviceByID(Integer.valueOf(loginHandle.deviceId));

    // Names are written only for a device known to DeviceManager.
    if (device != null)
      ChannelManager.instance().updateChannelNames(Integer.valueOf(loginHandle.deviceId), channelNames);
  }

  public void onBeforeLogout(String deviceId)
  {
    // Only logs the device id; attached listeners are not notified here.
    Log.d("apptest", "onDeviceRealLogin:" + deviceId);
  }
}
