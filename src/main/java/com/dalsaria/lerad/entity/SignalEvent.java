package com.dalsaria.lerad.entity;

import java.io.Serializable;
import java.util.List;

/**
 * An event the launcher sends to apps: its id, its type and the items it is about.
 */
public class SignalEvent implements Serializable {

    protected String id;
    protected int type;
    protected List<String> items;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }
}
