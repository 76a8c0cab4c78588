package com.sylanix.apps.ludov2.free;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void launches() {
        LaunchActivity a = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertNotNull(a.findViewById(R.id.btn_offline));
    }
}
