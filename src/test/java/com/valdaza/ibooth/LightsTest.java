/*
 * Sends lights.set on standard input and checks the Lights value that comes back in a
 * status.update. The tests change the start channel, the pulse length and the cleaning channel in
 * the registry between checks.
 */
package com.valdaza.ibooth;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertNull;

/**
 * lights.set: the output of each preset comes back through the I/O log as the posted Lights.
 */
public class LightsTest {
    @BeforeClass
    public static void start() throws Exception {
        Booth.start();
    }

    /**
     * After each test the three keys go back to 9, 500 and -1, so a changed value does not carry
     * over into the next test.
     */
    @After
    public void defaults() {
        Booth.set("LightingStartChannel", "9");
        Booth.set("LightingPulseDuration", "500");
        Booth.set("CleaningLightChannel", "-1");
    }

    /**
     * Marking before the send means only an update that follows this command can match.
     */
    private static void expect(String level, String lights) {
        int mark = Booth.mark();
        Booth.send("{'Message':'lights.set','Level':'" + level + "'}");
        Booth.await(mark, "status.update", "'Lights':'" + lights + "'");
    }

    @Test
    public void eachPresetIsPulsedAndPosted() {
        expect("walk-in", "Walk In");
        expect("trailer", "Trailer");
        expect("feature", "Feature");
        Booth.set("CleaningLightChannel", "14");
        expect("cleaning", "Cleaning");
        // The mixed-case Walk-In level is still posted as Walk In.
        expect("Walk-In", "Walk In");
    }

    @Test
    public void aHeldPresetReplacesTheOneBefore() {
        // With a pulse of 0 the preset is held, and each later preset must still replace it.
        Booth.set("LightingPulseDuration", "0");
        expect("trailer", "Trailer");
        expect("feature", "Feature");
        expect("walk-in", "Walk In");
    }

    @Test
    public void anotherStartChannelMovesThePresets() {
        Booth.set("LightingStartChannel", "3");
        expect("feature", "Feature");
        expect("trailer", "Trailer");
    }

    @Test
    public void anUnknownLevelOrCleaningWithoutItsChannelDoesNothing() {
        expect("trailer", "Trailer");
        // Waiting longer than the 500 ms pulse keeps updates from the trailer preset out of the
        // lines after the mark.
        Booth.sleep(700);
        int mark = Booth.mark();
        Booth.send("{'Message':'lights.set','Level':'disco'}");
        Booth.send("{'Message':'lights.set','Level':'cleaning'}");
        Booth.sleep(700);
        // status.get makes sure at least one update follows the mark, so the checks below test
        // real output and not an empty log.
        Booth.send("{'Message':'status.get'}");
        Booth.await(mark, "status.update");
        assertNull(Booth.find(mark, "status.update", "'Lights':'Walk In'"));
        assertNull(Booth.find(mark, "status.update", "'Lights':'Feature'"));
        assertNull(Booth.find(mark, "status.update", "'Lights':'Cleaning'"));
    }
}
