package com.mm.Api;

/**
 * Stand-in for the player's live camera: PlayWindow plays it when the device has the channel.
 */
public class DirectRTCamera extends DirectBaseCamera {
}
