package com.lorlavan.fendedor;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * Test helper: feeds the shadow microphone a 2.5 kHz whistle, white noise or silence, and idles the
 * main looper while SoundMeter's timer thread posts to it.
 */
public class Microphone {
    public enum Sound { SILENCE, WHISTLE, NOISE }

    public static volatile Sound sound = Sound.SILENCE;

    public static void install() {
        sound = Sound.SILENCE;
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            private double phase;
            private final java.util.Random random = new java.util.Random(1);

            @Override
            public int readInByteArray(byte[] buffer, int offset, int length, boolean isBlocking) {
                for (int i = offset; i + 1 < offset + length; i += 2) {
                    double sample = sound == Sound.WHISTLE ? Math.sin(phase)
                            : sound == Sound.NOISE ? random.nextDouble() * 2 - 1 : 0;
                    phase += 2 * Math.PI * 2500 / 44100;
                    short value = (short) (sample * 0.5 * Short.MAX_VALUE);
                    buffer[i] = (byte) value;
                    buffer[i + 1] = (byte) (value >> 8);
                }
                return length;
            }
        });
    }

    /** Idles the main looper until the condition holds; fails after the given real-time millis. */
    public static void idleUntil(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + millis + " ms");
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Idles the main looper for the given real-time millis. */
    public static void idleFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }
}
