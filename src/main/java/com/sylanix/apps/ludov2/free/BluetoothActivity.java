package com.sylanix.apps.ludov2.free;

public class BluetoothActivity extends PlayActivity {

    public void playerCanceledTheMatch() {
    }

    public void hostWantsToStartTheMatch() {
    }
}
