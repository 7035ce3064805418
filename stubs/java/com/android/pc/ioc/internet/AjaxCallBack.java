// Stand-in for the android-ioc view-injection and HTTP library (not available from any registry here): the answer callback of FastHttp (run on the main thread).
package com.android.pc.ioc.internet;

public interface AjaxCallBack {
    /** true: drop the answer. */
    boolean stop();

    void callBack(ResponseEntity entity);
}
