/*
 * Carries a scene's namespace, app key, code, free-form data and timestamps as the Payload result
 * that SceneRequest's create and get calls return.
 */
package com.syterix.mylibaquapaas.general;

import com.syterix.mylibbase.Payload;

import java.util.Map;

public class Scene extends Payload {
    public String name_space;
    public String app_key;
    public String scene_code;
    public Map<String, Object> scene_data;
    public String create_time;
    public String expire_time;
}
