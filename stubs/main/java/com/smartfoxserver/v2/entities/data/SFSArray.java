/* Stand-in for the SmartFox 2X client library, which no package registry serves: only the members this project calls. */
package com.smartfoxserver.v2.entities.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Typed values in order. */
public class SFSArray implements ISFSArray, Serializable {
    private final List<SFSDataWrapper> data = new ArrayList<>();

    private void add(SFSDataType type, Object value) {
        data.add(new SFSDataWrapper(type, value));
    }

    @Override
    public int size() {
        return data.size();
    }

    @Override
    public SFSDataWrapper get(int index) {
        return data.get(index);
    }

    @Override
    public void addBool(boolean value) {
        add(SFSDataType.BOOL, value);
    }

    @Override
    public void addByte(byte value) {
        add(SFSDataType.BYTE, value);
    }

    @Override
    public void addInt(int value) {
        add(SFSDataType.INT, value);
    }

    @Override
    public void addLong(long value) {
        add(SFSDataType.LONG, value);
    }

    @Override
    public void addDouble(double value) {
        add(SFSDataType.DOUBLE, value);
    }

    @Override
    public void addUtfString(String value) {
        add(SFSDataType.UTF_STRING, value);
    }

    @Override
    public void addIntArray(Collection<Integer> value) {
        add(SFSDataType.INT_ARRAY, new ArrayList<>(value));
    }

    @Override
    public void addSFSArray(ISFSArray value) {
        add(SFSDataType.SFS_ARRAY, value);
    }

    @Override
    public void addSFSObject(ISFSObject value) {
        add(SFSDataType.SFS_OBJECT, value);
    }
}
