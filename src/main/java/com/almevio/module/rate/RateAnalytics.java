/*
 * Sends analytics events for the rate prompt through the inherited event builder. Three methods
 * send at once; reportStar returns the built event unsent, so the caller can add parameters and
 * must send it.
 */
package com.almevio.module.rate;

import android.support.annotation.IntRange;

import unnamed.BaseEventTracker;
import unnamed.TrackEvent;

public class RateAnalytics extends BaseEventTracker{
    public static void reportContact(){
        event("gp_rate_contact").send();
    }

    public static void reportShow(String from){
        event("gp_rate_show").param("from", from).send();
    }

    public static void reportGp(){
        event("gp_rate_gp").send();
    }

    public static TrackEvent reportStar(@IntRange(from = 1, to = 5) int star){
        return event("gp_rate_star")
                .param("star",star);
    }
}
