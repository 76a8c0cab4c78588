package com.sylanix.apps.ludov2.free;

import com.badlogic.gdx.backends.android.AndroidApplication;

public class BluetoothActivity extends AndroidApplication {

    public void playerCanceledTheMatch() {
    }

    public void hostWantsToStartTheMatch() {
    }
}
