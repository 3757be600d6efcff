/*
 * Null-tolerant equality, where two nulls are equal, and a combined hash of several values through
 * Arrays.hashCode.
 */
package sybeza.util;

import java.util.Arrays;

public class ObjectUtils {

    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }
}
