/*
 * Stand-in for Nokia's tone player, com.nokia.mid.sound.Sound, which no registry serves. The phone's
 * tone device is not rebuilt: a sound takes its tone data and gain and plays nothing.
 */
package com.nokia.mid.sound;

public class Sound {
    public Sound(byte[] data, int type) {
    }

    public void setGain(int gain) {
    }

    public void play(int loop) {
    }

    public void stop() {
    }
}
