/*
 * Implements a two-state slider toggle whose knob animates across a track. The XML constructor
 * reads the drawables and the initial state, and onFinishInflate builds the child views from
 * fragment_slider_button. A click plays the left-to-right or right-to-left animation depending on
 * the current state. The state flips only when that animation ends, and then the optional
 * ISliderButtonEvent listener receives the new state together with viewIndex.
 */
package com.sylanix.apps.ludov2.free.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sylanix.apps.ludov2.free.R;
import com.sylanix.apps.ludov2.free.util.ISliderButtonEvent;

public class SliderButton extends RelativeLayout
{
    private ImageView sliderButton;
    /**
     * Drawable resource ids from the XML attributes; they stay 0 when the view is built with the
     * one-argument constructor.
     */
    private int sliderButtonBackground;

    private LinearLayout slider;
    private int sliderOffBackground;
    private int sliderOnBackground;

    /**
     * Still holds the old state while an animation runs, because it flips only in onAnimationEnd.
     */
    private boolean isSliderEnabled = false;

    private Animation leftToRight, rightToLeft;

    /**
     * Passed back to the listener, so one listener can tell several sliders apart.
     */
    public int viewIndex = 0;

    public ISliderButtonEvent sliderEventListener = null;

    /**
     * Reads no attributes, and the child views are created only by onFinishInflate.
     */
    public SliderButton(Context context)
    {
        super(context);
    }

    public SliderButton(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SliderButton, 0, 0);
        try
        {
            // The defaults apply when an attribute is absent.
            this.sliderButtonBackground = attributes.getResourceId(R.styleable.SliderButton_sliderButtonBackground, R.drawable.slider_button_circle);
            this.sliderOffBackground = attributes.getResourceId(R.styleable.SliderButton_sliderOffBackground, R.drawable.slider_background_off);
            this.sliderOnBackground = attributes.getResourceId(R.styleable.SliderButton_sliderOnBackground, R.drawable.slider_background_on);

            this.isSliderEnabled = attributes.getBoolean(R.styleable.SliderButton_isSliderEnabled, false);
        } finally
        {
            // Recycled in finally, so the TypedArray is returned even if a lookup throws.
            attributes.recycle();
        }
    }

    /**
     * Inflates the layout into this view and loads both animations. When the slider starts
     * enabled, the knob moves right and the track shows the on background; when it starts
     * disabled, only the off background is set and the gravity comes from the layout.
     */
    private void init()
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_slider_button, this, true);

        // Get Slider Root
        slider = (LinearLayout) view.findViewById(R.id.inflate_slider_root);

        // Get Slider Button
        sliderButton = (ImageView) view.findViewById(R.id.inflate_slider_button);
        sliderButton.setBackgroundResource(sliderButtonBackground);

        leftToRight = AnimationUtils.loadAnimation(getContext(), R.anim.left_to_right);
        leftToRight.setAnimationListener(new SliderAnimation());

        rightToLeft = AnimationUtils.loadAnimation(getContext(), R.anim.right_to_left);
        rightToLeft.setAnimationListener(new SliderAnimation());

        // Set the default slider position
        if (this.isSliderEnabled)
        {
            slider.setGravity(Gravity.RIGHT);
            slider.setBackgroundResource(sliderOnBackground);
        } else
        {
            slider.setBackgroundResource(sliderOffBackground);
        }

        // Add Click Event
        this.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                // Does not change the state here; SliderAnimation flips it once the animation
                // ends.
                if (isSliderEnabled)
                    sliderButton.startAnimation(rightToLeft);
                else
                    sliderButton.startAnimation(leftToRight);
            }
        });
    }

    public boolean isSliderEnabled()
    {
        return this.isSliderEnabled;
    }

    /**
     * Moves the knob and background at once, without animation and without notifying the listener;
     * slider must already exist, so it needs init to have run.
     */
    public void setSliderEnabled(boolean isSliderEnabled)
    {
        this.isSliderEnabled = isSliderEnabled;
        if (this.isSliderEnabled)
        {
            slider.setGravity(Gravity.RIGHT);
            slider.setBackgroundResource(sliderOnBackground);
        } else
        {
            slider.setGravity(Gravity.LEFT);
            slider.setBackgroundResource(sliderOffBackground);
        }
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        init();
    }

    private class SliderAnimation implements Animation.AnimationListener
    {
        @Override
        public void onAnimationStart(Animation animation)
        {

        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            // Toggles from the current flag rather than from which animation finished, e.g. when
            // enabled, rightToLeft ends, the knob goes left with the off background and the flag
            // becomes false.
            if (isSliderEnabled)
            {
                slider.setGravity(Gravity.LEFT);
                slider.setBackgroundResource(sliderOffBackground);

                isSliderEnabled = false;
            } else
            {
                slider.setGravity(Gravity.RIGHT);
                slider.setBackgroundResource(sliderOnBackground);
                isSliderEnabled = true;
            }

            // The listener receives the new state.
            if (sliderEventListener != null)
                sliderEventListener.buttonClicked(SliderButton.this, isSliderEnabled, viewIndex);
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }
    }
}
