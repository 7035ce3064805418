/*
 * Carries an id and a name, both strings, with plain getters and setters and no checks.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.entity;

/** A city/district row of area.db. */
public class Model {
    private String id;
    private String modelName;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getModelName() { return modelName; }
    public void setModelName(String modelName) { this.modelName = modelName; }
}
