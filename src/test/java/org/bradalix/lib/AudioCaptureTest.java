/*
 * Drives AudioCapture through init, startRecord, stopRecord and uninit against a shadowed
 * AudioRecord whose source fills every read with the byte 7. The resulting file is then parsed as
 * a 44-byte 16-bit PCM WAV header. Outcomes that reach the game are read from the received list
 * that GameHost shares: a reached size cap arrives as "2000 4" and a failed run as "2000 3". The
 * last test swaps in a shadow whose setup fails, so the recorder never initializes, and checks
 * that stopRecord still returns.
 */
package org.bradalix.lib;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;

import android.media.AudioRecord;
import android.os.Parcel;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AudioCaptureTest extends GameHost {
    /**
     * A microphone that the system refuses, as without the permission: the recorder stays
     * uninitialized.
     */
    @Implements(AudioRecord.class)
    public static class RefusedMicrophone {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            // Answers a fixed buffer size so that only native_setup decides the outcome.
            return 1280;
        }

        @Implementation
        protected int native_setup(Object record, Object attributes, int[] sampleRate, int channelMask,
                int channelIndexMask, int audioFormat, int bufferSize, int[] session, Parcel source,
                long nativeRecord, int maxSharedAudioHistoryMs, int halInputFlags) {
            // Returning AudioRecord.ERROR from setup leaves the recorder uninitialized, which is
            // why init answers false in the refused-microphone test.
            return AudioRecord.ERROR;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A microphone that hands over a full buffer of samples every millisecond.
     */
    private static void microphone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // The sleep paces delivery at one buffer per millisecond; an interrupt during
                    // it ends the read with 0 bytes.
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    return 0;
                }
                // Every delivered byte is 7, which checkHeader tests at offset 44, the first data
                // byte.
                Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 7);
                return sizeInBytes;
            }
        });
    }

    private void awaitMessage() throws InterruptedException {
        // Polls at most 500 times with 10 ms between polls, about five seconds, and returns as
        // soon as anything reaches received; it never fails on timeout, so callers assert on the
        // list afterwards.
        for (int wait = 0; received.isEmpty() && wait < 500; wait++) {
            Thread.sleep(10);
        }
    }

    private static String ascii(byte[] bytes, int offset) {
        // Reads the four-byte chunk tag that starts at offset as US-ASCII.
        return new String(bytes, offset, 4, StandardCharsets.US_ASCII);
    }

    /**
     * Checks the 44-byte header against the file and returns the data length that it gives.
     */
    private static int checkHeader(File wav, int rate, int channels) throws Exception {
        byte[] bytes = Files.readAllBytes(wav.toPath());
        ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", ascii(bytes, 0));
        // The RIFF size is the file length less its first 8 bytes, and the data size at 40 is the
        // file length less 44, so both must match the final file length once recording stops.
        assertEquals(bytes.length - 8, header.getInt(4));
        assertEquals("WAVEfmt ", ascii(bytes, 8) + ascii(bytes, 12));
        // Format chunk length 16, audio format 1 (PCM), and at offset 34 a depth of 16 bits per
        // sample.
        assertEquals(16, header.getInt(16));
        assertEquals(1, header.getShort(20));
        assertEquals(channels, header.getShort(22));
        assertEquals(rate, header.getInt(24));
        // Byte rate and block align assume 2 bytes per sample: 16000 Hz mono gives 32000 and 2,
        // and 8000 Hz stereo gives 32000 and 4.
        assertEquals(rate * 2 * channels, header.getInt(28));
        assertEquals(2 * channels, header.getShort(32));
        assertEquals(16, header.getShort(34));
        assertEquals("data", ascii(bytes, 36));
        assertEquals(bytes.length - 44, header.getInt(40));
        assertEquals(7, bytes[44]);
        return header.getInt(40);
    }

    @Test
    public void aRecordingStoppedByTheGameIsAWavFile() throws Exception {
        microphone();
        AudioCapture capture = new AudioCapture();
        assertTrue(capture.init(16000, false));
        File wav = new File(folder.getRoot(), "voice.wav");
        assertTrue(capture.startRecord(wav.getPath(), 60000));
        // After about 50 ms of reads, stopping by hand must succeed without any cap message
        // reaching the game.
        Thread.sleep(50);
        assertTrue(capture.stopRecord());
        assertTrue(checkHeader(wav, 16000, 1) > 0);
        assertTrue(received.isEmpty());
        // A second stop answers false because no recording is running any more.
        assertFalse(capture.stopRecord());
        capture.uninit();
    }

    @Test
    public void reachingTheSizeCapStopsByItselfAndTellsTheGame() throws Exception {
        microphone();
        AudioCapture capture = new AudioCapture();
        assertTrue(capture.init(8000, true));
        File wav = new File(folder.getRoot(), "capped.wav");
        // Even with 0 as the limit the run ends on the size cap that the code below computes, and
        // it sends "2000 4" by itself.
        capture.startRecord(wav.getPath(), 0);
        awaitMessage();
        assertEquals(List.of("2000 4"), received);
        assertTrue(capture.stopRecord());
        // 8000 * 2 = 16000, times 999 = 15984000, integer-divided by 1000 = 15984, doubled = 31968
        // bytes; the division truncates before the last doubling.
        int cap = 8000 * 2 * 999 / 1000 * 2;
        int length = checkHeader(wav, 8000, 2);
        // The data may overshoot the cap by less than 8192 bytes but must never fall short of it.
        assertTrue(length >= cap && length < cap + 8192);
        capture.uninit();
    }

    @Test
    public void aFailedRunTellsTheGameAndStopRecordAnswersFalse() throws Exception {
        microphone();
        AudioCapture capture = new AudioCapture();
        capture.init(16000, false);
        // The missing folder means the file cannot be written, so stopRecord answers false, and
        // the failure message is awaited afterwards.
        capture.startRecord(new File(folder.getRoot(), "no/such/folder.wav").getPath(), 1000);
        assertFalse(capture.stopRecord());
        awaitMessage();
        assertEquals(List.of("2000 3"), received);
    }

    @Test
    @Config(shadows = RefusedMicrophone.class)
    public void aRefusedMicrophoneFailsInitAndAFailedStartDoesNotHangStop() throws Exception {
        AudioCapture capture = new AudioCapture();
        // init fails here, yet startRecord is still called and must report the failure to the game
        // rather than start anything.
        assertFalse(capture.init(16000, false));
        capture.startRecord(new File(folder.getRoot(), "refused.wav").getPath(), 1000);
        awaitMessage();
        assertEquals(List.of("2000 3"), received);
        boolean[] stopped = new boolean[1];
        // stopRecord runs on its own thread, joined for at most 2 s, so a hanging stop leaves
        // stopped[0] false and fails the test instead of blocking it; the array lets the lambda
        // store the result.
        Thread stop = new Thread(() -> stopped[0] = !capture.stopRecord());
        stop.start();
        stop.join(2000);
        assertTrue(stopped[0]);
    }
}
