// Stand-in for the JANOS runtime's Debug: a hex dump on System.out.
package com.integpg.system;

public class Debug {
    public static void dump(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (0 == i % 16) {
                if (0 != i) {
                    sb.append('\n');
                }
                sb.append(String.format("%04X ", i));
            }
            sb.append(String.format(" %02X", bytes[i] & 0xFF));
        }
        System.out.println(sb);
    }
}
