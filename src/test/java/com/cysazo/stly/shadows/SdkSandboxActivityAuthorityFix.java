/*
 * Robolectric shadow that answers false for every intent, so the activity start path never treats
 * one as an SDK sandbox intent and never needs the system context. It applies from SDK 34 on.
 */
package com.cysazo.stly.shadows;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The real activity start path asks this (SDK 34+) through a system context Robolectric lacks: no intent here is a sandbox one. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false, minSdk = 34)
public class SdkSandboxActivityAuthorityFix {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
