/*
 * Data holder for one message: string id, type, title, content and time, an int read flag and a
 * uid, all private with getters and setters. Gson fills fields by their names, so the snake_case
 * is_read must match the key in the JSON. uid has a setter but no getter here.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.mode;

/** A push message (Gson) and a MessageDB row. */
public class Message {
    private String mid;
    private String type;
    private String title;
    private String content;
    private String time;
    private int is_read;
    private String uid;

    public String getMid() { return mid; }
    public void setMid(String mid) { this.mid = mid; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public int getIs_read() { return is_read; }
    public void setIs_read(int is_read) { this.is_read = is_read; }
    public void setUid(String uid) { this.uid = uid; }
}
