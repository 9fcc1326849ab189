package cn.renrodex.util;

import java.util.List;

/**
 * Null-safe list helpers: JSON lists the server leaves out arrive as null.
 */
public class ListUtils {

    /**
     * Null counts as size 0 and as empty.
     */
    public static int getSize(List<?> list) {
        return list == null ? 0 : list.size();
    }

    public static boolean isEmpty(List<?> list) {
        return getSize(list) == 0;
    }
}
