package com.DrameRo;

public final class R {
	private R() {
	}

	public static final class string {
		private string() {
		}

		public static final int app_name = 0x7f0f0032;
		public static final int menu_settings = 0x7f0f00bd;
		public static final int hello_world = 0x7f0f00a0;
	}

	public static final class style {
		private style() {
		}

		public static final int AppBaseTheme = 0x7f100006;
		public static final int AppTheme = 0x7f100007;
	}
}
