/*
 * Shows a rich push message, chosen by the "rich_push_id" intent extra, in a full-screen
 * R1RichPushWebView. onCreate and onNewIntent store the id, and onResume calls loadRichPush while
 * no web view exists yet. loadRichPush asks R1RichPushManager for the message and passes this
 * activity as the listener. When no message comes back at once, onResult runs loadRichPush again
 * for the matching id. The listener is removed in onPause, and onStart and onStop are passed on to
 * R1Emitter.
 */
package com.valdedex.emitter.richpush.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.valdedex.emitter.R1Emitter;
import com.valdedex.emitter.richpush.R1RichPushManager;
import com.valdedex.emitter.richpush.R1RichPushMessage;
import com.valdedex.emitter.richpush.R1RichPushWebView;

public class R1RichPushActivity extends Activity implements R1RichPushManager.OnMessageReceivedListener {

    /**
     * Read from the intent extras. When it is null or empty, loadRichPush finishes the activity.
     * It is also the key given to removeListener in onPause.
     */
    private String richPushId;
    private R1RichPushWebView webView;

    private void loadRichPush(){
        if(TextUtils.isEmpty(richPushId)){
            //Error
            Log.i(R1RichPushActivity.class.getSimpleName(), "No rich_push_id in extras");
            finish();
        }
        else{
            // A null result builds no view here, and the activity waits for onResult to call this
            // method again.
            R1RichPushMessage msg = R1RichPushManager.getR1RichPushManager().getR1RichPushMessage(this,richPushId,this);
            if(msg != null) {
                webView = new R1RichPushWebView(this);
                webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                this.setContentView(webView);

                // Status 0 is the only status treated as success, both here and in onResult.
                if(msg.getStatus() == 0)
                    webView.loadR1RichPush(msg);
                else{
                    //Error
                    Log.i(R1RichPushActivity.class.getSimpleName(), "Error while getting rich push message");
                    finish();
                }
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras == null) {
            Log.i(R1RichPushActivity.class.getSimpleName(), "Wrong parameters for " + R1RichPushActivity.class.getSimpleName());
            this.finish();
        }
        else {
            richPushId = extras.getString("rich_push_id");
        }
    }

    @Override
    public void onError(R1RichPushMessage re) {
        Log.i(R1RichPushActivity.class.getSimpleName(), "Error while getting rich push message");
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes getIntent return the new intent, so the extras read below are the latest
        // ones.
        setIntent(intent);
        Intent nIntent = getIntent();
        Bundle extras = nIntent.getExtras();
        if (extras == null) {
            Log.i(R1RichPushActivity.class.getSimpleName(), "Wrong parameters for " + R1RichPushActivity.class.getSimpleName());
            this.finish();
        }
        else {
            richPushId = extras.getString("rich_push_id");
            // Reloads at once and builds a fresh web view even when one already exists.
            loadRichPush();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(webView != null)
            webView.onPause();
        // removeListener needs the id, so this call is skipped when no id was read.
        if(!TextUtils.isEmpty(richPushId))
            R1RichPushManager.getR1RichPushManager().removeListener(richPushId, this);
    }

    @Override
    public void onResult(final R1RichPushMessage rm) {
        if(rm == null || rm.getStatus() != 0){
            Log.i(R1RichPushActivity.class.getSimpleName(), "No Connection while getting rich push message");
            finish();
        }
        else if(richPushId == null || ! richPushId.equals(rm.getTaskId())) {
            //Error or not our
        }
        else {
            // loadRichPush creates and attaches views, so it is run on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadRichPush();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // webView is set only after loadRichPush has received a message, and until then each
        // resume tries the load again.
        if(webView != null)
            webView.onResume();
        else
            loadRichPush();
    }

    @Override
    protected void onStart() {
        super.onStart();
        R1Emitter.getInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        R1Emitter.getInstance().onStop(this);
    }
}
