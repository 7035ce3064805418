/*
 * Holds the key names read from API replies, the status codes those replies carry, and the request
 * URLs. Each URL appends an endpoint name to one private base, so changing the base moves every
 * request at once.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.utils;

public class HttpUtils {
    public static final String STATUS = "status";
    public static final String MSG = "msg";
    public static final String DATA = "data";
    public static final String RESULT = "result";
    public static final String SESSIONID = "sessionid";
    /** status values: "1" ok, "2" session replaced by a later login (log out), "0" failed */
    public static final String SUCCEED = "1";
    public static final String REPEAT = "2";
    /** token = MD5(time + KEY) */
    public static final String KEY = "huiyuanhealthy";

    /**
     * AccountTest's post helper spells this same base out on its own, so it has to be changed in
     * both places.
     */
    private static final String HOST = "http://203.0.113.10/ApiV1/";
    public static final String ads = HOST + "Ads";
    public static final String NewsList = HOST + "NewsList";
    public static final String HospitalList = HOST + "HospitalList";
    public static final String HospitalCombo = HOST + "HospitalCombo";
}
