/*
 * Base type for media block drivers, where subclasses implement play, pause and rewind. All
 * drivers and MediaBlockFactory write to one shared LOG file named from the application name, so
 * an app called App logs to /App_MediaBlock.log.
 */
package com.valdaza.ibooth.mediablock;

import com.integpg.janoslib.logger.FileLog;
import com.integpg.janoslib.logger.LogOptions;
import com.integpg.janoslib.logger.Logger;
import com.integpg.janoslib.system.Application;

public abstract class MediaBlockConnection implements Runnable {
    public static final Logger LOG = FileLog.getHalfBackupLog(new LogOptions(String.format("/%s_MediaBlock.log", Application.getAppName())));
    protected Exception _lastException;
    protected String _showType = "none";
    
    public MediaBlockConnection() {
        
    }

    public void start() {
        
    }
    
    public void run() {
        
    }
    
    public abstract void play();

    public abstract void pause();
    
    public abstract void rewind(int seconds);
}
