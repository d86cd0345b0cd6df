// Stand-in for the JANOS library's AppLog: the application log "/<app name>.log", made on first
// use (after Application.init has stored the name).
package com.integpg.janoslib.logger;

import com.integpg.janoslib.system.Application;

public class AppLog {
    private static Logger _log;

    public static void info(String message) {
        log().info(message);
    }

    public static void warn(String message) {
        log().warn(message);
    }

    public static void error(String message) {
        log().error(message);
    }

    public static void error(String message, Throwable ex) {
        log().error(message, ex);
    }

    public static void error(Throwable ex) {
        log().error(ex);
    }

    private static synchronized Logger log() {
        if (null == _log) {
            _log = FileLog.getHalfBackupLog(new LogOptions("/" + Application.getAppName() + ".log"));
        }
        return _log;
    }
}
