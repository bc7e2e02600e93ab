/*
 * Receives the accessibility events the system sends while the user keeps this service enabled,
 * and stamps the time of each window-state change.
 */
package com.miraria.cx.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import com.miraria.cx.model.EMTForegroundApp;

/**
 * The meter's accessibility service, the first meter step: while the user has it turned on, it
 * records when an app comes to the foreground (EMTForegroundApp) as window changes arrive.
 */
public class EMMeterAccessibilityService extends AccessibilityService {

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		// Only the time is kept, not which app came up; every other event type is ignored.
		if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
			EMTForegroundApp.setStartTime(System.currentTimeMillis());
		}
	}

	@Override
	public void onInterrupt() {
	}
}
