/*
 * Records 16-bit PCM from the microphone into a WAV file on a background thread. init creates the
 * AudioRecord. startRecord launches a worker that writes a placeholder header and streams reads
 * into the file until stopRecord signals it or a byte cap derived from the time limit is reached;
 * the worker then rewrites the header with the real sizes. The worker and stopRecord share
 * volatile flags, a thread-state field and a lock around recorder start and stop. Calls run init,
 * startRecord, stopRecord, uninit, and outcomes beyond stopRecord's return value reach native code
 * through EvtHelper messages.
 */
package org.bradalix.lib;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.locks.ReentrantLock;

public class AudioCapture {
    /**
     * Set by startRecord and cleared by stopRecord; a startRecord that finds it set stops the
     * running capture first.
     */
    volatile private boolean mIsRecording = false;
    private AudioRecord mRecord;

    private int mSampleRate;
    private int mChannels; // 1:单声道， 2：立体声
    private int mBufferSize;

    /**
     * stopRecord writes this flag and the record loop checks it before each read; volatile so the
     * worker sees the change.
     */
    volatile private boolean mNotifyStopRecord = false;

    private final static int ThreadStateNoStart = 0;
    private final static int ThreadStateStarting = 2;
    private final static int ThreadStateRecording = 3;
    private final static int ThreadStateRunError = 4;
    private final static int ThreadStateRunOk = 5; //  录制成功
    /**
     * Moves NoStart (init), Starting (startRecord), Recording (worker), then RunOk or RunError;
     * stopRecord waits while it is Starting or Recording.
     */
    volatile private int mThreadState;

    /**
     * Keeps startRecording and stop from interleaving between the worker and stopRecord; each
     * startRecord creates a new lock.
     */
    private ReentrantLock mStateLock;

    /**
     * First int of every message the worker posts to native code; the second int is one of the
     * Error_ codes below.
     */
    private final static int AudioRecordMsg_RecordBreak = 2000;

    private final static int Error_Successed = 0;
    private final static int Error_Permission = 1;
    private final static int Error_InitFailed = 2;
    private final static int Error_RecordFailed = 3;
    private final static int Error_RecordTimeout = 4;

    private int mMaxTimeLengthMS;

	// sampleRate 采样率
    public boolean init(int sampleRate, boolean isStereo) {
        try {
            mThreadState = ThreadStateNoStart;

            // The rate and channel count are kept for the byte cap, the byte rate and the WAV
            // header computed later.
            mSampleRate = sampleRate;
            mChannels = isStereo ? 2 : 1;
            int channelConfig =
                    isStereo ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
            // For an unsupported rate or channel setting this returns a negative error code; the
            // AudioRecord constructor then throws, and init returns false.
            mBufferSize = AudioRecord.getMinBufferSize(
                    sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig,
                                          AudioFormat.ENCODING_PCM_16BIT, mBufferSize);
            // Without the microphone permission the recorder is built but stays uninitialized.
            return mRecord.getState() == AudioRecord.STATE_INITIALIZED;
        } catch (Exception | Error e) {
            Log.e("xgame-log", e.toString());
            Log.e("xgame-log", "AudioCapture.init 失败！");
            return false;
        }
    }

