package net.ixvino.amsdk;

public final class R {
	public static final class id {

		public static final int ad_display_view = 0x7f0d0006;
		public static final int hdk_plugin_webview = 0x7f0d0008;
		public static final int event_log = 0x7f0d0007;
		public static final int ad_video_frame = 0x7f0d00f3;

	}
	public static final class layout {

		public static final int fake_activity = 0x7f030040;

		public static final int ad_frame = 0x7f030025;

	}

	public final static class style {
		public final static int Theme_Transparent = 0x7f0a005a;
	}
	public final static class string {
		public final static int action_uuid = 0x7f06005c;
	}
};
