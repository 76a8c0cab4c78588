/*
 * Shows a centred dialog with no title, holding a text field for a room entry, a message line, and
 * close, join and cancel buttons whose click handlers the caller supplies. The constructor
 * prepares the shared image loader. onCreate builds the content and loads a rounded background
 * strip into it, and each focus gain resizes the window to 90% of the screen width. The setters
 * and roomTextField work on views from the content layout, so they can only be used once the
 * dialog has been created, for example after show().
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sylanix.apps.ludov2.free.R;

public class JoinRoomPopup extends Dialog {

    private ImageLoader imageLoader;
    private DisplayImageOptions displayRoundCornerImageOptions;

    /**
     * Null until onCreate assigns it.
     */
    public EditText roomTextField;

    public JoinRoomPopup(Context context) {
        super(context);
        initImageLoader();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs on each focus gain, so the width is set again after the window appears. For
        // example, a display 1080 pixels wide gives a dialog 972 pixels wide.
        if (hasFocus) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            Window window = getWindow();

            if (window != null) {
                params.copyFrom(window.getAttributes());
                params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9);
                window.setAttributes(params);
                window.setGravity(Gravity.CENTER);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before any content is set, so it comes before
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_popup_joinroom);

        // A transparent window background means only the layout's own drawing shows around the
        // content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        roomTextField = (EditText)findViewById(R.id.txt_popup_joinroom);

        Window window = getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        // Background image, loaded from a drawable resource id
        imageLoader.displayImage("drawable://" + R.drawable.horizontal_color_strip, (ImageView) findViewById(R.id.img_popup_joinroom_bg), displayRoundCornerImageOptions);

    }

    /**
     * Like the other setters, this finds its view in the content layout, so it must be called
     * after onCreate or the lookup yields null.
     */
    public void setCloseButton(View.OnClickListener onClickListener) { findViewById(R.id.btn_popup_joinroom_close).setOnClickListener(onClickListener); }

    public void setJoinButtonHandler(View.OnClickListener onClickListener) {
        findViewById(R.id.btn_popup_joinroom_join).setOnClickListener(onClickListener);
    }

    public void setCancelButtonHandler(View.OnClickListener onClickListener) {
        findViewById(R.id.btn_popup_joinroom_cancel).setOnClickListener(onClickListener);
    }

    public void setMessage(String message) {
        ((TextView) findViewById(R.id.txt_general_joinroom_message)).setText(message);
    }

    /**
     * The loader is a process-wide singleton and is initialised only on first use. A configuration
     * is still built here each time, but it is ignored once the loader is set up.
     */
    private void initImageLoader() {

        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getContext()).build();
        imageLoader = ImageLoader.getInstance();

        if (!imageLoader.isInited()) {
            imageLoader.init(configuration);
        }

        // Converts 17 dp to pixels for the corner radius. For example, at a display density of 2.0
        // this gives 34.
        int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, getContext().getResources().getDisplayMetrics());

        displayRoundCornerImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(radius))
                .build();

    }
}
