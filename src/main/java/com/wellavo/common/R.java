package com.wellavo.common;

public final class R {
	public static final class style {
		public static final int AppTheme=0x7f0b0007;
	}
	public static final class string {
		public static final int app_name=0x7f080001;
		public static final int ga_api_key=0x7f0802bc;
		public static final int ga_debug=0x7f0802bd;
		public static final int ga_dryRun=0x7f0802be;
		public static final int ga_anonymizeIp=0x7f0802bf;
		public static final int ga_sampleRate=0x7f0802c0;
		public static final int ga_dispatchPeriod=0x7f0802c1;
		public static final int ga_auto_activity_tracking=0x7f0802c2;
	}
}
