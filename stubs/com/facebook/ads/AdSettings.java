/*
 * Stand-in for the Facebook Audience Network ad SDK's settings: nothing is sent.
 */
package com.facebook.ads;

public class AdSettings {

    /**
     * The hash is ignored. The real SDK registers it as a test device.
     */
    public static void addTestDevice(String deviceHash) {
    }
}
