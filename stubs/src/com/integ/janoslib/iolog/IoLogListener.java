// Stand-in for the JANOS library's IoLogListener: receives relay output changes.
package com.integ.janoslib.iolog;

import com.integpg.system.IoEvent;

public interface IoLogListener {
    void onIoEvent(IoEvent ioEvent);

    void onIoEventsProcessed();
}
