package com.garbelix.wrapper.util;

public class UtilTool {

    /**
     * The concealed name of the web dialog's script object. It is kept concealed and this tree
     * holds no way to reveal it, so asking for it fails.
     */
    public static String getConcealWord() {
        // Every call throws, so callers must catch UnsupportedOperationException.
        throw new UnsupportedOperationException("the concealed word is not part of this build");
    }
}
