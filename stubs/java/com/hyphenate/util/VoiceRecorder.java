// Stand-in for the Hyphenate (Easemob) IM SDK, whose only served build cannot run on the JVM:
// the voice recorder. There is no microphone here, so stopping writes a silent WAV clip (8 kHz,
// 8-bit mono) as long as the recording lasted (SystemClock.elapsedRealtime).
package com.hyphenate.util;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class VoiceRecorder {
    private static final int RATE = 8000;
    private File file;
    private long startTime;
    private boolean recording;

    /** The handler would get microphone levels; without a microphone there are none to send. */
    public VoiceRecorder(Handler micImageHandler) {
    }

    /** Starts a clip for the chat with toChatUsername; returns the path it will be written to. */
    public String startRecording(String appKey, String toChatUsername, Context context) {
        file = new File(PathUtil.getInstance().getVoicePath(), toChatUsername + System.currentTimeMillis() + ".wav");
        startTime = SystemClock.elapsedRealtime();
        recording = true;
        return file.getAbsolutePath();
    }

    /** Ends the clip and returns its length in whole seconds; 0 (and no file) when under a second. */
    public int stopRecoding() {
        if (!recording) {
            return 0;
        }
        recording = false;
        int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        if (seconds < 1) {
            return 0;
        }
        try {
            writeSilence(file, seconds);
        } catch (IOException e) {
            throw new RuntimeException("stop failed.", e);
        }
        return seconds;
    }

    public void discardRecording() {
        recording = false;
        if (file != null) {
            file.delete();
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public String getVoiceFilePath() {
        return file == null ? null : file.getAbsolutePath();
    }

    private static void writeSilence(File file, int seconds) throws IOException {
        int dataSize = RATE * seconds;
        byte[] data = new byte[44 + dataSize];
        put(data, 0, "RIFF");
        putInt(data, 4, 36 + dataSize);
        put(data, 8, "WAVEfmt ");
        putInt(data, 16, 16);
        data[20] = 1; // PCM
        data[22] = 1; // mono
        putInt(data, 24, RATE);
        putInt(data, 28, RATE); // bytes per second
        data[32] = 1; // block align
        data[34] = 8; // bits per sample
        put(data, 36, "data");
        putInt(data, 40, dataSize);
        Arrays.fill(data, 44, data.length, (byte) 0x80); // 8-bit silence
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    private static void put(byte[] data, int at, String text) {
        for (int i = 0; i < text.length(); i++) {
            data[at + i] = (byte) text.charAt(i);
        }
    }

    private static void putInt(byte[] data, int at, int value) {
        for (int i = 0; i < 4; i++) {
            data[at + i] = (byte) (value >> (8 * i));
        }
    }
}
