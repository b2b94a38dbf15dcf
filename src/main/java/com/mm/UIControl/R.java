package com.mm.UIControl;

public final class R {
	public static final class drawable {
		public static final int win_component_icon=0x7f0200ad;
	}
	public static final class layout {
		public static final int main=0x7f030018;
	}
	public static final class string {
		public static final int hello=0x7f060000;
		public static final int windowcomponent_name=0x7f060001;
	}
}
