// Stand-in for the JANOS library's LogOptions: names the log file.
package com.integpg.janoslib.logger;

public class LogOptions {
    private final String _file;

    public LogOptions(String file) {
        _file = file;
    }

    String getFile() {
        return _file;
    }
}
