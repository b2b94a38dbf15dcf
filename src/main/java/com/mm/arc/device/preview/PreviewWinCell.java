/*
 * Holds the per-window flags stored under the "winCell" key by playChannels. Talking feeds the
 * talk flash, and playback is set when a secondary stream succeeds.
 */
package com.mm.arc.device.preview;

public class PreviewWinCell {
	
	private boolean isPlaySuccess = false;
	
	private boolean isVTO = false;
	
	private boolean isPlayBack = false;
	
	private boolean isTalking = false;


	public boolean isPlaySuccess() {
		return isPlaySuccess;
	}

	public void setPlaySuccess(boolean isPlaySuccess) {
		this.isPlaySuccess = isPlaySuccess;
	}

	public boolean isVTO() {
		return isVTO;
	}

	public void setVTO(boolean isVTO) {
		this.isVTO = isVTO;
	}

	public boolean isPlayBack() {
		return isPlayBack;
	}

	public void setPlayBack(boolean isPlayBack) {
		this.isPlayBack = isPlayBack;
	}

	public boolean isTalking() {
		return isTalking;
	}

	public void setTalking(boolean isTalking) {
		this.isTalking = isTalking;
	}

}
