// Stand-in for the JANOS runtime's ArrayUtils: big-endian writes and byte range copy/compare.
package com.integpg.system;

public class ArrayUtils {
    public static void setShort(byte[] bytes, int off, short value) {
        bytes[off] = (byte) (value >> 8);
        bytes[off + 1] = (byte) value;
    }

    public static void setInt(byte[] bytes, int off, int value) {
        bytes[off] = (byte) (value >> 24);
        bytes[off + 1] = (byte) (value >> 16);
        bytes[off + 2] = (byte) (value >> 8);
        bytes[off + 3] = (byte) value;
    }

    public static void arraycopy(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
        System.arraycopy(src, srcOff, dst, dstOff, len);
    }

    /** False when either range runs past its array. */
    public static boolean arrayComp(byte[] a, int aOff, byte[] b, int bOff, int len) {
        if (aOff < 0 || bOff < 0 || aOff + len > a.length || bOff + len > b.length) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            if (a[aOff + i] != b[bOff + i]) {
                return false;
            }
        }
        return true;
    }
}
