package com.mm.uc;

import com.mm.Api.Time;

/**
 * Stand-in for the player's event listener. onStreamStartRequest and notifyStop come on the
 * caller's thread, onPlayerResult and onStreamPlayed on the player's worker thread (the app posts
 * them on), the playback clock's onPlayerTime and onPlayFinished on the main thread.
 */
public interface IPlayerEventListener {
	void onStreamStartRequest(int nWindowID);

	void onPlayerResult(int nWindowID, int errorID, int resultCode);

	void onStreamPlayed(int nWindowID);

	void onPlayerTime(int nWindowID, Time exCurrTime);

	void onPlayFinished(int nWindowID);

	void notifyStop(int index);
}
