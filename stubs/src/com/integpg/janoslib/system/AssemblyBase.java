// Stand-in for the JANOS library's AssemblyBase: the fields an application's AssemblyInfo fills
// in its static block.
package com.integpg.janoslib.system;

public class AssemblyBase {
    public static String NAME;
    public static String VERSION;
    public static String BUILD_TIME;
    public static ReleaseInfo[] RELEASE_NOTES;
}
