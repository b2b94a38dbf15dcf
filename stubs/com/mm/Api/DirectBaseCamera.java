package com.mm.Api;

/**
 * Stand-in for the player's camera: one channel of a device and the stream asked for.
 */
public class DirectBaseCamera {
	public LoginParam loginParam;
	public int channel;
	public int streamType;

	public int getStreamType() {
		return streamType;
	}

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}
}
