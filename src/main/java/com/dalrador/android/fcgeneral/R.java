package com.dalrador.android.fcgeneral;

public final class R
{
	public static final class string
	{
		public static final int app_name = 0x7f06002b;
		public static final int utility_minutes_abbreviated = 0x7f06002c;
		public static final int utility_seconds_abbreviated = 0x7f06002d;
		public static final int utility_time_minutes_seconds = 0x7f06002e;
		public static final int utility_time_seconds = 0x7f06002f;
	}
	public static final class drawable
	{
		public static final int icon=0x7f020065;
	}
	public static final class layout
	{
		public static final int fc_debug_activity_layout = 0x7f030003;
		public static final int fc_parameter_tweaker_activity_layout = 0x7f030004;
	}
	
	public static final class id
	{
		public static final int fc_debug_textview = 0x7f090003;
		public static final int parameterTweakerLinearLayout = 0x7f090004;
	}
}
