/*
 * Null-safe emptiness check for lists: a null list counts as empty.
 */
package com.yc.qiyeneiwai.util;

import java.util.List;

public final class ListUtils {

    private ListUtils() {
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
