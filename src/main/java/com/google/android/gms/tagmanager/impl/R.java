package com.google.android.gms.tagmanager.impl;

public final class R {

	private R() {
	}

	public static final class string {
		public static final int tagmanager_preview_dialog_button = 2131886254;
		public static final int tagmanager_preview_dialog_message = 2131886255;
		public static final int tagmanager_preview_dialog_title = 2131886256;

		private string() {
		}
	}

}
