package com.cysazo.stly.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Lets the framework's own TabSpec build indicators and start the tab's activity. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
