package com.cysazo.stly.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the framework's own TabHost run (Robolectric's shadow only records tabs). */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
