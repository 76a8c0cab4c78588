/*
 * Shows an exit confirmation dialog with yes and no buttons, up to four promo app buttons and an
 * exit button, over a rounded-corner color strip image. The exit button plays the on_click
 * animation, and when it ends the listener given to setCloseButton is called, so that listener has
 * to be set before the exit button is pressed. The yes, no and promo setters find their views
 * directly, so the dialog must have been created first. When focused, the window takes 90% of the
 * screen width and is centered.
 */
package com.sylanix.apps.ludov2.free.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sylanix.apps.ludov2.free.R;

public class ExitPopup extends Dialog {

    private ImageLoader imageLoader;
    private View.OnClickListener closeButtonListener;
    private DisplayImageOptions roundedCornerOption;

    public ExitPopup(Activity activity) {
        super(activity);
        initImageLoader();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            Window window = getWindow();
            if (window != null) {
                layoutParams.copyFrom(window.getAttributes());
                // Truncated to whole pixels, so a 720 px wide screen gives 648 px.
                layoutParams.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.90);
                layoutParams.gravity = Gravity.CENTER;
                window.setAttributes(layoutParams);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_popup_exit);
        // The transparent window background leaves only the layout's own rounded background
        // visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final ImageView imageView = (ImageView) findViewById(R.id.img_popup_bg);
        imageLoader.displayImage("drawable://" + R.drawable.horizontal_color_strip, imageView, roundedCornerOption);

        // The click goes through closeDialog so the animation finishes before the listener runs.
        findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog(v);
            }
        });
    }

    private void initImageLoader() {
        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(getContext()).build();
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(imageLoaderConfiguration);
        }

        // 17 dp in pixels, for example 51 px at a density of 3.0.
        int round = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, getContext().getResources().getDisplayMetrics()));

        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888 and has no alpha channel.
        roundedCornerOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(round))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * A new animation is loaded on each click, so each click's listener holds that click's view.
     */
    private void closeDialog(final View v) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.on_click);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                closeButtonListener.onClick(v);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(animation);
    }

    /**
     * Only stored here; it takes effect on the next press of the exit button.
     */
    public void setCloseButton(View.OnClickListener listener) {
        closeButtonListener = listener;
    }

    public void setYesButton(View.OnClickListener listener) {
        View button = findViewById(R.id.btn_exit_yes);
        button.setOnClickListener(listener);
    }

    public void setNoButton(View.OnClickListener listener) {
        View button = findViewById(R.id.btn_exit_no);
        button.setOnClickListener(listener);
    }

    /**
     * @param id       0 - 3
     * @param listener click listener for the promo app button
     */
    public void setPromoAppButton(int id, View.OnClickListener listener) {
        // Ids 0 to 3 map to the four promo buttons in order; any other id is ignored.
        switch (id) {
            case 0:
                findViewById(R.id.btn_promo_app_1).setOnClickListener(listener);
                break;
            case 1:
                findViewById(R.id.btn_promo_app_2).setOnClickListener(listener);
                break;
            case 2:
                findViewById(R.id.btn_promo_app_3).setOnClickListener(listener);
                break;
            case 3:
                findViewById(R.id.btn_promo_app_4).setOnClickListener(listener);
                break;
            default:
                // Do nothing
                break;
        }
    }
}
