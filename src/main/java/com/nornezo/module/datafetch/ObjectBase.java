/*
 * Parses a JSON answer and copies each member into the public, non-static, non-final field of the
 * same name, converting it to the field's generic type with fastjson's TypeUtils. A parse error, a
 * null parse result or a failed conversion all become a DataFetchException with
 * ERROR_INVALID_DATA.
 */
package com.nornezo.module.datafetch;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.nornezo.common.WError;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * A typed server answer. createFromResponse fills the public fields of the subclass from the JSON
 * members of the same name; subclasses with another layout override it.
 */
public abstract class ObjectBase {

    public void createFromResponse(String response) throws DataFetchException {
        JSONObject json;
        try {
            json = JSONObject.parseObject(response);
        } catch (RuntimeException e) {
            throw new DataFetchException(WError.ERROR_INVALID_DATA, "invalid json: " + e.getMessage());
        }
        if (json == null) {
            throw new DataFetchException(WError.ERROR_INVALID_DATA, "empty response");
        }
        // Walks from the runtime class up through its superclasses and stops before ObjectBase, so
        // fields declared on intermediate superclasses are filled too.
        for (Class<?> c = getClass(); c != null && c != ObjectBase.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // A field whose name is absent from the JSON keeps its current value; private,
                // static and final fields are never written.
                if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || !Modifier.isPublic(mod) || !json.containsKey(field.getName())) {
                    continue;
                }
                try {
                    field.set(this, TypeUtils.cast(json.get(field.getName()), field.getGenericType(), null));
                } catch (Exception e) {
                    throw new DataFetchException(WError.ERROR_INVALID_DATA, "bad field " + field.getName());
                }
            }
        }
    }
}
