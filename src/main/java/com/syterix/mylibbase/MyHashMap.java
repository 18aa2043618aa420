package com.syterix.mylibbase;

import java.util.HashMap;

/**
 * Free-form key/value data (the "metadata" objects of server replies) as a Gson target.
 */
public class MyHashMap extends HashMap<String, Object> {
}
