package com.mm.Api;

/**
 * Stand-in for the player's playback camera: a channel's records from beginTime to endTime
 * (seconds since 1970).
 */
public class DirectPBCamera extends DirectBaseCamera {
	public long beginTime;
	public long endTime;
}
