/*
 * Starts the booth once for the whole class, then checks it by typing command lines with
 * Booth.send and waiting with Booth.await for the JSON message it posts. Each test takes
 * Booth.mark() before it sends, and the reboot test's subList(mark, Booth.mark()) shows that a
 * mark is a position in Booth.LINES. So only output after the mark is searched, and an earlier
 * post of the same message can't satisfy the wait. Stored settings are checked through
 * Booth.registry(), built devices through Config.
 */
package com.valdaza.ibooth;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The start, status.get, the config.* commands and reboot.execute, each typed on standard input.
 */
public class StartAndConfigTest {
    /**
     * Runs once before all tests, so every test shares one started booth and the settings that
     * earlier tests stored.
     */
    @BeforeClass
    public static void start() throws Exception {
        Booth.start();
    }

    @Test
    public void startPostsAFirstStatusUpdate() {
        // Mark 0 searches the output from its very start, so the update posted at startup is found
        // whichever tests ran before.
        Json status = Booth.await(0, "status.update");
        // Compares the keys in order as well as by name, so building the status in a different
        // order fails this test.
        assertEquals("[Name, AuditoriumNumber, Lights, Volume, Muted, Temperature, Humidity, ShowType]",
                java.util.Arrays.toString(status.keyarray()));
    }

    @Test
    public void statusGetPostsAStatusUpdate() {
        int mark = Booth.mark();
        Booth.send("{'Message':'status.get'}");
        Booth.await(mark, "status.update", "'Name':");
    }

    @Test
    public void configGetPostsTheRegistrySettings() {
        // Stores known values first so that the config.update can be matched on this address.
        Booth.set("MediaBlockType", "none");
        Booth.set("MediaBlockIpAddress", "127.0.0.9");
        int mark = Booth.mark();
        Booth.send("{'Message':'config.get'}");
        Json config = Booth.await(mark, "config.update", "'MediaBlockIpAddress':'127.0.0.9'");
        assertEquals("none", config.getString("MediaBlockType"));
        // assertEquals compares as objects here, so RebootNeeded must be the Boolean false; the
        // text "false" would fail.
        assertEquals(false, config.get("RebootNeeded"));
    }

    @Test
    public void setAuditoriumNumberIsStoredAndPosted() throws Exception {
        int mark = Booth.mark();
        Booth.send("{'Message':'config.setauditoriumnumber','Number':5}");
        assertEquals(5, Booth.await(mark, "config.update").getInt("AuditoriumNumber"));
        assertTrue(Booth.registry().contains("AppData/ibooth/AuditoriumNumber=5"));
        // A new mark is taken so that a status.update posted before the number changed can't
        // match.
        mark = Booth.mark();
        Booth.send("{'Message':'status.get'}");
        Booth.await(mark, "status.update", "'AuditoriumNumber':5");
    }

    @Test
    public void saveStoresTheSettingsAndRebuildsTheDevices() throws Exception {
        Booth.save("Christie RGB", "Dolby IMS 3000", "Dolby CP850");
        assertTrue(Booth.registry().contains("AppData/ibooth/SoundProcessorType=Dolby CP850"));
        assertTrue(Booth.registry().contains("AppData/ibooth/MediaBlockIpAddress=127.0.0.1"));
        assertEquals("Dolby CP850", Config.getSoundProcessorType());
        // Saving rebuilds the device objects held by Config, not only the stored text.
        assertTrue(Config.getProjectorConnection() instanceof com.valdaza.ibooth.projector.ChristieRGBProjector);

        // An unknown type, or none, leaves no device: the commands for it do nothing.
        Booth.save("Acme 9000", "none", "none");
        assertNull(Config.getProjectorConnection());
        // The log text is matched character for character, so rewording that message means
        // changing this check too.
        assertTrue(Booth.file("ibooth_Projector.log").contains("unknonwn projector type: Acme 9000"));
        assertNull(Config.getMediaBlockConnection());
        assertNull(Config.getSoundProcessorConnection());
        int mark = Booth.mark();
        Booth.send("{'Message':'sound.set','Level':'up'}");
        Booth.send("{'Message':'projector.set','Level':'play'}");
        Booth.send("{'Message':'status.get'}");
        // With no devices, the sound and projector commands must not stop the booth from
        // answering, and the status then reports null for Volume, Muted and ShowType.
        Booth.await(mark, "status.update", "'Volume':null,'Muted':null", "'ShowType':null");
    }

    @Test
    public void rebootRunsTheConsoleCommand() {
        int mark = Booth.mark();
        Booth.send("{'Message':'reboot.execute'}");
        // The condition looks only at lines added between the mark and the current end of
        // Booth.LINES.
        Booth.until(() -> "no console command", () -> Booth.LINES.subList(mark, Booth.mark()).contains("console: reboot -f"));
    }
}
