/* Stand-in for the SmartFox 2X client library, which no package registry serves: only the members this project calls. */
package com.smartfoxserver.v2.entities.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Typed values by key, in the order they were put. */
public class SFSObject implements ISFSObject, Serializable {
    /**
     * Keys come back in the order they were first put, because this stub uses a LinkedHashMap; the
     * SmartFox SFSObject keeps its values in a ConcurrentHashMap, so its key order is not kept.
     */
    private final Map<String, SFSDataWrapper> data = new LinkedHashMap<>();

    public static SFSObject newInstance() {
        return new SFSObject();
    }

    /**
     * Any key and value are stored here, null included; the SmartFox SFSObject throws
     * IllegalArgumentException for a null key or value.
     */
    private void put(String key, SFSDataType type, Object value) {
        data.put(key, new SFSDataWrapper(type, value));
    }

    @Override
    public Set<String> getKeys() {
        return data.keySet();
    }

    @Override
    public SFSDataWrapper get(String key) {
        return data.get(key);
    }

    @Override
    public String getUtfString(String key) {
        return data.containsKey(key) ? (String) data.get(key).getObject() : null;
    }

    @Override
    public ISFSObject getSFSObject(String key) {
        return data.containsKey(key) ? (ISFSObject) data.get(key).getObject() : null;
    }

    @Override
    public void putBool(String key, boolean value) {
        put(key, SFSDataType.BOOL, value);
    }

    @Override
    public void putByte(String key, byte value) {
        put(key, SFSDataType.BYTE, value);
    }

    @Override
    public void putInt(String key, int value) {
        put(key, SFSDataType.INT, value);
    }

    @Override
    public void putLong(String key, long value) {
        put(key, SFSDataType.LONG, value);
    }

    @Override
    public void putFloat(String key, float value) {
        put(key, SFSDataType.FLOAT, value);
    }

    @Override
    public void putDouble(String key, double value) {
        put(key, SFSDataType.DOUBLE, value);
    }

    @Override
    public void putUtfString(String key, String value) {
        put(key, SFSDataType.UTF_STRING, value);
    }

    @Override
    public void putIntArray(String key, Collection<Integer> value) {
        put(key, SFSDataType.INT_ARRAY, new ArrayList<>(value));
    }

    @Override
    public void putSFSArray(String key, ISFSArray value) {
        put(key, SFSDataType.SFS_ARRAY, value);
    }

    @Override
    public void putSFSObject(String key, ISFSObject value) {
        put(key, SFSDataType.SFS_OBJECT, value);
    }
}
