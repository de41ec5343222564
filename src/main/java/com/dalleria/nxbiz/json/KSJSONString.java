package com.dalleria.nxbiz.json;

/**
 * The KSJSONString interface allows a value to provide its own JSON serialization.
 */
public interface KSJSONString {
    /**
     * Returns the text to emit for this value.
     */
    String toJSONString();
}
