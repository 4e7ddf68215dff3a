/* Stand-in for the SmartFox 2X client library, which no package registry serves: only the members this project calls. */
package com.smartfoxserver.v2.entities.data;

import java.io.Serializable;

/** One typed value of an SFSObject or SFSArray. */
public class SFSDataWrapper implements Serializable {
    private final SFSDataType typeId;
    private final Object object;

    public SFSDataWrapper(SFSDataType typeId, Object object) {
        this.typeId = typeId;
        this.object = object;
    }

    public SFSDataType getTypeId() {
        return typeId;
    }

    public Object getObject() {
        return object;
    }
}
