/* Stand-in for the SmartFox 2X client library, which no package registry serves: only the members this project calls. */
package com.smartfoxserver.v2.entities.data;

import java.util.Collection;
import java.util.Set;

public interface ISFSObject {
    Set<String> getKeys();

    SFSDataWrapper get(String key);

    String getUtfString(String key);

    ISFSObject getSFSObject(String key);

    void putBool(String key, boolean value);

    void putByte(String key, byte value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putFloat(String key, float value);

    void putDouble(String key, double value);

    void putUtfString(String key, String value);

    void putIntArray(String key, Collection<Integer> value);

    void putSFSArray(String key, ISFSArray value);

    void putSFSObject(String key, ISFSObject value);
}
