/*
 * A serializable holder for a single boolean flag that defaults to false.
 */
package com.jalnelix.android.lib.sybeza.data;

import java.io.Serializable;

public class SybeZaWithUt implements Serializable {

    //false:不带ut   true:带ut
    private boolean withUt;

    public boolean getWithUt() {
        return withUt;
    }

    public void setWithUt(boolean withUt) {
        this.withUt = withUt;
    }
}
