// Stand-in for the JANOS library's StringUtils: literal replacement of every occurrence.
package com.integpg.janoslib.utils;

public class StringUtils {
    public static String replaceAll(String s, String find, String with) {
        return s.replace(find, with);
    }
}
