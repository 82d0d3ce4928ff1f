/*
 * Posts deck notifications, either one per deck or as a single summary for a visit, and keeps a
 * de-duplicated list of cards to show. Every posting goes through builder, which decides whether
 * the notification may alert. It then goes through post, which records the tag and id in
 * mPostedIds so that cancelAllNotifications can later remove exactly what was posted under a tag.
 * The public methods that touch this state are synchronized on the single instance that
 * getInstance returns.
 */
package co.elsavia.core.ui;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import co.elsavia.core.RoverConfig;
import co.elsavia.core.model.RVCard;
import co.elsavia.core.model.RVDeck;
import co.elsavia.core.model.RVVisit;

/**
 * Shows what Rover delivers: a notification per deck ("IndividualNotifications"),
 * or one notification listing the decks of the visit ("GroupedNotifications"),
 * and the cards waiting for the card list.
 */
public class UiManager {

    public static final String TAG = UiManager.class.getSimpleName();
    public static final String INDIVIDUAL_NOTIFICATIONS = "IndividualNotifications";
    public static final String GROUPED_NOTIFICATIONS = "GroupedNotifications";

    private static UiManager sUiManager;

    private final Context mContext;
    private final NotificationManager mNotificationManager;
    /**
     * Posted notification ids, per tag. A notification is keyed by tag and id together, so
     * individual and grouped ones can both use id 0 without replacing each other.
     */
    private final Map<String, Set<Integer>> mPostedIds = new HashMap<>();
    private final List<RVCard> mCards = new ArrayList<>();
    /**
     * Starts unlimited, so every notification alerts until a limit is set. mAlerted counts the
     * alerted ones over the instance's life.
     */
    private int mNumberOfAlertedNotifications = Integer.MAX_VALUE;
    private int mAlerted;

    private UiManager(Context context) {
        // Holds the application context, because the singleton outlives any activity.
        mContext = context.getApplicationContext();
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static synchronized UiManager getInstance(Context context) {
        if (sUiManager == null) {
            sUiManager = new UiManager(context);
        }
        return sUiManager;
    }

    /** Downloads an image (not on the main thread); null when it can't. */
    public Bitmap getBitmapFromUrl(String url) {
        try {
            // Blocks on the network. A malformed URL is also an IOException and yields null, and
            // decodeStream gives null for data it can't decode.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.w(TAG, "Could not load " + url);
            return null;
        }
    }

    /** Only the first n notifications make a sound or vibrate; later ones are silent. */
    public synchronized void setNumberOfAlertedNotifications(int number) {
        mNumberOfAlertedNotifications = number;
    }

    public synchronized List<RVCard> getCards() {
        // Returns a copy, so callers can iterate while cards are added.
        return new ArrayList<>(mCards);
    }

    public synchronized void addCards(List<RVCard> cards) {
        for (RVCard card : cards) {
            // Uses equals, so a card already listed keeps its first position, and duplicates
            // inside the argument are added once.
            if (!mCards.contains(card)) {
                mCards.add(card);
            }
        }
    }

    private NotificationCompat.Builder builder(String title, String text, Intent intent, int requestCode) {
        // FLAG_UPDATE_CURRENT with the same request code replaces the extras of an earlier pending
        // intent, so the newer intent for the same deck wins.
        PendingIntent open = PendingIntent.getActivity(mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(RoverConfig.getNotificationIconId(mContext))
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(open)
                .setAutoCancel(true)
                .setSubText(RoverConfig.getNotificationSummaryText(mContext));
        // Example: with a limit of 2, the first two notifications get the default sound, vibration
        // and lights, and later ones get none.
        if (mAlerted < mNumberOfAlertedNotifications) {
            mAlerted++;
            builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        }
        return builder;
    }

    private void post(String tag, int id, NotificationCompat.Builder builder) {
        mNotificationManager.notify(tag, id, builder.build());
        if (!mPostedIds.containsKey(tag)) {
            mPostedIds.put(tag, new HashSet<Integer>());
        }
        mPostedIds.get(tag).add(id);
    }

    private static int idOf(RVDeck deck) {
        // The hash of the deck id serves as both notification id and request code, so posting the
        // same deck again replaces its notification. Decks without an id share id 0.
        return deck.getId() == null ? 0 : deck.getId().hashCode();
    }

    public synchronized void sendIndividualNotification(Bitmap icon, RVDeck deck, Intent intent) {
        int id = idOf(deck);
        NotificationCompat.Builder builder = builder(deck.getTitle(), deck.getNotification(), intent, id);
        if (icon != null) {
            builder.setLargeIcon(icon);
        }
        // The action reuses the content's request code and intent, so it resolves to the same
        // pending intent.
        if (RoverConfig.getNotificationOpenText(mContext) != null) {
            builder.addAction(0, RoverConfig.getNotificationOpenText(mContext),
                    PendingIntent.getActivity(mContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        post(INDIVIDUAL_NOTIFICATIONS, id, builder);
    }

    public synchronized void cancelIndividualNotification(RVDeck deck) {
        if (deck != null) {
            mNotificationManager.cancel(INDIVIDUAL_NOTIFICATIONS, idOf(deck));
            Set<Integer> ids = mPostedIds.get(INDIVIDUAL_NOTIFICATIONS);
            if (ids != null) {
                ids.remove(idOf(deck));
            }
        }
    }

    /** One notification for the visit, listing each deck delivered so far; the deck is delivered. */
    public synchronized void sendGroupedNotification(RVVisit visit, RVDeck deck, Intent intent) {
        // The deck is marked first so that it is counted in its own summary. Example: if two of
        // the visit's three decks are delivered after this call, the summary gets two inbox lines
        // and a number of 2. A deck not in the visit's list is marked but not listed.
        deck.setDelivered(true);
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        int count = 0;
        for (RVDeck delivered : visit.getDecks()) {
            if (delivered.isDelivered()) {
                style.addLine(delivered.getTitle());
                count++;
            }
        }
        NotificationCompat.Builder builder = builder(deck.getTitle(), deck.getNotification(), intent, 0)
                .setStyle(style)
                .setNumber(count);
        // Uses the fixed id 0 under its own tag, so each call replaces the one summary
        // notification.
        post(GROUPED_NOTIFICATIONS, 0, builder);
    }

    public synchronized void cancelAllNotifications(String tag) {
        // Removing the tag's set first means a second call finds nothing to cancel.
        Set<Integer> ids = mPostedIds.remove(tag);
        if (ids != null) {
            for (int id : ids) {
                mNotificationManager.cancel(tag, id);
            }
        }
        if (GROUPED_NOTIFICATIONS.equals(tag)) {
            // Cards are cleared only together with the grouped notifications.
            mCards.clear();
        }
    }
}
