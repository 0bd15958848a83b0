package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's tone player, which no registry serves. It plays nothing and
 * does not read the tone data; it only keeps the state that getState reports: 0 while playing
 * after play, 1 once stopped or before it was ever played.
 */
public class Sound {

    private int state = 1;

    public Sound(byte[] data, int type) {
    }

    public void play(int loops) {
        state = 0;
    }

    public void stop() {
        state = 1;
    }

    public void setGain(int gain) {
    }

    public int getState() {
        return state;
    }
}
