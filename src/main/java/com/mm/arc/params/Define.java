package com.mm.arc.params;

/**
 * 与本应用业务无关的定义值都可放置在此
 */
public class Define {

    /** common buffer size */
    public static final int BUFFER_LEN = 10 * 1024;

    /** max wait time */
    public static final int TIME_OUT_5SEC = 5 * 1000;// 5秒
    /**
     * Same millisecond values as AppDefine.WaitTime.
     */
    public static final int TIME_OUT_10SEC = 10 * 1000;
}
