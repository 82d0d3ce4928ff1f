package com.a.a.a.tags;

/**
 * One option of the text being encoded (a TagList entry): its type code, its value and the position in
 * the data it applies from (0: the whole data).
 */
public class EciInfo {

    private final int type;
    private final int value;
    private final int position;

    public EciInfo(int type, int value, int position) {
        this.type = type;
        this.value = value;
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public int getState() {
        return position;
    }

    public int getStatus() {
        return position;
    }
}