    public boolean startRecord(final String path, int maxTimeLengthMS) {
        if (mIsRecording) {
            stopRecord();
        }

        mNotifyStopRecord = false;
        mIsRecording = true;
        mThreadState = ThreadStateStarting;
        mMaxTimeLengthMS = maxTimeLengthMS;
        // Byte cap = rate × 2 bytes × (ms + 999) / 1000 × channels. Example: 16000 Hz mono, 5000
        // ms gives 16000·2·5999/1000 = 191968 bytes, about 5.999 s of audio.
        final long maxLength = ((long) mSampleRate * 2 * (maxTimeLengthMS + 999) / 1000) * mChannels;
        mStateLock = new ReentrantLock(false);
        Thread recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Any existing file at the path is replaced.
                File pcmFile = new File(path);
                if (pcmFile.exists()) {
                    pcmFile.delete();
                }

                FileOutputStream pcmStream = null;
                try {
                    pcmStream = new FileOutputStream(pcmFile);
                    final int WAV_HEAD_SIZE = 44;
                    byte[] writeBuffer = new byte[WAV_HEAD_SIZE]; // 最多写44个字节的头
                    // Zeros reserve room for the header, which is overwritten once the data length
                    // is known.
                    pcmStream.write(writeBuffer, 0, WAV_HEAD_SIZE);

                    // 读录音
                    writeBuffer = new byte[mBufferSize];
                    boolean overTimeout = false;
                    long totalLength = 0;

                    mStateLock.lock();
                    try {
                        // With the lock held, stopRecord's stop cannot interleave with
                        // startRecording.
                        mThreadState = ThreadStateRecording;
                        mRecord.startRecording();
                    } finally {
                        // Released even when startRecording throws, so stopRecord can still lock.
                        mStateLock.unlock();
                    }

                    while (!mNotifyStopRecord) {
                        int readSize = mRecord.read(writeBuffer, 0, mBufferSize);
                        // Zero results and negative error codes are skipped without counting, and
                        // the loop reads again.
                        if (readSize <= 0) {
                            continue;
                        }

                        totalLength += readSize;
                        pcmStream.write(writeBuffer, 0, readSize);
                        // The last read can push the total past the cap by up to one buffer, and
                        // all of that read is still written.
                        if (totalLength >= maxLength) {
                            overTimeout = true;
                            mStateLock.lock();
                            if (mRecord.getRecordingState()
                                    == AudioRecord.RECORDSTATE_RECORDING) {
                                mRecord.stop();
                            }
                            mStateLock.unlock();
                            break;
                        }
                    }

                    // Stops the recorder if it is still running after the loop exited through the
                    // stop flag; the state check avoids stopping twice.
                    mStateLock.lock();
                    if (mRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        mRecord.stop();
                    }
                    mStateLock.unlock();

                    pcmStream.close();

                    // Bytes per second, e.g. 44100 Hz stereo gives 44100 * 16 * 2 / 8 = 176400.
                    long byteRate =
                            mSampleRate * 16 * mChannels / 8; // 2:pcm16bit, 1:单声道，2：立体声

                    RandomAccessFile rwFile = new RandomAccessFile(pcmFile, "rw");

                    //回到-rwFile初试位置
                    rwFile.seek(0);

                    // The RIFF size is file size minus 8, which is 44 + data − 8 = data + 36;
                    // 191968 data bytes give 192004. Only the low 32 bits of each size are stored.
                    writeWaveFileHeader(rwFile, totalLength/*pcm长度*/, totalLength+36/*pcm长度+36 */,
                            mSampleRate, mChannels, byteRate);
                    rwFile.close();

                    // This is set before the callback is posted, so stopRecord can return while
                    // the timeout message is still being sent.
                    mThreadState = ThreadStateRunOk;
                    // c++回调
                    if (overTimeout && !mNotifyStopRecord) {
                        // Timeout is reported only when the byte cap ended the capture and the
                        // caller had not already asked to stop.
                        EvtHelper.nativeBeginPostMsg();
                        EvtHelper.nativePostMsgInt(AudioRecordMsg_RecordBreak);
                        EvtHelper.nativePostMsgInt(Error_RecordTimeout);
                        EvtHelper.nativeEndPostMsg();
                    }

                } catch (Exception | Error e) {
                    Log.e("xgame-log", "音频录制出错 " + e.toString());
                    // Closes the stream that a failed write or recorder start leaves open.
                    try {
                        if (pcmStream != null) pcmStream.close();
                    } catch (IOException ignored) {
                    }
                    // On this path stopRecord returns false, and native code receives RecordBreak
                    // followed by Error_RecordFailed.
                    mThreadState = ThreadStateRunError;
                    // c++回调
                    EvtHelper.nativeBeginPostMsg();
                    EvtHelper.nativePostMsgInt(AudioRecordMsg_RecordBreak);
                    EvtHelper.nativePostMsgInt(Error_RecordFailed);
                    EvtHelper.nativeEndPostMsg();
                }
            }
        });

        // startRecord returns true every time; failures show only through mThreadState and native
        // messages.
        recordThread.start();

        return true;
    }

    public boolean stopRecord() {
        // Returns false if no capture was started or if stopRecord has already run.
        if (!mIsRecording) {
            return false;
        }

        Log.d("xgame-log", "stopRecord mThreadState=" + mThreadState);
        mIsRecording = false;

        if (mThreadState == ThreadStateNoStart) {
            return false;
        }

        // The flag is set before the recorder is stopped, so the worker's loop ends after its
        // current read.
        mNotifyStopRecord = true;
        mStateLock.lock();
        try {
            if (mRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                mRecord.stop();
            }
        } catch (Exception | Error e) {
            Log.e("xgame-log", "mRecord.stop 出错 " + e.toString());
        }
        mStateLock.unlock();

        // Waits with 1 ms sleeps until the worker reaches RunOk or RunError; interrupts are
        // ignored.
        while (mThreadState == ThreadStateRecording ||
               mThreadState == ThreadStateStarting) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {

            }
        }

        Log.d("xgame-log", "stopRecord end mThreadState=" + mThreadState);

        // False only when the worker ended in RunError.
        return (mThreadState != ThreadStateRunError);
    }

    public void uninit() {
        // Stops any capture first. Afterwards mRecord is null, so init must run again before
        // another startRecord.
        stopRecord();
        try {
            mRecord.release();
            mRecord = null;
        } catch (Exception | Error e) {
            Log.e("xgame-log", e.toString());
        }
    }

    /**
     * Writes the 44-byte header at the file's current position. Multi-byte fields are
     * little-endian and 32 bits wide.
     */
    private void writeWaveFileHeader(RandomAccessFile randomAccessFile, long nAudioDataSize,
            long nFileSize, long nSampleRate, int nChannel, long nByteRate) throws IOException {
        // Bytes per sample frame: 2 for mono, 4 for stereo.
        int nBlockAlign = nChannel * 16 / 8;//每个采样点的字节数
        byte[] bHeaderBuf = new byte[44];
        int nOffset = 0;
        bHeaderBuf[nOffset++] = 'R';//R
        bHeaderBuf[nOffset++] = 'I';//I
        bHeaderBuf[nOffset++] = 'F';//F
        bHeaderBuf[nOffset++] = 'F';//F
        // Fields are little-endian with the low byte first: 192004 (0x0002EE04) is written as 04
        // EE 02 00.
        bHeaderBuf[nOffset++] = (byte) (nFileSize & 0xFF);//文件总大小 -8
        bHeaderBuf[nOffset++] = (byte) ((nFileSize >> 8) & 0xFF);
        bHeaderBuf[nOffset++] = (byte) ((nFileSize >> 16) & 0xFF);
        bHeaderBuf[nOffset++] = (byte) ((nFileSize >> 24) & 0xFF);
        bHeaderBuf[nOffset++] = 'W';//W
        bHeaderBuf[nOffset++] = 'A';//A
        bHeaderBuf[nOffset++] = 'V';//V
        bHeaderBuf[nOffset++] = 'E';//E
        bHeaderBuf[nOffset++] = 'f';//f
        bHeaderBuf[nOffset++] = 'm';//m
        bHeaderBuf[nOffset++] = 't';//t
        bHeaderBuf[nOffset++] = ' ';
        bHeaderBuf[nOffset++] = 16;// 4 bytes: size of 'fmt ' chunk
        bHeaderBuf[nOffset++] = 0;
        bHeaderBuf[nOffset++] = 0;
        bHeaderBuf[nOffset++] = 0;
        // Format code 1 marks uncompressed PCM in the WAV format.
        bHeaderBuf[nOffset++] = 1;// format = 1
        bHeaderBuf[nOffset++] = 0;
        // Channel count, and later block align, are 16-bit fields whose high byte is left at 0.
        bHeaderBuf[nOffset++] = (byte) nChannel;
        bHeaderBuf[nOffset++] = 0;
        bHeaderBuf[nOffset++] = (byte) (nSampleRate & 0xFF); //采样率
        bHeaderBuf[nOffset++] = (byte) ((nSampleRate >> 8) & 0xFF);
        bHeaderBuf[nOffset++] = (byte) ((nSampleRate >> 16) & 0xFF);
        bHeaderBuf[nOffset++] = (byte) ((nSampleRate >> 24) & 0xFF);
        bHeaderBuf[nOffset++] = (byte) (nByteRate & 0xFF);
        bHeaderBuf[nOffset++] = (byte) ((nByteRate >> 8) & 0xFF);
        bHeaderBuf[nOffset++] = (byte) ((nByteRate >> 16) & 0xFF);
        bHeaderBuf[nOffset++] = (byte) ((nByteRate >> 24) & 0xFF);
        bHeaderBuf[nOffset++] = (byte) nBlockAlign;//块对齐
        bHeaderBuf[nOffset++] = 0;
        bHeaderBuf[nOffset++] = 16;// 每个采样点16bit
        bHeaderBuf[nOffset++] = 0;
        bHeaderBuf[nOffset++] = 'd';
        bHeaderBuf[nOffset++] = 'a';
        bHeaderBuf[nOffset++] = 't';
        bHeaderBuf[nOffset++] = 'a';
        // The data chunk size is the PCM byte count, and it completes the 44-byte header.
        bHeaderBuf[nOffset++] = (byte) (nAudioDataSize & 0xFF);
        bHeaderBuf[nOffset++] = (byte) ((nAudioDataSize >> 8) & 0xFF);
        bHeaderBuf[nOffset++] = (byte) ((nAudioDataSize >> 16) & 0xFF);
        bHeaderBuf[nOffset++] = (byte) ((nAudioDataSize >> 24) & 0xFF);
        randomAccessFile.write(bHeaderBuf, 0, 44);
    }
}
