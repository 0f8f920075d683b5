/*
 * Checks the app's handling of an uncaught exception. The crash is sent to a BugServer socket
 * whose port and address come from app resources, or only logged when nothing listens there, and
 * either way it is followed by exit status 1 and a killed process. GameHost's security manager
 * refuses that exit and records it. Crc64 is pinned against a bitwise reference loop, a known
 * check value, its empty and null cases, and seeded chaining.
 */
package org.bradalix.lib;

import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.jyonlinewsttxxb.ggws.R;

import host.BugServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class CrashReportTest extends GameHost {

    /**
     * The exception escapes run, so it reaches the thread's uncaught-exception handling; callers
     * join the thread to wait for that to finish.
     */
    private static Thread crash(RuntimeException exception) {
        Thread thread = new Thread(() -> {
            throw exception;
        });
        thread.start();
        return thread;
    }

    @Test
    public void anUncaughtExceptionIsSentToTheBugServerWithItsChecksumAndEndsTheProcess() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        IllegalStateException exception = new IllegalStateException("boom", new IOException("disk full"));
        BugServer.Packet packet;
        Thread thread;
        // The server is bound before the crash is started so that the report finds a listener;
        // backlog 1 suffices for one report, and the 20 s timeout bounds the wait.
        try (ServerSocket server = new ServerSocket(app.getResources().getInteger(R.integer.CustomDialog), 1,
                InetAddress.getByName(app.getString(R.string.BugServerAddr)))) {
            server.setSoTimeout(20000);
            thread = crash(exception);
            packet = BugServer.receive(server);
        }
        thread.join();
        // Rebuilds the expected trace text: the exception's own trace followed by its cause's
        // trace printed again on its own.
        StringWriter stack = new StringWriter();
        PrintWriter writer = new PrintWriter(stack);
        exception.printStackTrace(writer);
        exception.getCause().printStackTrace(writer);
        writer.close();

        assertEquals(21557, packet.magic);
        assertEquals(0, packet.reserved);
        assertEquals("Trunk", packet.branch);
        assertEquals("Java 1.0.2.1", packet.version);
        assertTrue(packet.report.contains("versionName=1.0.2.1\n"));
        assertTrue(packet.report.contains("MODEL=" + Build.MODEL + "\n"));
        // The report ends with that trace text, and the checksum covers only the trace, not the
        // header lines before it.
        assertTrue(packet.report.endsWith(stack.toString()));
        assertEquals(Crc64.checksum(stack.toString()), packet.checksum);
        // Exactly one exit with status 1 is recorded, and the process is marked killed.
        assertEquals(List.of(1), exits);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void withTheBugServerDownTheReportIsOnlyLoggedAndTheProcessStillEnds() throws Exception {
        crash(new IllegalStateException("boom")).join();
        // With no listener, the connection failure appears in the xgame-log tag, and the exit
        // still happens.
        assertTrue(ShadowLog.getLogsForTag("xgame-log").stream().anyMatch(log -> log.msg.contains("ConnectException")));
        assertEquals(List.of(1), exits);
    }

    @Test
    public void crc64FollowsItsPolynomialFromAnAllOnesSeedAndChains() {
        // Reference: from a zero seed, each byte is shifted right eight times, XORing the
        // polynomial whenever the low bit was set; updateCrc with seed 0 must match for all 256
        // byte values.
        for (int b = 0; b < 256; b++) {
            long expected = b;
            for (int bit = 0; bit < 8; bit++) {
                expected = (expected & 1) != 0 ? (expected >>> 1) ^ 0x95AC9329AC4BC9B5L : expected >>> 1;
            }
            assertEquals("byte " + b, expected, Crc64.updateCrc(new byte[]{(byte) b}, 0L));
        }
        assertEquals(0xcaa717168609f281L, Crc64.checksum("123456789"));
        // An empty or null string returns the all-ones seed unchanged, -1.
        assertEquals(-1L, Crc64.checksum(""));
        assertEquals(-1L, Crc64.checksum(null));
        // checksumSeeded continues from an earlier checksum, so checksumming "at Game." and then
        // "run" equals checksumming the whole string.
        assertEquals(Crc64.checksum("at Game.run"), Crc64.checksumSeeded("run", Crc64.checksum("at Game.")));
        // checksum works on the UTF-8 bytes from seed -1, including multi-byte characters.
        assertEquals(Crc64.updateCrc("失败".getBytes(StandardCharsets.UTF_8), -1L), Crc64.checksum("失败"));
        // Unlike checksum, updateCrc does not accept null and throws.
        assertThrows(NullPointerException.class, () -> Crc64.updateCrc(null, 0L));
    }
}
