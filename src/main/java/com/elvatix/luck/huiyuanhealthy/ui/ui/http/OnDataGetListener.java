/*
 * Receives the outcome of a BaseDataConnect request: status 0 succeeds, status 1 fails.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.http;

import com.android.pc.ioc.internet.ResponseEntity;

public interface OnDataGetListener {
    public void onGetDataSucceed(ResponseEntity ent);

    public void onGetDataFailed(ResponseEntity ent);
}
