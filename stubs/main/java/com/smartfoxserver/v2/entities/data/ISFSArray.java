/* Stand-in for the SmartFox 2X client library, which no package registry serves: only the members this project calls. */
package com.smartfoxserver.v2.entities.data;

import java.util.Collection;

public interface ISFSArray {
    int size();

    SFSDataWrapper get(int index);

    void addBool(boolean value);

    void addByte(byte value);

    void addInt(int value);

    void addLong(long value);

    void addDouble(double value);

    void addUtfString(String value);

    void addIntArray(Collection<Integer> value);

    void addSFSArray(ISFSArray value);

    void addSFSObject(ISFSObject value);
}
