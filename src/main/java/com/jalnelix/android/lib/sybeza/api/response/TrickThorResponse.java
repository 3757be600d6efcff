/*
 * Carries a response's buyer page configs in the public dialogs field, which may be null.
 */
package com.jalnelix.android.lib.sybeza.api.response;

import com.jalnelix.android.lib.sybeza.data.BuyerSybeZaConfig;

import java.io.Serializable;
import java.util.List;

public class TrickThorResponse implements Serializable {

    public List<BuyerSybeZaConfig> dialogs;
}
