/*
 * Checks the jobs that run without a command, all against the one program that Booth starts. Each
 * check reads the posted lines, the UDP listener, a log file or the I/O state.
 */
package com.valdaza.ibooth;

import com.integpg.system.JANOS;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

/**
 * The jobs that run on their own: the booth temperature, QUERY_ALL, the ascii command server and the
 * lighting monitor.
 */
public class BackgroundJobsTest {
    @BeforeClass
    public static void start() throws Exception {
        // Booth.start returns at once if the program is already running, so every test class
        // shares one instance.
        Booth.start();
    }

    @Test
    public void aNewSensorReadingIsPostedInFahrenheit() throws Exception {
        // Lines printed before this mark are ignored, so an older update cannot satisfy the wait.
        int mark = Booth.mark();
        // A reading of 25 and 40 is posted as 77.0 (25 * 9 / 5 + 32) and 40.0.
        Files.write(Paths.get("Type7E_1.txt"), "25 40".getBytes());
        Booth.await(mark, "status.update", "'Temperature':77.0,'Humidity':40.0");
    }

    @Test
    public void queryAllIsBroadcastAMinuteAfterTheStart() throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[64], 64);
        // The wait is longer than the minute, because the broadcast is timed from the program's
        // start, not from this test.
        Booth.queryAllListener.setSoTimeout(80000);
        Booth.queryAllListener.receive(packet);
        // 17 is the length of this whole packet, and 9 is the length of QUERY_ALL.
        byte[] expected = new byte[] { 0, 17, -1, -1, -1, -1, 0, 9, 'Q', 'U', 'E', 'R', 'Y', '_', 'A', 'L', 'L' };
        // The packet is cut to its received length, so the unused part of the 64-byte buffer is
        // not compared.
        assertArrayEquals(expected, Arrays.copyOf(packet.getData(), packet.getLength()));
    }

    @Test
    public void eachAsciiLineIsLogged() throws Exception {
        try (Socket socket = new Socket("127.0.0.1", 9900)) {
            OutputStream out = socket.getOutputStream();
            // The second line is split over two writes with a pause, so the client must join a
            // line that arrives in two reads.
            out.write("first line\nsecond ".getBytes());
            out.flush();
            Booth.sleep(200);
            out.write("line\n".getBytes());
            // The test waits for the later line, then checks the first one only once.
            Booth.until(() -> "not logged", () -> Booth.file("ibooth_AsciiCommandClient.log").contains("command client received: second line"));
            assertTrue(Booth.file("ibooth_AsciiCommandClient.log").contains("command client received: first line"));
        }
    }

    @Test
    public void anOutputChangeFromElsewhereIsPosted() {
        // Outputs 9 and 11, the first and third lighting outputs, set by another program.
        JANOS.setOutputStates(0, 0xf00);
        // The mark is taken after the reset, so an update caused by the reset is not matched.
        int mark = Booth.mark();
        // The mask 0xf00 covers outputs 9 to 12, so 1 << 8 sets output 9 and clears the other
        // three.
        JANOS.setOutputStates(1 << 8, 0xf00);
        Booth.await(mark, "status.update", "'Lights':'Walk In'");
        mark = Booth.mark();
        JANOS.setOutputStates(1 << 10, 0xf00);
        Booth.await(mark, "status.update", "'Lights':'Feature'");
    }
}
