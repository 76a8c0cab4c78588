/*
 * Builds a titled dialog with up to four option buttons, an optional play button and an optional
 * close button, over a rounded-corner color strip image. setTitle and setMessage store text that
 * onCreate applies. setTitleText, setMessageText and the button setters look views up directly, so
 * the dialog must be created first. The close button plays a shared click animation, and when it
 * ends the close listener runs or, with no listener, the dialog is dismissed. On gaining focus the
 * window is widened to 90% of the screen.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sylanix.apps.ludov2.free.R;

import java.util.ArrayList;
import java.util.List;

public class CustomPopup extends Dialog {

    // UI Elements.
    private List<Button> optionButtons;

    // Values to setup popup.
    private String title = "";
    private String message = "";
    /**
     * Number of option buttons to keep: those at index totalButtons and above are hidden, 0 hides
     * all, and 4 or more keeps all four.
     */
    private int totalButtons = 0;
    /**
     * Loaded once and shared by the close button click and setCloseAnimation, so both end in the
     * same close action.
     */
    private Animation onClickAnimation;
    private View.OnClickListener closeClickListener;

    private DisplayImageOptions displayRoundCornerImageOptions;
    private ImageLoader imageLoader;

    public CustomPopup(Context context, int totalButtons_) {
        super(context);
        totalButtons = totalButtons_;
        onClickAnimation = AnimationUtils.loadAnimation(context, R.anim.on_click);
        initImageLoader();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            Window window = getWindow();
            if (window != null) {
                params.copyFrom(window.getAttributes());
                // Width is 90% of the screen width in pixels, truncated, so a 1080 px wide screen
                // gives 972 px.
                params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.90);
                window.setAttributes(params);
                window.setGravity(Gravity.CENTER);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before content is added, hence before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_popup_custom);
        // The window background is fully transparent, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        optionButtons = new ArrayList<>();
        optionButtons.add((Button) findViewById(R.id.btn_general_dialog_option_one));
        optionButtons.add((Button) findViewById(R.id.btn_general_dialog_option_two));
        optionButtons.add((Button) findViewById(R.id.btn_general_dialog_option_three));
        optionButtons.add((Button) findViewById(R.id.btn_general_dialog_option_four));

        ((TextView) findViewById(R.id.txt_general_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.txt_general_dialog_message)).setText(message);

        ImageView backgroundHolder = (ImageView) findViewById(R.id.img_general_dialog_bg);

        imageLoader.displayImage("drawable://" + R.drawable.horizontal_color_strip, backgroundHolder, displayRoundCornerImageOptions);

        for (int i = 0; i < optionButtons.size(); i++) {
            // With totalButtons 2, options one and two stay and options three and four are hidden.
            if (i >= totalButtons) {
                optionButtons.get(i).setVisibility(View.GONE);
            }
        }

        // Play and close stay hidden until setPlayButton or setCloseButton shows them.
        findViewById(R.id.btn_general_dialog_play).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_general_dialog_close).setVisibility(View.INVISIBLE);
    }

    /**
     * Takes effect only if called before the dialog is first created, because onCreate copies it
     * into the view.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets the title view at once, so the dialog must already be created.
     */
    public void setTitleText(String text) {
        ((TextView) findViewById(R.id.txt_general_dialog_title)).setText(text);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageText(String text) {
        ((TextView) findViewById(R.id.txt_general_dialog_message)).setText(text);
    }

    public void setPlayButton(View.OnClickListener listener) {
        View playButton = findViewById(R.id.btn_general_dialog_play);
        playButton.setVisibility(View.VISIBLE);
        playButton.setOnClickListener(listener);
    }

    /**
     * The play button has an animation of its own, so the close action attached to
     * onClickAnimation does not run when it ends.
     */
    public void setPlayAnimation() {
        ImageView playButton = (ImageView) findViewById(R.id.btn_general_dialog_play);
        playButton.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.on_click));
    }

    /**
     * A click only starts the animation; the stored listener runs when the animation ends and
     * receives the close button as its view.
     */
    public void setCloseButton(final View.OnClickListener listener) {
        final ImageView closeButton = (ImageView) findViewById(R.id.btn_general_dialog_close);
        closeButton.setVisibility(View.VISIBLE);
        closeClickListener = listener;
        attachCloseAction(closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeButton.startAnimation(onClickAnimation);
            }
        });
    }

    /**
     * The listener is set on the shared animation, so it replaces any earlier one and also fires
     * after setCloseAnimation.
     */
    private void attachCloseAction(final View v) {
        onClickAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (closeClickListener != null) {
                    closeClickListener.onClick(v);
                } else {
                    CustomPopup.this.dismiss();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Runs the close action only once setCloseButton has attached it; before that the animation
     * just plays.
     */
    public void setCloseAnimation() {
        ImageView closeButton = (ImageView) findViewById(R.id.btn_general_dialog_close);
        closeButton.startAnimation(onClickAnimation);
    }

    /**
     * buttonId indexes the option buttons 0 to 3, which exist only after onCreate; a larger index
     * throws IndexOutOfBoundsException.
     */
    public void setPopupButton(int buttonId, String text, final View.OnClickListener listener) {
        final TextView button = optionButtons.get(buttonId);
        button.setText(text);
        button.setOnClickListener(listener);
    }

    private void initImageLoader() {
        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(getContext()).build();
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(imageLoaderConfiguration);
        }

        // Corner radius is 17 dp in pixels, for example 34 px at a density of 2.0.
        int round = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, getContext().getResources().getDisplayMetrics()));

        displayRoundCornerImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(round))
                .build();
    }
}
