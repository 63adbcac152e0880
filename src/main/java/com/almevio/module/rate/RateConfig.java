/*
 * Holds the rate-prompt settings that parseJSON reads from a JSON object, and exposes them through
 * read-only getters.
 */
package com.almevio.module.rate;

import com.ully.android.AdDebugLog;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonModel;

public final class RateConfig implements JsonModel {
    private JSONObject rawJson;
    // 服务器配置id
    private int configureId;
    private int adSwitch;
    // 展示评分时间
    private int rateTime;
    // 重新展示评分时间
    private int rateAgain;
    private int rateTop;
    // 展示几次
    private int rateTimes;

    public final int getAdSwitch() {
        return adSwitch;
    }

    public final int getRateTop() {
        return rateTop;
    }

    public final int getRateTime() {
        return rateTime;
    }

    public final int getRateTimes() {
        return rateTimes;
    }

    public final int getRateAgain() {
        return rateAgain;
    }

    @Override
    public void parseJSON(JSONObject json) throws JSONException {
        // A null or empty object leaves every field at its previous value, which is zero on a new
        // instance (rateTop included). So the fallbacks below apply only to keys missing from a
        // non-empty object.
        if (json != null) {
            if (json.length() > 0) {
                rawJson = json;
                configureId = json.optInt("configure_id", 0);
                adSwitch = json.optInt("ad_switch", 0);
                rateTime = json.optInt("fun_ratetime", 0);
                rateAgain = json.optInt("fun_rateagain", 0);
                // rateTop is the only value that falls back to 2 when its key is absent; every
                // other value falls back to 0.
                rateTop = json.optInt("fun_ratetop", 2);
                rateTimes = json.optInt("fun_ratetimes", 0);
                AdDebugLog.log("GpReview", "data:" + json);
            }
        }
    }
}
