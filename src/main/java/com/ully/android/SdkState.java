package com.ully.android;

public class SdkState {

    /** Whether the ad SDK has finished its initialisation; nothing here initialises one. */
    public static volatile boolean ready;
}
