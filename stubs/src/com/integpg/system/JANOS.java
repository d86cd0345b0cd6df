// Stand-in for the JANOS runtime's JANOS class: the registry is a properties file on this machine
// and the relay outputs are bits in memory whose changes go to an I/O log queue.
package com.integpg.system;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;

public class JANOS {
    private static final Object REGISTRY_LOCK = new Object();
    private static final LinkedBlockingQueue<IoEvent> IO_LOG = new LinkedBlockingQueue<>();

    /** Bit 0 is output 1. */
    private static int _outputStates = 0;

    public static String getRegistryString(String key, String defaultValue) {
        synchronized (REGISTRY_LOCK) {
            return loadRegistry().getProperty(key, defaultValue);
        }
    }

    public static void setRegistryString(String key, String value) {
        synchronized (REGISTRY_LOCK) {
            Properties registry = loadRegistry();
            registry.setProperty(key, value);
            try (OutputStream out = new FileOutputStream(registryFile())) {
                registry.store(out, "registry");
            } catch (IOException ex) {
                throw new UncheckedIOException("unable to write the registry " + registryFile(), ex);
            }
        }
    }

    public static void setOutputStates(int states, int mask) {
        applyOutputs(states, mask);
    }

    public static void setOutputPulsed(int states, int mask, int ms) {
        int before;
        synchronized (JANOS.class) {
            before = _outputStates;
            applyOutputs(states, mask);
        }
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException ex) {
                return;
            }
            applyOutputs(before, mask);
        }, "JANOS output pulse");
        thread.setDaemon(true);
        thread.start();
    }

    /** Plumbing for DigitalOutputsIoLogMonitor: waits for the next output change. */
    public static IoEvent takeIoEvent() throws InterruptedException {
        return IO_LOG.take();
    }

    /** Plumbing for DigitalOutputsIoLogMonitor: the next queued output change, or null. */
    public static IoEvent pollIoEvent() {
        return IO_LOG.poll();
    }

    private static synchronized void applyOutputs(int states, int mask) {
        int after = (_outputStates & ~mask) | (states & mask);
        int changed = after ^ _outputStates;
        _outputStates = after;
        if (0 != changed) {
            IO_LOG.add(new IoEvent(changed, after));
        }
    }

    private static File registryFile() {
        return new File(System.getProperty("janos.registry", "registry.properties"));
    }

    private static Properties loadRegistry() {
        Properties registry = new Properties();
        File file = registryFile();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                registry.load(in);
            } catch (IOException ex) {
                System.err.println("unable to read the registry " + file + ": " + ex);
            }
        }
        return registry;
    }
}
