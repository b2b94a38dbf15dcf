/*
 * Defines column-name constants for a table of channels alongside a plain mutable holder of one
 * channel's values, with one getter and setter per field and no behaviour beyond storing them.
 */
package com.mm.arc.datacenter;

public class Channel {
	public static final String TAB_NAME = "channels";

	public static final String COL_ID = "id";
	public static final String COL_DID = "did";
	public static final String COL_NUM = "num";
	public static final String COL_IS_FAVORITE = "isfavorite";
    public static final String COL_ISVTO = "isVTO";
	public static final String COL_IS_PLAY = "isplay";
	public static final String COL_NAME = "name";
	public static final String COL_PLAY_NUM = "playNum";
	public static final String COL_PREVIEW_NO = "previewno";
	private int id;
	private int dId;
	private int num;
	private int playNum;
	private int isPlay;
	private int isFavorite;
	private String name;
	/**
	 * StreamType has no column constant and neither constructor sets it, so it stays 0 until
	 * setStreamType is called.
	 */
	private int StreamType;
	/**
	 * Starts at -1, so a channel never given a preview number reads -1 rather than 0.
	 */
	private int previewNo = -1;
    private boolean isVTO = false;

	public Channel() {

	}

	/**
	 * Sets only num, playNum, id and name; dId, isPlay, isFavorite and StreamType stay 0,
	 * previewNo stays -1 and isVTO stays false.
	 */
	public Channel(int nChannelNum, int nPlayNum, int nLocalChannelId,
			String nChannelShowName) {
		num = nChannelNum;
		playNum = nPlayNum;
		id = nLocalChannelId;
		name = nChannelShowName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getdId() {
		return dId;
	}

	public void setdId(int dId) {
		this.dId = dId;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getIsPlay() {
		return isPlay;
	}

	public void setIsPlay(int isPlay) {
		this.isPlay = isPlay;
	}

	public int getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(int isFavorite) {
		this.isFavorite = isFavorite;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPlayNum() {
		return playNum;
	}

	public void setPlayNum(int playNum) {
		this.playNum = playNum;
	}

	public int getStreamType() {
		return StreamType;
	}

	public void setStreamType(int streamType) {
		StreamType = streamType;
	}

	public int getPreviewNo() {
		return previewNo;
	}

	public void setPreviewNo(int previewNo) {
		this.previewNo = previewNo;
	}

    public boolean isVTO() {
        return isVTO;
    }

    public void setVTO(boolean VTO) {
        isVTO = VTO;
    }
}
