// Stand-in for the android-ioc view-injection and HTTP library (not available from any registry here): the answer of a FastHttp request.
package com.android.pc.ioc.internet;

public class ResponseEntity {
    private final int status;
    private final String content;

    public ResponseEntity(int status, String content) {
        this.status = status;
        this.content = content;
    }

    /** 0: ok (HTTP 200), 1: failed. */
    public int getStatus() {
        return status;
    }

    public String getContentAsString() {
        return content;
    }
}
