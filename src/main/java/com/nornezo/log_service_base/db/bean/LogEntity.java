/*
 * One stored log row: the six fields map one-to-one to the LogEntity table columns that
 * LogEntityDao_Impl binds and reads by these exact names, so renaming a field changes the SQL
 * mapping.
 */
package com.nornezo.log_service_base.db.bean;

public class LogEntity {
    /**
     * Row identity; update and delete match on it, and a null value is bound as SQL NULL.
     */
    public Long id;
    public String endPoint;
    public String project;
    public String store;
    public String jsonString;
    /**
     * Boxed so a NULL column reads back as null rather than 0.
     */
    public Long timestamp;

    public String getEndPoint() {
        return this.endPoint;
    }

    public Long getId() {
        return this.id;
    }

    public String getJsonString() {
        return this.jsonString;
    }

    public String getProject() {
        return this.project;
    }

    public String getStore() {
        return this.store;
    }

    public Long getTimestamp() {
        return this.timestamp;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public LogEntity() {
    }

    /**
     * Argument order follows the table's column order.
     */
    public LogEntity(Long id, String endPoint, String project, String store, String jsonString, Long timestamp) {
        this.id = id;
        this.endPoint = endPoint;
        this.project = project;
        this.store = store;
        this.jsonString = jsonString;
        this.timestamp = timestamp;
    }
}
