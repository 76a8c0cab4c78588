package com.sylanix.apps.ludov2.free;

public class PrivateActivity extends PlayActivity {
}
