// Stand-in for Mintegral's Campaign (Mintegral SDK, not served here): never loaded, as no ad fills.
package com.mintegral.msdk.out;

public abstract class Campaign {
    public abstract String getIconUrl();

    public abstract String getAppName();

    public abstract String getAppDesc();

    public abstract String getAdCall();

    public abstract String getImageUrl();
}
