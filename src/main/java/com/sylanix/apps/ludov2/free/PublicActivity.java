package com.sylanix.apps.ludov2.free;

import com.badlogic.gdx.backends.android.AndroidApplication;

public class PublicActivity extends AndroidApplication {
}
