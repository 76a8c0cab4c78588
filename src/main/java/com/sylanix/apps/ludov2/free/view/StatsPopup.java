/*
 * Shows a dialog comparing how often each dice face from 1 to 6 came up for the player side and
 * the opposing side, using the counts in a PartStatsData. The constructor prepares the image
 * loader so that onCreate can draw the rounded background strip. onCreate also fills the side
 * labels, which depend on isOnlineMatch, and the twelve counters, then wires the close button.
 * Closing plays a click animation and dismisses the dialog when the animation ends.
 */
package com.sylanix.apps.ludov2.free.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sylanix.apps.ludov2.free.R;
import com.sylanix.apps.ludov2.free.data.PartStatsData;

public class StatsPopup extends Dialog
{
	/**
	 * Read only in onCreate, so the dialog shows the counts as they were when it was created.
	 */
	private PartStatsData partStatsData;
	private DisplayImageOptions displayRoundCornerImageOptions;

	private ImageLoader imageLoader;

	/**
	 * initImageLoader runs here, before onCreate, so the loader and its options exist when
	 * onCreate uses them.
	 */
	public StatsPopup(Context context, PartStatsData partStatsData)
	{
		super(context);
		this.partStatsData = partStatsData;
		initImageLoader();
	}

	/**
	 * Each time the dialog gains focus, its window is resized to 90% of the screen width and
	 * centred, e.g. 720 px becomes 648 px.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus)
		{
			WindowManager.LayoutParams param = new WindowManager.LayoutParams();
			Window window = getWindow();
			if (window != null)
			{
				param.copyFrom(window.getAttributes());
				param.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9);
				window.setAttributes(param);
				window.setGravity(Gravity.CENTER);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before any content is set, so this precedes
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_popup_stats);
		ColorDrawable dialogBackground = new ColorDrawable(Color.TRANSPARENT);
		getWindow().setBackgroundDrawable(dialogBackground);

		// Set the background
		ImageView bg = (ImageView) findViewById(R.id.img_stats_dialog_bg);
		imageLoader.displayImage("drawable://" + R.drawable.horizontal_color_strip, bg, displayRoundCornerImageOptions);

		// Set player label
		if (partStatsData.isOnlineMatch)
		{
			((TextView) findViewById(R.id.txt_you_label)).setText("You");
			((TextView) findViewById(R.id.txt_oppo_label)).setText("Opponents");
		} else
		{
			((TextView) findViewById(R.id.txt_you_label)).setText("Players");
			((TextView) findViewById(R.id.txt_oppo_label)).setText("Android");
		}

		((TextView) findViewById(R.id.dice_1_you_count)).setText(String.valueOf(partStatsData.diceCountYou1));
		((TextView) findViewById(R.id.dice_2_you_count)).setText(String.valueOf(partStatsData.diceCountYou2));
		((TextView) findViewById(R.id.dice_3_you_count)).setText(String.valueOf(partStatsData.diceCountYou3));
		((TextView) findViewById(R.id.dice_4_you_count)).setText(String.valueOf(partStatsData.diceCountYou4));
		((TextView) findViewById(R.id.dice_5_you_count)).setText(String.valueOf(partStatsData.diceCountYou5));
		((TextView) findViewById(R.id.dice_6_you_count)).setText(String.valueOf(partStatsData.diceCountYou6));

		((TextView) findViewById(R.id.dice_1_oppo_count)).setText(String.valueOf(partStatsData.diceCountOppo1));
		((TextView) findViewById(R.id.dice_2_oppo_count)).setText(String.valueOf(partStatsData.diceCountOppo2));
		((TextView) findViewById(R.id.dice_3_oppo_count)).setText(String.valueOf(partStatsData.diceCountOppo3));
		((TextView) findViewById(R.id.dice_4_oppo_count)).setText(String.valueOf(partStatsData.diceCountOppo4));
		((TextView) findViewById(R.id.dice_5_oppo_count)).setText(String.valueOf(partStatsData.diceCountOppo5));
		((TextView) findViewById(R.id.dice_6_oppo_count)).setText(String.valueOf(partStatsData.diceCountOppo6));

		// Routes the close button through closeDialog, so the click animation plays before
		// dismissal.
		findViewById(R.id.btn_stats_dialog_close).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				closeDialog(view);
			}
		});
	}

	/**
	 * Loads a fresh animation on each call and dismisses only when it ends, so the dialog stays
	 * visible until the click feedback finishes.
	 */
	private void closeDialog(View button)
	{
		Animation onClickAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.on_click);
		onClickAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				dismiss();
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}
		});
		button.startAnimation(onClickAnimation);
	}

	/**
	 * Initializes the shared ImageLoader only if no earlier caller did, then builds 17 dp
	 * rounded-corner options, e.g. 34 px at density 2.0.
	 */
	private void initImageLoader()
	{
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext()).build();
		this.imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited())
			imageLoader.init(config);

		int cornerCircularDimensionInPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17f, getContext()
				.getResources().getDisplayMetrics());

		displayRoundCornerImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(cornerCircularDimensionInPixel))
				.build();
	}
}
