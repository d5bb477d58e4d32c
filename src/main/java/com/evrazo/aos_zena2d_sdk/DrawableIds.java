/*
 * Re-exports the SDK's drawable resource ids as static final int constants, so other code refers
 * to drawables through this one class instead of R. Each field copies the R.drawable id of the
 * same name when the class is initialised and adds no logic of its own.
 */
package com.evrazo.aos_zena2d_sdk;

public final class DrawableIds {
	/**
	 * Background of the close button built by BaseAdActivity.createCloseButton.
	 */
	public static final int close=R.drawable.close;
	public static final int close2=R.drawable.close2;
	public static final int download=R.drawable.download;
	public static final int download2=R.drawable.download2;
	public static final int icon_eth=R.drawable.icon_eth;
	public static final int icon_eth2=R.drawable.icon_eth2;
	public static final int no_info=R.drawable.no_info;
	public static final int star=R.drawable.star;
	public static final int star2=R.drawable.star2;
	public static final int volume_off=R.drawable.volume_off;
	public static final int volume_off2=R.drawable.volume_off2;
	public static final int volume_on=R.drawable.volume_on;
	public static final int volume_on2=R.drawable.volume_on2;
	/**
	 * Image for BannerAdController's info icon and for BaseAdActivity.addEthIcon.
	 */
	public static final int xpla_48x48=R.drawable.xpla_48x48;
	/**
	 * Image for the ad button that both BannerAdController and BaseAdActivity place at a container
	 * edge.
	 */
	public static final int zenaad_48x48=R.drawable.zenaad_48x48;
	public static final int frame03=R.drawable.frame03;
	public static final int btn02=R.drawable.btn02;
	public static final int frame01=R.drawable.frame01;
	public static final int icon_close_b=R.drawable.icon_close_b;
	public static final int notification_bg=R.drawable.notification_bg;
	public static final int notification_template_icon_bg=R.drawable.notification_template_icon_bg;
	public static final int frame03_1=R.drawable.frame03_1;
	public static final int top_sub=R.drawable.top_sub;
	public static final int btn03=R.drawable.btn03;
	public static final int frame02=R.drawable.frame02;
	public static final int notification_bg_low=R.drawable.notification_bg_low;
	public static final int notification_template_icon_low_bg=R.drawable.notification_template_icon_low_bg;
	public static final int btn01=R.drawable.btn01;
	public static final int frame04=R.drawable.frame04;
	public static final int top=R.drawable.top;
	public static final int icon_close_w=R.drawable.icon_close_w;
	public static final int logo=R.drawable.logo;
	public static final int notification_action_background=R.drawable.notification_action_background;
	public static final int notification_bg_low_normal=R.drawable.notification_bg_low_normal;
	public static final int notification_bg_low_pressed=R.drawable.notification_bg_low_pressed;
	public static final int notification_bg_normal=R.drawable.notification_bg_normal;
	public static final int notification_bg_normal_pressed=R.drawable.notification_bg_normal_pressed;
	public static final int notification_icon_background=R.drawable.notification_icon_background;
	public static final int notify_panel_notification_icon_bg=R.drawable.notify_panel_notification_icon_bg;
	public static final int notification_tile_bg=R.drawable.notification_tile_bg;
}
