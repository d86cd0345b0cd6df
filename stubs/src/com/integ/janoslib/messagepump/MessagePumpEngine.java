// Stand-in for the JANOS library's MessagePumpEngine: the message pump is standard input and
// output here, one JSON object a line, the command name under "Message".
package com.integ.janoslib.messagepump;

import com.integpg.janoslib.logger.AppLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Json;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessagePumpEngine {
    private static final List<MessagePumpAppHandler> HANDLERS = new CopyOnWriteArrayList<>();

    public static void addListener(MessagePumpAppHandler handler) {
        HANDLERS.add(handler);
    }

    /** Reads System.in on a daemon thread until it ends. */
    public static void start() {
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        Thread thread = new Thread(() -> pump(reader), "MessagePumpEngine");
        thread.setDaemon(true);
        thread.start();
    }

    public static void postMessage(ApplicationSystemMsg msg) {
        System.out.println(msg.toString());
    }

    private static void pump(BufferedReader reader) {
        try {
            String line;
            while (null != (line = reader.readLine())) {
                if (!line.isBlank()) {
                    handle(line);
                }
            }
        } catch (IOException ex) {
            AppLog.error("error reading messages", ex);
        }
    }

    private static void handle(String line) {
        try {
            Json json = new Json(line);
            String command = json.getString("Message");
            boolean handled = false;
            for (MessagePumpAppHandler handler : HANDLERS) {
                handled |= handler.dispatch(command, json);
            }
            if (!handled) {
                AppLog.error("unknown command: " + command);
            }
        } catch (Exception ex) {
            AppLog.error("error handling message: " + line, ex);
        }
    }
}
