/*
 * Keeps EciInfo records in insertion order and finds them by type, or by type plus value, with
 * linear scans that return the first match or null. addTag is the only way in and clear empties
 * the list, so the finders see whatever was added since the last clear.
 */
package com.a.a.a.tags;

import java.util.ArrayList;

public class TagList {

    /**
     * Raw list holding only EciInfo objects, since addTag is the sole writer; the finders cast on
     * that basis.
     */
    private ArrayList tags = new ArrayList();

    /**
     * Compares id with each tag's type, not its value or position.
     */
    public EciInfo findById(int id) {
        int total = TextTokenizer.guard;
        for (int i = 0; i < tags.size(); i++) {
            EciInfo tag = (EciInfo) tags.get(i);
            if (tag.getType() == id) {
                return tag;
            }
            if (total != 0) {
                break;
            }
        }
        return null;
    }

    public void clear() {
        tags.clear();
    }

    public void addTag(int type, int value, int position) {
        // Duplicates are kept, so the finders return the earliest-added match.
        EciInfo tag = new EciInfo(type, value, position);
        tags.add(tag);
    }

    // First tag whose type is one of 0x2A0400..0x2A0402.
    public EciInfo findGroupTag() {
        int total = TextTokenizer.guard;
        for (int i = 0; i < tags.size(); i++) {
            EciInfo tag = (EciInfo) tags.get(i);
            if (tag.getType() == 0x2A0402 || tag.getType() == 0x2A0401 || tag.getType() == 0x2A0400) {
                return tag;
            }
            if (total != 0) {
                break;
            }
        }
        return null;
    }

    public EciInfo findTagByValue(int value) {
        int total = TextTokenizer.guard;
        for (int i = 0; i < tags.size(); i++) {
            EciInfo tag = (EciInfo) tags.get(i);
            // A tag must have type 0x2A0200 and the given value; a matching value under any other
            // type is skipped.
            if (tag.getType() == 0x2A0200 && tag.getValue() == value) {
                return tag;
            }
            if (total != 0) {
                break;
            }
        }
        return null;
    }

    public EciInfo findTagTypeA() {
        int total = TextTokenizer.guard;
        for (int i = 0; i < tags.size(); i++) {
            EciInfo tag = (EciInfo) tags.get(i);
            if (tag.getType() == 0x2A1000) {
                return tag;
            }
            if (total != 0) {
                break;
            }
        }
        return null;
    }

    public EciInfo findTagTypeB() {
        int total = TextTokenizer.guard;
        for (int i = 0; i < tags.size(); i++) {
            EciInfo tag = (EciInfo) tags.get(i);
            if (tag.getType() == 0x2A1001) {
                return tag;
            }
            if (total != 0) {
                break;
            }
        }
        return null;
    }
}
