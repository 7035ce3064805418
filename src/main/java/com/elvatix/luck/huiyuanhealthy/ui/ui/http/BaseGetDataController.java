/*
 * Public getDatas wrappers that pass each call unchanged to the matching getData overload of
 * BaseDataConnect, so responses reach the listener given to the constructor.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.http;

import android.content.Context;

import java.io.File;
import java.util.LinkedHashMap;

public class BaseGetDataController extends BaseDataConnect {

    public BaseGetDataController(Context context, OnDataGetListener listener) {
        super(context, listener);
    }

    public void getDatas(String url, LinkedHashMap<String,String> params) {
        getData(url, params);
    }

    public void getDatas(String url) {
        getData(url);
    }

    /**
     * A null fileHashMap here sends a plain ajax request.
     */
    public void getDatas(String url, LinkedHashMap<String, String> params, LinkedHashMap<String, File> fileHashMap) {
        getData(url, params,fileHashMap);
    }

}
