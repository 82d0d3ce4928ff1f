/*
 * Lets the user pick store filters on a screen of nine checkboxes and hands the choices back to
 * the activity that launched it. In onCreate each box starts checked or unchecked from a boolean
 * extra in the launching intent. When an action bar button is tapped, the current box states go
 * into a result intent under the same keys, with RESULT_OK, and the activity finishes. Because
 * input and output use the same keys, a caller can pass the returned extras straight back in to
 * reopen the screen with its last choices.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.analytics.SDMAnalytics;
import ca.telmefen.android.shoppers.sdm.views.ActionBar;

/**
 * Implements the action bar listener so that button taps reach onActionBarButtonClick once
 * onCreate has registered this activity.
 */
public class StoreFilterActivity extends BaseActivity implements ActionBar.ActionBarClickListener {
    /**
     * Each key is both read from the launching intent and written to the result intent, so
     * changing a value changes both directions at once.
     */
    public static final String FILTER_OPEN_NOW = "FILTER_OPEN_NOW";
    public static final String FILTER_24_HOUR = "FILTER_24_HOUR";
    public static final String FILTER_UNTIL_MIDNIGHT = "FILTER_UNTIL_MIDNIGHT";
    public static final String FILTER_POSTAL_SERVICE = "FILTER_POSTAL_SERVICE";
    public static final String FILTER_PHOTO_SERVICE = "FILTER_PHOTO_SERVICE";
    public static final String FILTER_BEAUTY_BOUTICUE = "FILTER_BEAUTY_BOUTICUE";
    public static final String FILTER_FOOD = "FILTER_FOOD";
    public static final String FILTER_PARKING = "FILTER_PARKING";
    public static final String FILTER_ATM = "FILTER_ATM";

    /**
     * These stay null until onCreate assigns them, and onActionBarButtonClick reads every one of
     * them.
     */
    private CheckBox mOpenCheckBox;
    private CheckBox m24HourCheckBox;
    private CheckBox mMidnightCheckBox;
    private CheckBox mPostalCheckBox;
    private CheckBox mPhotoCheckBox;
    private CheckBox mBeautyCheckBox;
    private CheckBox mFoodCheckBox;
    private CheckBox mParkingCheckBox;
    private CheckBox mATMCheckBox;

    @Override
    public void onActionBarButtonClick(final int id) {
        SDMAnalytics.getInstance(this).event("Store Finder Results Filter", "Tap", "Filter Complete");
        Intent intent = new Intent();
        intent.putExtra(FILTER_OPEN_NOW, mOpenCheckBox.isChecked());
        intent.putExtra(FILTER_24_HOUR, m24HourCheckBox.isChecked());
        intent.putExtra(FILTER_UNTIL_MIDNIGHT, mMidnightCheckBox.isChecked());
        intent.putExtra(FILTER_POSTAL_SERVICE, mPostalCheckBox.isChecked());
        intent.putExtra(FILTER_PHOTO_SERVICE, mPhotoCheckBox.isChecked());
        intent.putExtra(FILTER_BEAUTY_BOUTICUE, mBeautyCheckBox.isChecked());
        intent.putExtra(FILTER_FOOD, mFoodCheckBox.isChecked());
        intent.putExtra(FILTER_PARKING, mParkingCheckBox.isChecked());
        intent.putExtra(FILTER_ATM, mATMCheckBox.isChecked());
        // The result must be set before finish() for the launching activity to receive it. Leaving
        // by back instead sets no result, which Android reports as RESULT_CANCELED.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storefilter);

        // This has to happen before setTitle and before the listener is set, or those calls act on
        // an unassigned field.
        actionBar = ((ActionBar) findViewById(R.id.actionbar));

        actionBar.setTitle(getString(R.string.filter_by));
        actionBar.setActionBarClickListener(this);

        final Intent intent = getIntent();
        // A missing extra reads as false, so a launch with no extras opens with every box
        // unchecked.
        final boolean openNow = intent.getBooleanExtra(FILTER_OPEN_NOW, false);
        final boolean twentyFourHour = intent.getBooleanExtra(FILTER_24_HOUR, false);
        final boolean untilMidnight = intent.getBooleanExtra(FILTER_UNTIL_MIDNIGHT, false);
        final boolean postal = intent.getBooleanExtra(FILTER_POSTAL_SERVICE, false);
        final boolean photo = intent.getBooleanExtra(FILTER_PHOTO_SERVICE, false);
        final boolean beauty = intent.getBooleanExtra(FILTER_BEAUTY_BOUTICUE, false);
        final boolean food = intent.getBooleanExtra(FILTER_FOOD, false);
        final boolean parking = intent.getBooleanExtra(FILTER_PARKING, false);
        final boolean atm = intent.getBooleanExtra(FILTER_ATM, false);

        // Each box is looked up and then set from its matching extra. Ids are paired one to one
        // with the keys above.
        mOpenCheckBox = (CheckBox) findViewById(R.id.checkbox_open);
        mOpenCheckBox.setChecked(openNow);
        m24HourCheckBox = (CheckBox) findViewById(R.id.checkbox_hour);
        m24HourCheckBox.setChecked(twentyFourHour);
        mMidnightCheckBox = (CheckBox) findViewById(R.id.checkbox_midnight);
        mMidnightCheckBox.setChecked(untilMidnight);
        mPostalCheckBox = (CheckBox) findViewById(R.id.checkbox_postal);
        mPostalCheckBox.setChecked(postal);
        mPhotoCheckBox = (CheckBox) findViewById(R.id.checkbox_photo);
        mPhotoCheckBox.setChecked(photo);
        mBeautyCheckBox = (CheckBox) findViewById(R.id.checkbox_beauty);
        mBeautyCheckBox.setChecked(beauty);
        mFoodCheckBox = (CheckBox) findViewById(R.id.checkbox_food);
        mFoodCheckBox.setChecked(food);
        mParkingCheckBox = (CheckBox) findViewById(R.id.checkbox_parking);
        mParkingCheckBox.setChecked(parking);
        mATMCheckBox = (CheckBox) findViewById(R.id.checkbox_atm);
        mATMCheckBox.setChecked(atm);

        // Logs the screen view only after the layout and checkbox state are in place.
        SDMAnalytics.getInstance(this).screen("Store Finder Results Filter");
    }
}
