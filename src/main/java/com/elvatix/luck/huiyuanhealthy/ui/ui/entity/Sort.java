/*
 * Same shape as Model: a string id and name with plain getters and setters.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.entity;

/** A province row of area.db. */
public class Sort {
    private String id;
    private String sortName;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getSortName() { return sortName; }
    public void setSortName(String sortName) { this.sortName = sortName; }
}
