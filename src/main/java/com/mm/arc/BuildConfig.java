package com.mm.arc;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
