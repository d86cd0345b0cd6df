package com.valdaza.ibooth;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * projector.set on each projector type against a fake projector on 127.0.0.1, and the show type
 * each one reports back.
 */
public class ProjectorTest {
    @BeforeClass
    public static void start() throws Exception {
        Booth.start();
    }

    private static void set(Booth.Fake fake, String level, String expected) {
        Booth.send("{'Message':'projector.set','Level':'" + level + "'}");
        fake.awaitReceived(expected);
    }

    @Test
    public void dp4kBlpSendsFramesAndReportsTheLastMacro() throws Exception {
        // The last macro comes back in a frame split over two reads.
        String lastMacro = "\u00fe\u0000\u00e8\u0001Media_Player|_Scope\u0000\u00ee\u00ff";
        try (Booth.Fake fake = new Booth.Fake(43728, chunk -> chunk.contains("\u00e8\u0001") ? lastMacro : null)) {
            int mark = Booth.mark();
            Booth.save("Barco DP4K-BLP", "none", "none");
            // The poll: FE, 00, E8 01, checksum E9, FF.
            fake.awaitReceived("\u00fe\u0000\u00e8\u0001\u00e9\u00ff");
            Booth.await(mark, "status.update", "'ShowType':'SCOPE'");
            set(fake, "3D FLAT", "\u00fe\u0000\u00e8\u0081Media_Player_Flat_3D\u0000\u00d1\u00ff");
            set(fake, "intermission", "\u00e8\u0081INTERMISSION\u0000");
            set(fake, "black-out", "\u00fe\u0000\u0023\u0042\u0000\u0065\u00ff");
            set(fake, "play", "\u00fe\u0000\"\u0042\u0000\u0064\u00ff");
            set(fake, "media-block", "\u00e8\u0081MEDIA_PLAYER_SCOPE\u0000");
            set(fake, "event", "\u00e8\u0081HDMI_A\u0000");
        }
    }

    @Test
    public void christieProjectorsSendTextCommands() throws Exception {
        String[][] projectors = {
            { "Christie Xenon", "(CHA 1)", "(CHA 2)" },
            { "Christie RGB", "(CHA MEDIA_PLAYER_SCOPE)", "(CHA HDMI_A)" },
        };
        for (String[] p : projectors) {
            // Saved while the projector is away, so the first poll does not connect.
            Booth.save(p[0], "none", "none");
            Booth.sleep(500);
            try (Booth.Fake fake = new Booth.Fake(5000, chunk -> null)) {
                set(fake, "media-block", p[1] + "(SHU 0)");
                fake.awaitReceived("(CHA?)");
                set(fake, "event", p[2] + "(SHU 0)");
                set(fake, "3d scope", "(CHA Media_Player_Scope_3D)");
                set(fake, "black-out", "(SHU 1)");
            }
            // The projector restarts: the broken connection is dropped and a new one made.
            try (Booth.Fake fake = new Booth.Fake(5000, chunk -> null)) {
                Booth.until(() -> p[0] + " did not reconnect", () -> {
                    Booth.send("{'Message':'projector.set','Level':'play'}");
                    Booth.sleep(300);
                    return fake.received().contains("(SHU 0)");
                });
            }
        }
    }

    @Test
    public void barcoSeries4TalksPulseAndReportsTheMacroHistory() throws Exception {
        // Each request is answered by its id, after a stray reply for another id in the same read; a
        // property value comes split over two reads and holds a brace.
        try (Booth.Fake fake = new Booth.Fake(43731, chunk -> {
            StringBuilder replies = new StringBuilder();
            java.util.regex.Matcher request = java.util.regex.Pattern
                    .compile("\"method\":\"([^\"]+)\".*?\"id\":(\\d+)\\}").matcher(chunk);
            while (request.find()) {
                if (request.group().contains("INTERMISSION")) {
                    continue;
                }
                String result = request.group(1).equals("property.get") ? "\"{v|alue}\"" : "true";
                replies.append("{\"jsonrpc\":\"2.0\",\"id\":0,\"result\":false}{\"jsonrpc\":\"2.0\",\"id\":")
                        .append(request.group(2)).append(",\"result\":").append(result).append("}|");
            }
            return replies.toString();
        })) {
            int mark = Booth.mark();
            Booth.save("Barco Series 4", "none", "none");
            fake.awaitReceived("\"method\":\"authenticate\",\"params\":{\"username\":\"admin\",\"password\":\"Admin1234\"}");
            fake.awaitReceived("\"method\":\"property.subscribe\",\"params\":{\"property\":[\"system.state\",\"optics.shutter.position\",\"macro.list\",\"macro.history\"]}");
            fake.send("{\"jsonrpc\":\"2.0\",\"method\":\"property.changed\",\"params\":{\"property\":"
                    + "[{\"macro.history\":[{\"name\":\"Media_Player_Flat\"},{\"name\":\"HDMI_A\"}]}]}}");
            Booth.await(mark, "status.update", "'ShowType':'FLAT'");
            set(fake, "3D FLAT", "\"method\":\"macro.execute\",\"params\":{\"name\":\"Media_Player_Flat_3D\"}");
            // A macro left unanswered fails, rather than taking an earlier request's reply.
            int logged = Booth.file("ibooth_Projector.log").length();
            set(fake, "intermission", "\"params\":{\"name\":\"INTERMISSION\"}");
            Booth.until(() -> "no error logged", () -> Booth.file("ibooth_Projector.log").substring(logged).contains("ERROR executing barco macro"));
            set(fake, "black-out", "\"params\":{\"property\":\"optics.shutter.position\",\"value\":\"Closed\"}");
            // media-block runs the macro last reported, then opens the dowser.
            set(fake, "media-block", "\"params\":{\"name\":\"Media_Player_Flat\"}");
            fake.awaitReceived("\"value\":\"Open\"");
            assertTrue(fake.received().contains("\"method\":\"property.get\",\"params\":{\"property\":\"system.modelname\"}"));
        }
        // Replaced once the projector is gone: its disconnect must not try to reconnect it.
        Booth.save("none", "none", "none");
    }
}
