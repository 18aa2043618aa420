package com.dalsaria.standard.live.livemanager.area.hunan.base;

import java.util.LinkedHashMap;

/**
 * The parameters every HuNan SDK channel call starts from: the user they are made for.
 */
public class BaseHashMap {

    private final String userId;

    public BaseHashMap(String userId) {
        this.userId = userId;
    }

    public LinkedHashMap<String, Object> toMap() {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("userId", userId == null ? "" : userId);
        return map;
    }
}
