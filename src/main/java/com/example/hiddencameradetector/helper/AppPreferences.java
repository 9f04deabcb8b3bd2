/*
 * Fixed integers shared across the app; tests expect a shown dB reading to stay within T_MIN to
 * T_MAX, 0 to 120.
 */
package com.example.hiddencameradetector.helper;

public class AppPreferences {
	public static final int T_MIN = 0;
	public static final int T_MAX = 120;
	public static final int LABEL_GRAPH_MARGIN_LEFT = 40;
	public static final int LABEL_GRAPH_MARGIN_BOTTOM = 20;
	public static final int LABEL_GRAPH_SIZE = 15;
}
