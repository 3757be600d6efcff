/*
 * Serializable bean that carries a market name and a referrer name through plain getters and
 * setters, with no checks; each field stays null until it is set.
 */
package com.jalnelix.android.lib.sybeza.api.response;

import java.io.Serializable;

public class TrickThorRequest implements Serializable {
    private String marketName;//渠道名字
    private String referrer;//来源渠道名字

    public String getMarketName() {
        return marketName;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }
}
