/*
 * Shared settings for the board: the package name for screens, the launch-pad and house cell
 * indexes, wait and callout times in seconds, and screen-width size ratios.
 */
package com.sylanix.snl.main;

public class GameConstants {
	public static String PACKAGE_NAME_SCREENS = "com.sylanix.snl.main.screens";
	public static int LAUNCH_PAD_INDEX = 0;
	public static int HOUSE_INDEX = 99;
	public static float WAITING_PERIOD_IN_SECONDS = 0.5f;
	public static float CALLOUT_PERIOD_IN_SECONDS = 1f;
	
	public static float DICE_SIZE_SCREENWIDTH_RATIO = 0.15f; 
	
	public static float COIN_SIZE_SCREENWIDTH_RATIO = 0.0833f;
}
