package com.valdaza.ibooth;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * sound.set on each driver family against a fake processor on 127.0.0.1, and the polled mute and
 * volume reaching status.update.
 */
public class SoundTest {
    @BeforeClass
    public static void start() throws Exception {
        Booth.start();
    }

    /**
     * Saves the type, waits until the polled state is posted, then sends each level and waits for
     * its command. Returns the mark of the output before the first level.
     */
    private static int drive(Booth.Fake fake, String type, String polled, String... levelsAndCommands) {
        int mark = Booth.mark();
        Booth.save("none", "none", type);
        Booth.await(mark, "status.update", polled);
        mark = Booth.mark();
        for (int i = 0; i < levelsAndCommands.length; i += 2) {
            Booth.send("{'Message':'sound.set','Level':'" + levelsAndCommands[i] + "'}");
            fake.awaitReceived(levelsAndCommands[i + 1]);
        }
        return mark;
    }

    @Test
    public void lineProtocolProcessors() throws Exception {
        String[][] processors = {
            // type, port, poll, reply, command sent for up, then for mute
            { "Dolby CP650", "61412", "fader_level=?", "mute=1\r\n|fader_level=50\r\n", "fader_level=55\r\n", "mute=1\r\n" },
            { "Dolby CP750", "61408", "fader ?", "cp750.sys.mute 1\r\n|cp750.sys.fader 50\r\n", "cp750.sys.fader 55\r\n", "cp750.sys.mute 1\r\n" },
            { "Dolby CP850", "61408", "fader ?", "sys.mute 1\r\n|sys.fader 50\r\n", "sys.fader 55\r\n", "sys.mute 1\r\n" },
            { "Dolby CP950", "61408", "fader ?", "sys.mute 1\r\n|sys.fader 50\r\n", "ctrl.fader_delta 5\r\n", "sys.mute 1\r\n" },
            { "Barco APX AuroMax", "59987", "@audio.fader\n", "audio.mute 1\n|audio.fader 50\n", "@audio.fader 55\n", "@audio.mute 1\n" },
        };
        for (String[] p : processors) {
            try (Booth.Fake fake = new Booth.Fake(Integer.parseInt(p[1]), chunk -> chunk.contains(p[2]) ? p[3] : null)) {
                // A volume change also lifts the mute: the un-mute follows the up.
                drive(fake, p[0], "'Volume':5.0,'Muted':true", "up", p[4], "mute", p[5]);
                String unmute = p[5].replace('1', '0');
                assertTrue(p[0] + " un-mute", fake.received().indexOf(unmute) > fake.received().indexOf(p[4]));
                Booth.send("{'Message':'sound.set','Level':'un-mute'}");
                Booth.send("{'Message':'sound.set','Level':'down'}");
                fake.awaitReceived(p[4].replace("55", "45").replace("delta 5", "delta -5"));
            }
        }
    }

    @Test
    public void theVolumeStepsInWholeTenthsBetween0And10() throws Exception {
        AtomicReference<String> fader = new AtomicReference<>("cp750.sys.fader 98");
        try (Booth.Fake fake = new Booth.Fake(61408, chunk -> chunk.contains("fader ?") ? fader.get() + "\r\n" : null)) {
            drive(fake, "Dolby CP750", "'Volume':9.8", "up", "cp750.sys.fader 100\r\n");
            fader.set("cp750.sys.fader 2");
            drive(fake, "Dolby CP750", "'Volume':0.2", "down", "cp750.sys.fader 0\r\n");
            // 0.7 + 0.1 is 0.7999... in floating point
            Booth.set("VolumeStepSize", "0.1");
            fader.set("sys.fader 7");
            drive(fake, "Dolby CP850", "'Volume':0.7", "up", "sys.fader 8\r\n");
        } finally {
            Booth.set("VolumeStepSize", "0.5");
        }
    }

    @Test
    public void cp650SerialAnswersThroughTheAuxPort() throws Exception {
        // The processor answers a query with its value and a setting with the setting itself, but
        // mute with a line too long for the reply buffer.
        try (Booth.Fake fake = new Booth.Fake(61413, chunk -> chunk.contains("mute=?") ? "mute=1\r\n"
                : chunk.contains("fader_level=?") ? "fader_level=50\r\n" : chunk.equals("mute=1\r\n") ? "x".repeat(130) : chunk)) {
            int mark = drive(fake, "Dolby CP650 Serial", "'Volume':5.0,'Muted':true", "mute", "mute=1\r\n", "up", "fader_level=55\r\n");
            Booth.await(mark, "status.update", "'Volume':5.5,'Muted':false");
        }
    }

    @Test
    public void qscDcpSendsXmlWithItsLengthHeader() throws Exception {
        String ack = "<GETACK_S RT=\"C00\" ID=\"0\"><EGS O=\"%s\" R=\"0\" M=\"0\" %s/></GETACK_S>";
        try (Booth.Fake fake = new Booth.Fake(4446, chunk -> (chunk.contains("0x001C0000\" M=\"0\"/></GET_S>")
                ? String.format(ack, "0x001C0000", "B=\"true\"") + "|" : "")
                + (chunk.contains("0x001B0000") ? String.format(ack, "0x001B0000", "F=\"-20.5\"") : ""))) {
            drive(fake, "QSC DCP 100", "'Volume':-20.5,'Muted':true", "up", "F=\"0.5\"/></SET_S>", "mute", "B=\"true\"/></SET_S>");
            Matcher up = Pattern.compile("<\\?xml version=\"1.0\"\\?><!--(\\d{7})-->[^?]*F=\"0.5\"/></SET_S>").matcher(fake.received());
            assertTrue(up.find());
            assertEquals(up.group().length(), Integer.parseInt(up.group(1)));
            assertTrue(fake.received().contains("B=\"false\"/></SET_S>"));
        }
    }

    @Test
    public void qscDpmOpensAConnectionForEachCommand() throws Exception {
        AtomicReference<String> asked = new AtomicReference<>();
        AtomicBoolean silent = new AtomicBoolean();
        try (Booth.Fake fake = new Booth.Fake(4446, chunk -> {
            if (chunk.startsWith("dpm100")) {
                asked.set(chunk.contains("mute") ? "dpm100mute=1\r\n" : "dpm100fader=-20.0\r\n");
            }
            if (!chunk.equals("GET\r\n")) {
                return null;
            }
            // The query came on the connection before, which another thread may still be reading.
            Booth.sleep(100);
            return silent.get() ? null : asked.get();
        })) {
            drive(fake, "QSC DPM 100", "'Volume':-20.0,'Muted':true", "up", "dpm100fader=++0.5\r\n", "down", "dpm100fader=--0.5\r\n");
            fake.awaitReceived("dpm100mute=0\r\n");
            // A poll left unanswered gives way, and the next command goes out.
            silent.set(true);
            int polls = fake.received().split("GET").length;
            Booth.until(() -> "no poll", () -> fake.received().split("GET").length > polls);
            Booth.send("{'Message':'sound.set','Level':'mute'}");
            fake.awaitReceived("dpm100mute=1\r\n");
        }
    }
}
