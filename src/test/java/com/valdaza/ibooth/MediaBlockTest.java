package com.valdaza.ibooth;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * mediablock.set on each media block type against a fake media block on 127.0.0.1.
 */
public class MediaBlockTest {
    @BeforeClass
    public static void start() throws Exception {
        Booth.start();
    }

    private static void command(String command) {
        Booth.send("{'Message':'mediablock.set','Command':'" + command + "'}");
    }

    @Test
    public void barcoAlchemySendsTextCommands() throws Exception {
        try (Booth.Fake fake = new Booth.Fake(43748, chunk -> null)) {
            Booth.save("none", "Barco Alchemy", "none");
            command("play");
            fake.awaitReceived("PLAYER.Play;");
            command("pause");
            fake.awaitReceived("PLAYER.Play;PLAYER.Pause;");
            Booth.send("{'Message':'mediablock.set','Command':'rewind','Params':['30']}");
            fake.awaitReceived("PLAYER.Play;PLAYER.Pause;PLAYER.Pause;PLAYER.Rewind (seconds),30;");
        }
    }

    @Test
    public void dolbyImsSendsBinaryCommandsAndBadParamsSendNothing() throws Exception {
        try (Booth.Fake fake = new Booth.Fake(11730, chunk -> null)) {
            Booth.save("none", "Dolby IMS 2000", "none");
            command("play");
            fake.awaitReceived("\u0001\u0003\u000b\u0000\u0083\u0000\u0000\u0004\u0000\u0000\u0000\u0001");
            command("pause");
            fake.awaitReceived("\u0001\u0003\r\u0000\u0083");
            Booth.send("{'Message':'mediablock.set','Command':'rewind','Params':['soon']}");
            Booth.send("{'Message':'mediablock.set','Command':'rewind'}");
            Booth.send("{'Message':'mediablock.set','Command':'rewind','Params':['30']}");
            fake.awaitReceived("\u0001\u0003\u0017\u0000\u0083\u0000\u0000\u0008\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0005");
            assertEquals(2 * 24 + 28, fake.received().length());
            assertTrue(Booth.file("ibooth.log").contains("error executing media block control"));
        }
    }
}
