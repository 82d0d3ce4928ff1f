/*
 * Keeps app-defined tags in a private SharedPreferences file as name-to-value strings, with plain
 * tags stored as "true". init must be called before any method that touches mTagPrefs, except
 * getTagKeys, which returns an empty string until then. getTagKeys splits the stored tags: names
 * in the predefined set are copied with their values into tagKeyMap, and the remaining names come
 * back as a comma-separated string.
 */
package com.valdedex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class R1PrefStorage {

    private static final String TAGS_PREFERENCE_NAME = "TagsPrefs";
    private static R1PrefStorage sInstance;
    private SharedPreferences mTagPrefs;
    private Set<String> preDefinedKeyValTags;
    /**
     * Accumulates predefined tag names and values found by getTagKeys; entries are added or
     * overwritten there but never removed.
     */
    private HashMap<String, String> tagKeyMap;

    private R1PrefStorage() {
        tagKeyMap = new HashMap<>();
    }

    public static synchronized R1PrefStorage getInstance() {
        if (sInstance == null) {
            sInstance = new R1PrefStorage();
        }
        return sInstance;
    }

    private Map<String, ?> getTags() {
        return mTagPrefs.getAll();
    }

    public HashMap<String, String> getTagKeyMap() {
        return tagKeyMap;
    }

    public synchronized String getTagKeys() {

        StringBuilder sb = new StringBuilder();
        if(mTagPrefs != null) {
            Map preTagsMap = getTags();
            // move predefined key-value tags into the tag key map
            if (preDefinedKeyValTags != null) {
                Iterator<String> preDefInterator = preDefinedKeyValTags.iterator();
                while (preDefInterator.hasNext()) {
                    String keyISearch = preDefInterator.next();
                    // Removing matched names from preTagsMap keeps predefined tags out of the
                    // returned key list.
                    if (preTagsMap.containsKey(keyISearch)) {
                        tagKeyMap.put(keyISearch, preTagsMap.get(keyISearch).toString());
                        preTagsMap.remove(keyISearch);
                    }
                }
            }
            ArrayList<String> keys = new ArrayList<>(preTagsMap.keySet());
            for (int i = 0; i < keys.size(); i++) {
                sb.append(keys.get(i));
                // A comma follows every key except the last: keys a, b, c give "a,b,c"; their
                // order follows the map's key set.
                if (((keys.size() - i) != 1)) {
                    sb.append(",");
                }
            }
        }
        return sb.toString();
    }

    public String getTagValue(String tag) {
        // A missing tag reads as an empty string.
        return mTagPrefs.getString(tag, "");
    }

    public void init(Context applicationContext) {
        // Mode 0 is Context.MODE_PRIVATE.
        mTagPrefs = applicationContext.getSharedPreferences(TAGS_PREFERENCE_NAME, 0);
    }

    public boolean isTagAvailable(String tagName) {
        return mTagPrefs.contains(tagName);
    }

    public void setPredefinedKeyValTags(Set<String> keyValTags) {
        this.preDefinedKeyValTags = keyValTags;
    }
    public synchronized void storeTag(String tag) {



        SharedPreferences.Editor editor = mTagPrefs.edit();
        editor.putString(tag, "true");
        // commit writes synchronously, so the tag is persisted by the time this returns.
        editor.commit();
    }
    public synchronized void storeTag(String tagName, String tagValue){
        SharedPreferences.Editor editor = mTagPrefs.edit();
        editor.putString(tagName, tagValue );
        editor.commit();
    }

    /**
     * Requires setPredefinedKeyValTags to have supplied a modifiable set first.
     */
    public void updatePredefinedKeyValTags(String keyValTag) {
        preDefinedKeyValTags.add(keyValTag);
    }
}
