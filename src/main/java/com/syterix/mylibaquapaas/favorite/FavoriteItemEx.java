/*
 * Holds one favorite entry as a Payload, the type that FavoriteRequest's generic methods bound
 * their results to; metadata is held as a MyHashMap rather than a JSONObject.
 */
package com.syterix.mylibaquapaas.favorite;

import com.syterix.mylibbase.MyHashMap;
import com.syterix.mylibbase.Payload;

public class FavoriteItemEx extends Payload {

    public String favorite_item_id = null;
    public String app_key = null;
    public String type = null;
    public String url = null;
    public String title = null;
    public String create_time = null;
    public MyHashMap metadata = null;
}
