/*
 * Boots the booth controller and then keeps it running. main sets up the application, then init
 * waits for the network, prepares storage directories, loads Config, registers the web command
 * handlers with the message pump, hooks LightingMonitor to the digital output log, starts the
 * temperature and ASCII command services and posts a first status message. loop then runs forever
 * on the main thread, sending a UDP QUERY_ALL packet one minute after start and every five minutes
 * after that. The single eager INSTANCE lets other classes, such as LightingMonitor, call
 * reportStatus.
 */
package com.valdaza.ibooth;

import com.valdaza.ibooth.webhandlers.GetConfigEventHandler;
import com.valdaza.ibooth.webhandlers.GetStatusEventHandler;
import com.valdaza.ibooth.webhandlers.LightsSetEventHandler;
import com.valdaza.ibooth.webhandlers.MediaBlockControlHandler;
import com.valdaza.ibooth.webhandlers.ProjectorSetEventHandler;
import com.valdaza.ibooth.webhandlers.RebootEventHandler;
import com.valdaza.ibooth.webhandlers.SaveConfigHandler;
import com.valdaza.ibooth.webhandlers.SetAuditoriumNumberHandler;
import com.valdaza.ibooth.webhandlers.SoundSetEventHandler;
import com.valdaza.ibooth.webhandlers.StatusUpdateMessage;
import com.integ.janoslib.iolog.DigitalOutputsIoLogMonitor;
import com.integ.janoslib.messagepump.MessagePumpAppHandler;
import com.integ.janoslib.messagepump.MessagePumpEngine;
import com.integpg.janoslib.logger.AppLog;
import com.integpg.janoslib.system.Application;
import com.integpg.system.ArrayUtils;
import com.integpg.system.Debug;
import com.integpg.system.Network;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class IBoothMain {
    /**
     * Created when the class loads, so getInstance never returns null and every caller shares the
     * same ASCII command server.
     */
    private static final IBoothMain INSTANCE = new IBoothMain();

    public static void main(String[] args) throws InterruptedException {
        Application.init(new AssemblyInfo());
        INSTANCE.init();
        INSTANCE.loop();
    }

    public static IBoothMain getInstance() {
        return INSTANCE;
    }

    private final AsciiCommandServer _asciiProtocol = new AsciiCommandServer();

    public void init() throws InterruptedException {
        AppLog.info("Waiting for network");
        // Polls once a second with no timeout, so nothing below runs until the network is up.
        while (!Network.isActive()) {
            Thread.sleep(1000);
        }
        AppLog.info("Network is active");

        // File.mkdir makes only one level, so the parent is made first; if a directory already
        // exists the call just returns false.
        new File("flash/public").mkdir();
        new File("flash/public/ibooth").mkdir();

        Config.init();

        AppLog.info("add web page listener");
        // Each command name is mapped to its handler, and the listener is added before
        // MessagePumpEngine.start so the handlers are in place when the pump begins.
        MessagePumpAppHandler appListener = new MessagePumpAppHandler(AssemblyInfo.APP_ID)
            .addCommandListener("status.get", new GetStatusEventHandler())
            .addCommandListener("lights.set", new LightsSetEventHandler())
            .addCommandListener("sound.set", new SoundSetEventHandler())
            .addCommandListener("projector.set", new ProjectorSetEventHandler())
            .addCommandListener("mediablock.set", new MediaBlockControlHandler())
            .addCommandListener("config.get", new GetConfigEventHandler())
            .addCommandListener("config.setauditoriumnumber", new SetAuditoriumNumberHandler())
            .addCommandListener("config.save", new SaveConfigHandler())
            .addCommandListener("reboot.execute", new RebootEventHandler());
        MessagePumpEngine.addListener(appListener);
        MessagePumpEngine.start();

        DigitalOutputsIoLogMonitor digitalOutputsIoLogMonitor = new DigitalOutputsIoLogMonitor();
        digitalOutputsIoLogMonitor.addIoLogEventListener(LightingMonitor.getInstance());
        digitalOutputsIoLogMonitor.start();

        BoothTemperature.start();

        _asciiProtocol.start();
        reportStatus();
    }

    public void loop() throws InterruptedException {
        // The first query is due 60 s after loop starts, and each later one is due 300 s after the
        // previous due time rather than after the actual send, so the schedule stays tied to the
        // start: 60 s, 360 s, 660 s and so on.
        long nextQueryTime = System.currentTimeMillis();
        nextQueryTime += 60000;
        while (true) {
            // The deadline is only checked once a second, so a query goes out up to about a second
            // after it is due.
            Thread.sleep(1000);
            if (System.currentTimeMillis() >= nextQueryTime) {
                nextQueryTime += 5 * 60000;
                sendQueryAll();
            }
        }
    }
    
    private void sendQueryAll() {
        try {
            byte[] sendBytes = new byte[17]; // 8-byte header + 9-byte command
            ArrayUtils.setShort(sendBytes, 0, (short) 17); // total msg length
            ArrayUtils.setInt(sendBytes, 2, -1); // target ID = -1
            ArrayUtils.setShort(sendBytes, 6, (short) 9); // command length = 9
            ArrayUtils.arraycopy("QUERY_ALL".getBytes(), 0, sendBytes, 8, 9); // command to QUERY_ALL status
            Debug.dump(sendBytes);
            // A new socket is made for each broadcast and closed even when sending fails. Errors
            // are only logged, so the loop keeps running.
            DatagramSocket clientSocket = new DatagramSocket();
            try {
                DatagramPacket sendPacket = new DatagramPacket(sendBytes,
                        sendBytes.length, InetAddress.getByName(Config.getQueryAllAddress()), 4444);
                clientSocket.send(sendPacket);
            } finally {
                clientSocket.close();
            }
        } catch (Exception ex) {
            AppLog.error("error sending query all", ex);
        }
    }

    /**
     * Builds a fresh StatusUpdateMessage on each call and posts it through the message pump;
     * LightingMonitor calls this whenever the light mode changes.
     */
    public void reportStatus() {
        StatusUpdateMessage message = new StatusUpdateMessage();
        MessagePumpEngine.postMessage(message.build());
    }
}
