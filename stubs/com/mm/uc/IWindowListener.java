package com.mm.uc;

/**
 * Stand-in for the window component's listener: what PlayWindow reports of taps, the cell
 * buttons and paging, always on the main thread.
 */
public interface IWindowListener extends IWindowComponent {
	void onWindowSelected(int nWinIndex);

	void onSelectWinIndexChange(int nNewWinIndex, int nLastWinIndex);

	void onControlClick(int nWinIndex, ControlType t);

	void onPageChange(int newPage, int prePage, int type);

	void onSurfaceChanged(CellWindow cellWindow, int winIndex);
}
