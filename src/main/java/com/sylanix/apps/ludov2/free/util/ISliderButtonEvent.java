/*
 * A single-method callback, so a lambda can act as the handler.
 */
package com.sylanix.apps.ludov2.free.util;

import android.view.View;

/**
 * Told when a SliderButton is tapped: its new state and its row index.
 */
public interface ISliderButtonEvent {

    void buttonClicked(View view, boolean value, int position);
}
