/*
 * Playback callbacks the alarm video screen receives beyond PlayCallback: a tap to play, a failed
 * record query, and playback reaching its end.
 */
package com.mm.arc.alarmlist.video;

import com.mm.arc.device.playcontrol.PlayCallback;

public interface AlarmMsgVideoCallback extends PlayCallback 
{
	void onClickForPlaying(int winIndex);
	void onQueryReordFaild(int windIndex, int nError);
	void onPlayFinished(int windIndex);
}
