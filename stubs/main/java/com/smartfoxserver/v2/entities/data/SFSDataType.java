/* Stand-in for the SmartFox 2X client library, which no package registry serves: only the members this project calls. */
package com.smartfoxserver.v2.entities.data;

public enum SFSDataType {
    BOOL, BYTE, INT, LONG, FLOAT, DOUBLE, UTF_STRING, INT_ARRAY, SFS_ARRAY, SFS_OBJECT
}
