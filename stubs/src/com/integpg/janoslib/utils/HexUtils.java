// Stand-in for the JANOS library's HexUtils: hex dumps and hex text conversion.
package com.integpg.janoslib.utils;

public class HexUtils {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String hexDump(byte[] bytes) {
        return hexDump(bytes, 0, bytes.length);
    }

    /** One line per 16 bytes: offset, hex bytes, ASCII. */
    public static String hexDump(byte[] bytes, int off, int len) {
        StringBuilder sb = new StringBuilder();
        for (int line = 0; line < len; line += 16) {
            if (0 != line) {
                sb.append('\n');
            }
            sb.append(String.format("%04X  ", line));
            StringBuilder ascii = new StringBuilder();
            for (int i = line; i < line + 16; i++) {
                if (i < len) {
                    int b = bytes[off + i] & 0xFF;
                    sb.append(DIGITS[b >> 4]).append(DIGITS[b & 0x0F]).append(' ');
                    ascii.append(0x20 <= b && b < 0x7F ? (char) b : '.');
                } else {
                    sb.append("   ");
                }
            }
            sb.append(' ').append(ascii);
        }
        return sb.toString();
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }

    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
