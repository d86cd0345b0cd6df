// Stand-in for the JANOS library's Application: remembers the application's name.
package com.integpg.janoslib.system;

import com.integpg.janoslib.logger.AppLog;

public class Application {
    private static String _appName;

    /** The assembly instance exists, so its class's static block has already filled the fields. */
    public static void init(AssemblyBase assembly) {
        _appName = AssemblyBase.NAME;
        AppLog.info(AssemblyBase.NAME + " " + AssemblyBase.VERSION + " started");
    }

    /** Null before init. */
    public static String getAppName() {
        return _appName;
    }
}
