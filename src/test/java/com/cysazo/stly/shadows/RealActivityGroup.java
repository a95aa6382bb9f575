package com.cysazo.stly.shadows;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Lets the framework's own ActivityGroup (LocalActivityManager) start the tabs' activities. */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends ShadowActivity {
}
