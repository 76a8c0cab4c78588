/*
 * Shows a dialog of four app logos, and reports which logo was tapped to a MoreAppsPopupListener
 * as an index from 0 to 3. It also has a close button that plays a click animation and then
 * dismisses the dialog. The constructor prepares the shared ImageLoader and a rounded-corner
 * option, which onCreate uses to draw the background. Each focus gain widens the window to 90% of
 * the screen width.
 */
package com.sylanix.apps.ludov2.free.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sylanix.apps.ludov2.free.R;
import com.sylanix.apps.ludov2.free.util.MoreAppsPopupListener;

/**
 * The dialog is itself the click listener for the logo views, and onClick maps each logo's view id
 * to an index.
 */
public class MoreAppsPopup extends Dialog implements View.OnClickListener {
    
    private MoreAppsPopupListener listener;
    private ImageLoader           imageLoader;
    private DisplayImageOptions   roundedCornerOption;
    
    public MoreAppsPopup(Activity activity, MoreAppsPopupListener listener) {
        
        super(activity);
        this.listener = listener;
        
        // This must run before onCreate, because the background drawing there uses
        // roundedCornerOption.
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
                // For example, a screen 720 px wide gives a dialog (int)(720 * 0.90) = 648 px
                // wide.
                lp.width = (int) (getContext().getResources()
                        .getDisplayMetrics().widthPixels * 0.90);
                lp.gravity = Gravity.CENTER;
                window.setAttributes(lp);
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // The no-title feature has to be requested before setContentView, otherwise Android
        // throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.layout_popup_moreapps);
        // A transparent window background, so only the rounded background image shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        // set the popup background
        ImageView background = (ImageView) findViewById(R.id.img_bg);
        imageLoader.displayImage("drawable://" + R.drawable.horizontal_color_strip, background,
                roundedCornerOption);
        
        // Set click listener for the game logos
        findViewById(R.id.img_logo_ludo).setOnClickListener(this);
        findViewById(R.id.img_logo_solitaire).setOnClickListener(this);
        findViewById(R.id.img_logo_nokia).setOnClickListener(this);
        findViewById(R.id.img_logo_space).setOnClickListener(this);
        
        // Set the Close button
        findViewById(R.id.btn_popup_close).setOnClickListener(
                new View.OnClickListener() {
                    
                    public void onClick(View view) {
                        
                        // Clicking this plays the click animation before dismissing; see
                        // closeDialog.
                        closeDialog(view);
                    }
                });
        
    }
    
    @Override
    public void onClick(View view) {
        
        // The mapping is img_logo_ludo to 0, img_logo_solitaire to 1, img_logo_nokia to 2 and
        // img_logo_space to 3; the listener turns the index into an action.
        switch (view.getId()) {
        
        case R.id.img_logo_ludo:
            listener.appIconPressed(0);
            break;
        
        case R.id.img_logo_solitaire:
            listener.appIconPressed(1);
            break;
        
        case R.id.img_logo_nokia:
            listener.appIconPressed(2);
            break;
        
        case R.id.img_logo_space:
            listener.appIconPressed(3);
            break;
        
        case R.id.btn_popup_close:
            dismiss();
            break;
        }
    }
    
    private void initImageLoader() {
        
        ImageLoaderConfiguration loaderConfiguration = new ImageLoaderConfiguration.Builder(
                getContext()).build();
        imageLoader = ImageLoader.getInstance();
        // The loader is a process-wide singleton; the first dialog to reach this point configures
        // it, and later calls keep that configuration.
        if (!imageLoader.isInited()) {
            imageLoader.init(loaderConfiguration);
        }
        
        DisplayMetrics metric = getContext().getResources()
                .getDisplayMetrics();
        // 17 dp becomes 34 px at density 2.0; a fractional result is truncated by the cast.
        int cornerRadius = ((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 17, metric));
        roundedCornerOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(cornerRadius))
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }
    
    private void closeDialog(View view) {
        
        Animation animation = AnimationUtils.loadAnimation(getContext(),
                R.anim.on_click);
        animation.setAnimationListener(new AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
            
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
            
                // Dismissing only when the animation ends keeps the close button's press animation
                // visible.
                dismiss();
            }
        });
        
        view.startAnimation(animation);
    }
}
