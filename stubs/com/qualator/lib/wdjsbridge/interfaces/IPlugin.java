package com.qualator.lib.wdjsbridge.interfaces;

import org.json.JSONObject;

import java.util.List;

/**
 * Stand-in for the maker's JS bridge: a native module the page calls by identifier.
 */
public interface IPlugin {
    String module();

    List<String> identifiers();

    void handle(String identifier, JSONObject param, ICallback callback);
}
