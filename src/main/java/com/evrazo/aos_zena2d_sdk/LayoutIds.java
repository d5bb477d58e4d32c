package com.evrazo.aos_zena2d_sdk;

/**
 * Mirrors R.layout ids so SDK code refers to this class instead of R.
 */
public final class LayoutIds {
	public static final int setting=R.layout.setting;
	public static final int point_window=R.layout.point_window;
	public static final int point_window_dialog=R.layout.point_window_dialog;
}
