/*
 * Holds a navigation node as a Payload, with metadata in MyHashMap fields and children as a list
 * of NodeEx instead of raw JSON.
 */
package com.syterix.mylibaquapaas.navigation;

import com.syterix.mylibbase.MyHashMap;
import com.syterix.mylibbase.Payload;

import java.util.List;

public class NodeEx extends Payload {
    public String id;
    public String ext_id;
    public String name;
    public String title;
    public String description;
    public String node_class;
    public int index;
    public MyHashMap metadata;
    public MyHashMap metadata_public;
    public MyHashMap tree_metadata;
    public MyHashMap tree_metadata_public;
    public int children_count;
    public String objects_url;
    public String[] objects_url_script;
    public String create_time;
    public String last_modified_time;
    public List<NodeEx> children;

    /**
     * Starts at -1, which sets it apart from any real count of zero or more, while the other
     * numbers default to 0.
     */
    public int subEntryCount = -1;
}
