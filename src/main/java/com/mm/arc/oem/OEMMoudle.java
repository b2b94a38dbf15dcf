/*
 * Process-wide holder for OEM settings, reached through a lazily created singleton; each value is
 * a plain field with a default, replaced only through its setter.
 */
package com.mm.arc.oem;

import com.mm.arc.datacenter.Device;

import java.util.List;

public class OEMMoudle {
    private static OEMMoudle mInstance = null;

    /**
     * Null until setDemoDevices is called; the setter stores the given list itself, so later
     * changes to that list show through the getter.
     */
    private List<Device> mDemoDevices = null;
    private String mOEMString = "none";
    /**
     * Flags are kept as text, "true" by default, rather than boolean, so callers compare strings.
     */
    private String mIsSkipCheckPirate = "true";
    private String mIdentifier = "DH";
    private String mIsIdentifier = "true";
    private String mDefaultChnName = "Channel";

    public static OEMMoudle instance() {
        // Created on the first call; every later call returns that same instance.
        if (mInstance == null) {
            mInstance = new OEMMoudle();
        }

        return mInstance;
    }

    public void setDemoDevices(List<Device> devLists) {
        mDemoDevices = devLists;
    }

    public List<Device> getDemoDevices() {
        return mDemoDevices;
    }

    public String getOemString() {
        return mOEMString;
    }

    public void setOemString(String mOEMString) {
        this.mOEMString = mOEMString;
    }

    public String getIsSkipCheckPirate() {
        return mIsSkipCheckPirate;
    }

    public void setIsSkipCheckPirate(String isSkipCheckPirate) {
        this.mIsSkipCheckPirate = isSkipCheckPirate;
    }

    public String getIsIdentifier() {
        return mIsIdentifier;
    }

    public void setIsIdentifier(String isIdentifier) {
        this.mIsIdentifier = isIdentifier;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public void setIdentifier(String identifier) {
        this.mIdentifier = identifier;
    }

    public String getmDefaultChnName() {
        return mDefaultChnName;
    }

    public void setmDefaultChnName(String mDefaultChnName) {
        this.mDefaultChnName = mDefaultChnName;
    }



}
