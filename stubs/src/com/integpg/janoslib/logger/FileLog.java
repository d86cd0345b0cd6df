// Stand-in for the JANOS library's FileLog: a Logger on a file in the working folder. A leading
// "/" is the device's root, so "/ibooth_Projector.log" becomes "ibooth_Projector.log" here.
package com.integpg.janoslib.logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileLog {
    /** One Logger per file, so lines written from different places don't interleave. */
    private static final Map<String, Logger> LOGGERS = new HashMap<>();

    public static synchronized Logger getHalfBackupLog(LogOptions options) {
        String path = options.getFile();
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        Logger logger = LOGGERS.get(path);
        if (null == logger) {
            logger = new Logger(new File(path));
            LOGGERS.put(path, logger);
        }
        return logger;
    }
}
