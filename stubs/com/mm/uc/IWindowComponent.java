package com.mm.uc;

/**
 * Stand-in for the window component's shared types (see PlayWindow). The app names no constant
 * of Direction, ZoomType and EventType, only the types in IWindowListener's methods.
 */
public interface IWindowComponent {
	enum FlashMode {
		Normal
	}

	enum ControlType {
		Control_Open, Control_Reflash, Control_Replay
	}

	enum Direction {
	}

	enum ZoomType {
	}

	enum EventType {
	}
}
