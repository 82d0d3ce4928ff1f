/*
 * Wraps a Google Analytics Tracker with a fluent builder. The setters record category, action,
 * label and custom dimensions on one EventBuilder and return this for chaining. send then builds
 * the event and passes it to the tracker.
 */
package ca.telmefen.android.shoppers.sdm.analytics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AdvancedAnalytics
{
    private Tracker             mTracker;
    HitBuilders.EventBuilder eventBuilder;

    public AdvancedAnalytics(Tracker tracker)
    {
        mTracker = tracker;
        // The builder is created once and never replaced in this class, so repeated sends on one
        // instance reuse the same builder and the values already set on it.
        eventBuilder = new HitBuilders.EventBuilder();
    }

    public void send()
    {
        mTracker.send(eventBuilder.build());
    }

    public AdvancedAnalytics setAction(String action)
    {
        eventBuilder.setAction(action);
        return this;
    }

    public AdvancedAnalytics setCategory(String category)
    {
        eventBuilder.setCategory(category);
        return this;
    }


    public AdvancedAnalytics setCustomDimension(int number, String value)
    {
        eventBuilder.setCustomDimension(number, value);
        return this;
    }

    public AdvancedAnalytics setLabel(String label)
    {
        eventBuilder.setLabel(label);
        return this;
    }
}
