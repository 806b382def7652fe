// Stand-in for XDroidRequest's com.xdroid.request.ex.RequestParams (not served by any reachable
// registry): the request parameters the managers fill and AbstractWebLoadManager sends.
package com.xdroid.request.ex;

import java.util.concurrent.ConcurrentHashMap;

public class RequestParams extends ConcurrentHashMap<String, Object> {

    /**
     * Adds a parameter. Callers pass null values for optional fields; such a parameter is left
     * out instead of throwing.
     */
    @Override
    public Object put(String key, Object value) {
        if (value == null) {
            return null;
        }
        return super.put(key, value);
    }

    public void putParams(String key, String value) {
        put(key, value);
    }
}
