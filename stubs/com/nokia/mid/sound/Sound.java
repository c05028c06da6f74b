/*
 * Plain stand-in for the Nokia sound device (com.nokia.mid.sound.Sound), which no registry
 * serves. It plays nothing: a clip is over as soon as it is played, so getState reports
 * SOUND_STOPPED.
 */
package com.nokia.mid.sound;

public class Sound {
	public static final int FORMAT_WAV = 1;
	public static final int SOUND_PLAYING = 0;
	public static final int SOUND_STOPPED = 1;

	public Sound(byte[] data, int type) {}

	public void init(byte[] data, int type) {}

	public void play(int loop) {}

	public void stop() {}

	public void release() {}

	public int getState() {
		return SOUND_STOPPED;
	}
}
