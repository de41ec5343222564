package com.dalleria.nxbiz.json;

import java.io.StringWriter;

/**
 * KSJSONStringer produces JSON text into a StringWriter.
 */
public class KSJSONStringer extends org.json.JSONWriter {
    /**
     * Make a fresh KSJSONStringer. It can be used to build one JSON text.
     */
	public KSJSONStringer() {
        // The StringWriter accumulates the output, so one instance yields exactly one JSON text.
        super(new StringWriter());
    }

    /**
    * Return the JSON text. It will return null if the writer is not in 
    * the done state.
    *  
    * @return      The JSON text.
    */
	@Override
	public String toString() {
        return this.mode == 'd' ? this.writer.toString() : null;
    }
}
