package com.a.a.a.tags;

/**
 * How a TextTokenizer reads the text: '~' escapes, parenthesised groups (application identifiers, FNC1)
 * and the length of the trailer (add-on) kept apart from the main data.
 */
public class TokenOptions {

    private boolean escapes;
    private boolean groups;
    private int trailerLength;

    /** Whether '~' starts an escape (~ddd, ~1...). */
    public boolean isEnabled() {
        return escapes;
    }

    public void setFlag(boolean escapes) {
        this.escapes = escapes;
    }

    /** Whether parenthesised groups are read as application identifiers, each after an FNC1. */
    public boolean isGroupMode() {
        return groups;
    }

    public boolean isFnc1Enabled() {
        return groups;
    }

    public void setDrawModeFlag(boolean groups) {
        this.groups = groups;
    }

    /** The number of tokens at the end that belong to the trailer. */
    public int getSecondaryCount() {
        return trailerLength;
    }

    public void setGroupCount(int trailerLength) {
        this.trailerLength = trailerLength;
    }
}
