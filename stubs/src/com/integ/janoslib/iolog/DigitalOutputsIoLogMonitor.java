// Stand-in for the JANOS library's DigitalOutputsIoLogMonitor: delivers the runtime's I/O log of
// relay output changes to listeners.
package com.integ.janoslib.iolog;

import com.integpg.janoslib.logger.AppLog;
import com.integpg.system.IoEvent;
import com.integpg.system.JANOS;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DigitalOutputsIoLogMonitor {
    private final List<IoLogListener> _listeners = new CopyOnWriteArrayList<>();

    public void addIoLogEventListener(IoLogListener listener) {
        _listeners.add(listener);
    }

    public void start() {
        Thread thread = new Thread(this::monitor, "DigitalOutputsIoLogMonitor");
        thread.setDaemon(true);
        thread.start();
    }

    private void monitor() {
        try {
            while (true) {
                IoEvent ioEvent = JANOS.takeIoEvent();
                // Delivers everything queued, then tells the listeners the batch is done.
                while (null != ioEvent) {
                    for (IoLogListener listener : _listeners) {
                        try {
                            listener.onIoEvent(ioEvent);
                        } catch (RuntimeException ex) {
                            AppLog.error("error in I/O log listener", ex);
                        }
                    }
                    ioEvent = JANOS.pollIoEvent();
                }
                for (IoLogListener listener : _listeners) {
                    try {
                        listener.onIoEventsProcessed();
                    } catch (RuntimeException ex) {
                        AppLog.error("error in I/O log listener", ex);
                    }
                }
            }
        } catch (InterruptedException ex) {
            AppLog.error("I/O log monitor interrupted", ex);
        }
    }
}
