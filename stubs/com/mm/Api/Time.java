package com.mm.Api;

/**
 * Stand-in for the player's time: a moment in seconds since 1970, as PlayWindow's playback clock
 * reports it and seek takes it.
 */
public class Time {
	private final long mSeconds;

	public Time(long seconds) {
		mSeconds = seconds;
	}

	public long toSeconds() {
		return mSeconds;
	}
}
