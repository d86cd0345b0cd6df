// Stand-in for the JANOS library's RegistryUtils: typed registry reads with a default.
package com.integpg.janoslib.utils;

import com.integpg.system.JANOS;

public class RegistryUtils {
    public static int getRegistryKey(String key, int def) {
        String value = JANOS.getRegistryString(key, null);
        return null == value ? def : Integer.parseInt(value.trim());
    }

    public static String getRegistryKey(String key, String def) {
        return JANOS.getRegistryString(key, def);
    }

    public static double getRegistryKey(String key, double def) {
        String value = JANOS.getRegistryString(key, null);
        return null == value ? def : Double.parseDouble(value.trim());
    }
}
