/*
 * Linear search over an object array, comparing each element to the value with equals from index 0
 * upward.
 */
package com.velverel.lib;

public class StaticUtil {

    /**
     * Index of the first element equal to value, or -1 when there is none.
     */
    public static int indexOfObject(Object[] array, Object value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }
}
