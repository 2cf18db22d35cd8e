/*
 * Stand-in for Nokia's tone player, com.nokia.mid.sound.Sound, which no registry serves. The phone's
 * tone device is not rebuilt: the sound keeps its data and gain and plays nothing.
 */
package com.nokia.mid.sound;

public class Sound {
    private final byte[] data;
    private int gain;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public void play(int loop) {
    }

    public void stop() {
    }
}
