package com.sylanix.apps.ludov2.free;

public class PublicActivity extends PlayActivity {
}
