package com.valdaza.ibooth;

import com.integpg.system.JANOS;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Json;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Supplier;

import static org.junit.Assert.fail;

/**
 * The program, started once per test run as IBoothMain.main starts it, in the working folder
 * target/test-run. Commands go in on its standard input; its standard output is kept line by line.
 */
final class Booth {
    static final List<String> LINES = Collections.synchronizedList(new ArrayList<>());
    static DatagramSocket queryAllListener;
    private static PrintStream _input;

    static synchronized void start() throws Exception {
        if (null != _input) {
            return;
        }
        new File("registry.properties").delete();
        new File("Type7E_1.txt").delete();
        set("QueryAllAddress", "127.0.0.1");
        set("VolumeStepSize", "0.5");
        System.setProperty("janos.aux.port", "61413");
        queryAllListener = new DatagramSocket(4444, InetAddress.getByName("127.0.0.1"));

        PipedOutputStream pipe = new PipedOutputStream();
        System.setIn(new PipedInputStream(pipe, 65536));
        _input = new PrintStream(pipe, true);
        PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream _line = new ByteArrayOutputStream();

            @Override
            public synchronized void write(int b) {
                console.write(b);
                if ('\n' == b) {
                    LINES.add(_line.toString());
                    _line.reset();
                } else {
                    _line.write(b);
                }
            }
        }, true));

        Thread main = new Thread(() -> {
            try {
                IBoothMain.main(new String[0]);
            } catch (InterruptedException ex) {
            }
        });
        main.setDaemon(true);
        main.start();
        await(0, "status.update");
    }

    /** Sets AppData/ibooth/key in the registry. */
    static void set(String key, String value) {
        JANOS.setRegistryString("AppData/ibooth/" + key, value);
    }

    static String registry() {
        return file("registry.properties");
    }

    /** The file's text in the working folder, "" when there is none. */
    static String file(String name) {
        try {
            File file = new File(name);
            return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    static int mark() {
        return LINES.size();
    }

    /** Types one command on standard input; ' stands for ". */
    static void send(String command) {
        _input.println(command.replace('\'', '"'));
        _input.flush();
    }

    /** Saves the device types, each at 127.0.0.1, and waits for the config.update. */
    static void save(String projector, String mediaBlock, String soundProcessor) {
        int mark = mark();
        send(String.format("{'Message':'config.save','Config':{'ProjectorType':'%s','ProjectorIpAddress':'127.0.0.1',"
                + "'MediaBlockType':'%s','MediaBlockIpAddress':'127.0.0.1','SoundProcessorType':'%s',"
                + "'SoundProcessorIpAddress':'127.0.0.1'}}", projector, mediaBlock, soundProcessor));
        await(mark, "config.update", "'ProjectorType':'" + projector + "'");
    }

    /** The Data of the first posted message named name, from line from on, whose text holds every part. */
    static Json await(int from, String name, String... parts) {
        Json[] found = new Json[1];
        until(() -> String.format("no %s holding %s in %s", name, String.join(", ", parts), LINES.subList(from, mark())),
                () -> null != (found[0] = find(from, name, parts)));
        return found[0];
    }

    /** Waits up to 20 s for the condition; fails with what's message. */
    static void until(Supplier<String> what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail(what.get());
            }
            sleep(50);
        }
    }

    static Json find(int from, String name, String... parts) {
        for (int i = from; i < mark(); i++) {
            String line = LINES.get(i);
            boolean all = line.startsWith("{\"Message\":\"" + name + "\"");
            for (String part : parts) {
                all &= line.contains(part.replace('\'', '"'));
            }
            if (all) {
                return (Json) new Json(line).get("Data");
            }
        }
        return null;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
        }
    }

    /**
     * A fake device on 127.0.0.1: keeps every byte it receives (as ISO-8859-1 text) and answers each
     * read with what reply gives for it (null: nothing), each part a little later.
     */
    static class Fake implements AutoCloseable {
        private final ServerSocket _server;
        private final StringBuffer _received = new StringBuffer();
        private final List<Socket> _clients = new Vector<>();
        private final Thread _acceptor;

        Fake(int port, Function<String, String> reply) throws Exception {
            _server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
            _acceptor = daemon(() -> {
                while (true) {
                    Socket client = _server.accept();
                    _clients.add(client);
                    daemon(() -> {
                        InputStream in = client.getInputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; -1 != (n = in.read(buffer)); ) {
                            String chunk = new String(buffer, 0, n, StandardCharsets.ISO_8859_1);
                            _received.append(chunk);
                            String answer = reply.apply(chunk);
                            // Parts of an answer split by | go out as separate writes, with no
                            // send() between them.
                            synchronized (client) {
                                for (String part : null == answer ? new String[0] : answer.split("\\|")) {
                                    sleep(20);
                                    client.getOutputStream().write(part.getBytes(StandardCharsets.ISO_8859_1));
                                }
                            }
                        }
                    });
                }
            });
        }

        String received() {
            return _received.toString();
        }

        void awaitReceived(String part) {
            until(() -> "not received: " + part + " in " + received(), () -> received().contains(part));
        }

        /** Sends text to every connected client, unasked. */
        void send(String text) throws Exception {
            for (Socket client : _clients.toArray(new Socket[0])) {
                synchronized (client) {
                    client.getOutputStream().write(text.getBytes(StandardCharsets.ISO_8859_1));
                }
            }
        }

        @Override
        public void close() throws Exception {
            _server.close();
            for (Socket client : _clients.toArray(new Socket[0])) {
                client.close();
            }
            // The port is free only once the accepting thread has left accept().
            _acceptor.join(5000);
        }
    }

    interface Job {
        void run() throws Exception;
    }

    static Thread daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (Exception ex) {
            }
        });
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
