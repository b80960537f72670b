/*
 * Stand-in for the Nokia UI API's Sound, the phone's speaker: a device, which is not rebuilt here.
 * It holds only the members this game calls. There is no speaker, so a played sound is over at
 * once and getState() always answers 1, stopped.
 */
package com.nokia.mid.sound;

public class Sound {
    public Sound(byte[] data, int type) {
    }

    public void init(byte[] data, int type) {
    }

    public void play(int loop) {
    }

    public void stop() {
    }

    public int getState() {
        return 1;
    }
}
