/*
 * Holds the intent extra key used to pass a rich push task id.
 */
package com.valdedex.emitter.richpush;

public class R1RichPush {
    public final static String R1_RICH_PUSH_ID = "rich_push_id";
}
