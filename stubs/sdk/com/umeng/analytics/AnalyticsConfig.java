/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics), which no registry serves.
 * Settings of the analytics library; nothing is sent anywhere, so they do nothing.
 */
package com.umeng.analytics;

public class AnalyticsConfig {

	public static void enableEncrypt(boolean enabled) {
	}
}
