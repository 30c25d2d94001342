package com.shjuhe.sdk.callback;

/**
 * Stand-in for the aggregation host's exit callback; the plug-in only receives it.
 */
public interface ExitListener {
}
