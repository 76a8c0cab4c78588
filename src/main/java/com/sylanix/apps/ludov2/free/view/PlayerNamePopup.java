/*
 * Shows a name-entry dialog with a text field, a title, an OK button and a close button. The
 * caller supplies both button listeners and reads the typed text through the public nameTextField.
 * The constructor prepares the shared ImageLoader and a rounded-corner option, which onCreate uses
 * for the background. onCreate also requests the soft keyboard, and each focus gain sizes the
 * window to 90% of the screen width and centres it.
 */
package com.sylanix.apps.ludov2.free.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sylanix.apps.ludov2.free.R;

public class PlayerNamePopup extends Dialog {
	private ImageLoader			imageLoader;
	private DisplayImageOptions	displayRoundCornerImageOptions;

	/**
	 * This is null until onCreate runs, and is then bound to txt_popup_player_name for callers to
	 * read.
	 */
	public EditText				nameTextField;

	public PlayerNamePopup(Context context) {
		super(context);

		initImageLoader();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Size the dialog to 90% of the screen width, centered
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = getWindow();
			if (window != null) {
				lp.copyFrom(window.getAttributes());
				// For example, a screen 1080 px wide gives a dialog 972 px wide.
				lp.width = (int) (getContext().getResources()
						.getDisplayMetrics().widthPixels * 0.90);
				window.setAttributes(lp);
				// Gravity is applied through setGravity after the copied attributes are set.
				window.setGravity(Gravity.CENTER);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Must come before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_popup_player_name);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		nameTextField = (EditText) findViewById(R.id.txt_popup_player_name);
		
		final Window window = getWindow();
		if ( window != null ) {
			// SOFT_INPUT_STATE_ALWAYS_VISIBLE asks Android to show the keyboard whenever the
			// window gains focus.
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}

		// set the popup background
		ImageView nameBg = (ImageView) findViewById(R.id.img_popup_player_name_bg);
		imageLoader.displayImage("drawable://" + R.drawable.horizontal_color_strip, nameBg,
				displayRoundCornerImageOptions);
	}

	/**
	 * This and the other setters below look up views in the layout set by onCreate, so call them
	 * after the dialog has been created, for example after show().
	 */
	public void setCloseButton(View.OnClickListener listener) {
		// Set the Close button
		findViewById(R.id.btn_popup_player_name_close).setOnClickListener(
				listener);
	}

	public void setOKButtonHandler(View.OnClickListener listener) {
		Button okButton = (Button) findViewById(R.id.btn_popup_player_name);
		okButton.setOnClickListener(listener);
	}

	public void setMessage(String message) {
		TextView titleView = (TextView) findViewById(R.id.txt_popup_player_name_title);
		titleView.setText(message);
	}

	private void initImageLoader() {
		ImageLoaderConfiguration loaderConfiguration = new ImageLoaderConfiguration.Builder(
				getContext()).build();
		imageLoader = ImageLoader.getInstance();

		// The singleton loader is configured only once; if another dialog already did this, its
		// configuration stays.
		if (!imageLoader.isInited()) {
			imageLoader.init(loaderConfiguration);
		}

		DisplayMetrics metric = getContext().getResources()
				.getDisplayMetrics();
		int cornerRadius = ((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 17, metric));

		// No bitmap config is given, so the loader's default pixel format is used; 17 dp becomes
		// about 25 px at density 1.5.
		displayRoundCornerImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(cornerRadius)).build();
	}
}
