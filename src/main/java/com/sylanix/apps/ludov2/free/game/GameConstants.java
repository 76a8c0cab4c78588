/*
 * Shared tuning values for timing, dice sizing and the screens package, plus the two coin index
 * markers the board uses.
 */
package com.sylanix.apps.ludov2.free.game;

public class GameConstants
{
	
	public static String PACKAGE_NAME_SCREENS = "com.sylanix.apps.ludov2.free.game.screens";
	public static float WAITING_PERIOD_IN_SECONDS = 0.5f;
	public static float CALLOUT_DISPLAY_PERIOD_IN_SECONDS = 1f;
	public static float DICE_SIZE_SCREENWIDTH_RATIO = 0.15f;
	/**
	 * Index a finished coin is set to; on-board checks treat only indexes between LAUNCH_PAD_INDEX
	 * and this as on the board.
	 */
	public static int HOUSE_INDEX = 100;
	public static int LAUNCH_PAD_INDEX = -1;
	
}
