package com.mm.arc.device.playback;

import com.mm.Api.Time;
import com.mm.arc.device.playcontrol.PlayCallback;

/** <pre>
 * 回放回调函数
 *   接口主要用来更新 UI控件
 * </pre> */
public interface PlaybackCallback extends PlayCallback {
	/**
	 * 打开设备列表
	 * @param winIndex 窗口号
	 */
	public abstract void onOpenDeviceList(int winIndex);
	/**
	 * 刷新
	 * @param winIndex 窗口号
	 */
	@Override
	public abstract void onReflash(int winIndex);
	
	/**
	 * 查询录像文件失败
	 * @param winIndex 窗口号
	 * @param errorcode 错误号
	 */
	public abstract void onQueryReordFaild(int winIndex, int errorcode);
	
	/**
	 * 窗口选择改变
	 * @param newWinIndex 新窗口号
	 * @param oldWinIndex 旧的窗口号
	 */
	public abstract void onSelectWinIndexChange(int newWinIndex, int oldWinIndex);
	
	/**
	 * 播放结束
	 * @param winIndex 窗口号
	 */
	public abstract void onPlayFinished(int winIndex);
	
	/**
	 * 播放结果返回
	 * @param winIndex
	 * @param errorCode
	 * @param curr_msg
	 */
	@Override
	public abstract void onPlayerResult(int winIndex, int errorCode, int curr_msg);
	/**
	 * 清除时间控件
	 * @param winIndex 窗口号
	 */
	public abstract void onClearTimeBar(int winIndex);
	/**
	 * 改变播放状态
	 * @param winIndex
	 * @param status
	 */
	@Override
	public abstract void onPlayStatusChanged(int winIndex, int status);
	
	/**
	 * 窗口被选中
	 * @param winIndex 选中窗口号
	 */
	public abstract void onWindowSelected(int winIndex);

	/**
	 * 设置时间
	 * @param winIndex 窗口号
	 * @param time 时间
	 */
	public abstract void onPlayerTime(int winIndex, Time time);

}
