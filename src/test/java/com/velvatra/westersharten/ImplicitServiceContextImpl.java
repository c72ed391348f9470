package com.velvatra.westersharten;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part: Android accepts the implicit service intents MainActivity sends at its target
 * SDK (17); Robolectric refuses them whatever the target, so this skips that check.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ImplicitServiceContextImpl extends ShadowContextImpl {

	@Implementation
	protected void validateServiceIntent(Intent service) {
	}
}
