// Stand-in for the JANOS library's Logger: appends timestamped lines to one file.
package com.integpg.janoslib.logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {
    private final File _file;

    Logger(File file) {
        _file = file;
    }

    public void info(String message) {
        write("INFO", message, null);
    }

    public void warn(String message) {
        write("WARN", message, null);
    }

    public void error(String message) {
        write("ERROR", message, null);
    }

    public void error(String message, Throwable ex) {
        write("ERROR", message, ex);
    }

    public void error(Throwable ex) {
        write("ERROR", String.valueOf(ex), ex);
    }

    private synchronized void write(String level, String message, Throwable ex) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        try (PrintWriter out = new PrintWriter(new FileWriter(_file, true))) {
            out.println(time + " " + level + " " + message);
            if (null != ex) {
                ex.printStackTrace(out);
            }
        } catch (IOException ex2) {
            System.err.println("unable to write log " + _file + ": " + ex2);
        }
    }
}
