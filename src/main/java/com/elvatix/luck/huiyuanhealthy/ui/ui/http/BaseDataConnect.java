/*
 * Base for HTTP requests. Subclasses call getData, which sends through FastHttp.ajax or ajaxForm.
 * The shared callBack routes every response to the OnDataGetListener given at construction: status
 * 0 goes to onGetDataSucceed and status 1 to onGetDataFailed.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.http;

import android.content.Context;
import android.util.Log;

import com.android.pc.ioc.internet.AjaxCallBack;
import com.android.pc.ioc.internet.FastHttp;
import com.android.pc.ioc.internet.ResponseEntity;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

public abstract class BaseDataConnect {
    public Context mContext;
    public OnDataGetListener listener;
    public HashMap<String, String> params =new HashMap();

    AjaxCallBack callBack = new AjaxCallBack() {
        @Override
        public boolean stop() {
            return false;
        }

        @Override
        public void callBack(ResponseEntity ent) {
            // 0：成功，1：失败
            switch (ent.getStatus()) {
                case 1:
                    listener.onGetDataFailed(ent);
                    break;
                case 0:
                    listener.onGetDataSucceed(ent);
                    break;
                default:
                    break;
            }
        }
    };

    public BaseDataConnect(Context context, OnDataGetListener listener) {
        this.mContext = context;
        this.listener = listener;
    }

    /**
     * 获取数据
     */
    public void getData(String url, LinkedHashMap<String,String> params) {
        // Only the parameter names are logged, not their values.
        Log.v("params---->",params.keySet().toString());
        Log.v("url---->",url);
        FastHttp.ajax(url, params, callBack);
    }

    public void getData(String url) {
        FastHttp.ajax(url, callBack);
    }

    public void getData(String url, LinkedHashMap<String, String> params, HashMap<String, File> fileHashMap) {
        // A null params map becomes an empty one. A null file map sends a plain ajax request;
        // otherwise the files go with the params through ajaxForm.
        if (params==null ){
            params=new LinkedHashMap<>();
        }
        if (fileHashMap==null){
            FastHttp.ajax(url, params, callBack);
        }else {
            FastHttp.ajaxForm(url, params,fileHashMap, callBack);
        }
    }

}
