/*
 * Lets the user choose at most one coupon filter and one sort order from two radio groups, then
 * hands both choices back to the caller. onCreate preselects buttons from the launching intent's
 * EXTRA_FILTER_BY and EXTRA_SORT_BY. When the action bar button is tapped, the result intent
 * carries the groups' current checked state, with -1 for an empty group. A shared click listener
 * and the clearFilter/clearSort flags let a second tap on an already checked button uncheck its
 * group.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.views.ActionBar;

public class CouponFilterActivity extends BaseActivity implements ActionBar.ActionBarClickListener {
    /**
     * Filter codes are positive, so the "filterBy > 0" test in onCreate separates them from the -1
     * "none" value.
     */
    public static final int FILTER_BY_DOLLAR_OFF = 1000;
    public static final int FILTER_BY_POINTS_OFFER = 1001;

    /**
     * Sort codes live in a different range from filter codes, and all are positive for the same ">
     * 0" test in onCreate.
     */
    public static final int SORT_BY_RELEVANCE = 2000;
    public static final int SORT_BY_VALUE = 2001;
    public static final int SORT_BY_EXPIRATION_DATE = 2002;
    public static final int SORT_BY_MOST_LOADED = 2003;

    private RadioGroup filterByRadioGroup;
    private RadioGroup sortByRadioGroup;

    private RadioButton dollarsOff;
    private RadioButton pointsOffer;
    private RadioButton relevance;
    private RadioButton value;
    private RadioButton mostRecent;
    private RadioButton mostLoaded;

    /**
     * The group listeners keep these fields in step, but the returned result is read from the
     * radio groups themselves, not from these fields.
     */
    public int filterBy;
    public int sortBy;
    /**
     * Each flag is armed (true) by radioClickListener after a tap that did not clear. It is
     * disarmed (false) by its group's change listener whenever the checked button changes, so only
     * a repeat tap on the same button clears.
     */
    private boolean clearFilter = false;
    private boolean clearSort = false;

    /**
     * getCheckedRadioButtonId returns -1 when nothing is checked, which falls to the default and
     * yields -1.
     */
    private int getSelectedFilter() {
        int filter;

        switch (filterByRadioGroup.getCheckedRadioButtonId()) {
            case R.id.radio_dollar_off:
                filter = FILTER_BY_DOLLAR_OFF;
                break;
            case R.id.radio_points_offer:
                filter = FILTER_BY_POINTS_OFFER;
                break;
            default:
                filter = -1;
                break;
        }

        return filter;
    }

    /**
     * Same mapping as getSelectedFilter for the four sort buttons; an unchecked group gives -1.
     */
    private int getSelectedSort() {
        int sort;

        switch (sortByRadioGroup.getCheckedRadioButtonId()) {
            case R.id.radio_relevance:
                sort = SORT_BY_RELEVANCE;
                break;
            case R.id.radio_value:
                sort = SORT_BY_VALUE;
                break;
            case R.id.radio_expiration_date:
                sort = SORT_BY_EXPIRATION_DATE;
                break;
            case R.id.radio_most_loaded:
                sort = SORT_BY_MOST_LOADED;
                break;
            default:
                sort = -1;
                break;
        }

        return sort;
    }

    @Override
    public void onActionBarButtonClick(int buttonId) {
        Intent data = new Intent();
        data.putExtra("EXTRA_FILTER_BY", getSelectedFilter());
        data.putExtra("EXTRA_SORT_BY", getSelectedSort());

        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coupon_filter);

        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(getString(R.string.coupon_filter_title));
        actionBar.setRightTextBtn(R.string.done);
        actionBar.setActionBarClickListener(this);

        filterByRadioGroup = (RadioGroup) findViewById(R.id.coupon_filter_by);
        filterByRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // After clearCheck, checkedId is -1 and no case matches, so filterBy keeps its
                // last value.
                switch (checkedId) {
                    case R.id.radio_dollar_off:
                        filterBy = FILTER_BY_DOLLAR_OFF;
                        break;
                    case R.id.radio_points_offer:
                        filterBy = FILTER_BY_POINTS_OFFER;
                        break;
                }

                // A new selection must not count as the second tap, so the next tap on this button
                // only arms the flag.
                clearFilter = false;
            }
        });

        sortByRadioGroup = (RadioGroup) findViewById(R.id.coupon_sort_by);
        sortByRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_relevance:
                        sortBy = SORT_BY_RELEVANCE;
                        break;
                    case R.id.radio_value:
                        sortBy = SORT_BY_VALUE;
                        break;
                    case R.id.radio_expiration_date:
                        sortBy = SORT_BY_EXPIRATION_DATE;
                        break;
                    case R.id.radio_most_loaded:
                        sortBy = SORT_BY_MOST_LOADED;
                        break;
                }

                // Same rule as clearFilter: a changed sort selection disarms the
                // clear-on-repeat-tap flag.
                clearSort = false;
            }
        });

        dollarsOff = (RadioButton) findViewById(R.id.radio_dollar_off);
        pointsOffer = (RadioButton) findViewById(R.id.radio_points_offer);

        relevance = (RadioButton) findViewById(R.id.radio_relevance);
        value = (RadioButton) findViewById(R.id.radio_value);
        mostRecent = (RadioButton) findViewById(R.id.radio_expiration_date);
        mostLoaded = (RadioButton) findViewById(R.id.radio_most_loaded);


        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives -1, which fails the "> 0" test and leaves the group unchecked.
            filterBy = intent.getIntExtra("EXTRA_FILTER_BY", -1);
            sortBy = intent.getIntExtra("EXTRA_SORT_BY", -1);

            if (filterBy > 0) {
                switch (filterBy) {
                    case FILTER_BY_DOLLAR_OFF:
                        // setChecked fires the group listener registered above, which sets
                        // filterBy and disarms clearFilter, so that listener must be attached
                        // first.
                        dollarsOff.setChecked(true);
                        break;
                    case FILTER_BY_POINTS_OFFER:
                        pointsOffer.setChecked(true);
                        break;
                }
            }

            if (sortBy > 0) {
                switch (sortBy) {
                    case SORT_BY_RELEVANCE:
                        relevance.setChecked(true);
                        break;
                    case SORT_BY_VALUE:
                        value.setChecked(true);
                        break;
                    case SORT_BY_EXPIRATION_DATE:
                        mostRecent.setChecked(true);
                        break;
                    case SORT_BY_MOST_LOADED:
                        mostLoaded.setChecked(true);
                        break;
                }
            }
        }

        dollarsOff.setOnClickListener(radioClickListener);
        pointsOffer.setOnClickListener(radioClickListener);

        relevance.setOnClickListener(radioClickListener);
        value.setOnClickListener(radioClickListener);
        mostRecent.setOnClickListener(radioClickListener);
        mostLoaded.setOnClickListener(radioClickListener);
    }

    /**
     * Lets a checked radio button be unchecked by tapping it again
     */
    View.OnClickListener radioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The click arrives after the button is already checked. If a preselected "Value" is
            // tapped once, clearSort is false, so the else branch arms both flags. A second tap on
            // "Value" then matches with clearSort true and clears the sort group.
            if (v.getId() == filterByRadioGroup.getCheckedRadioButtonId() && clearFilter) {
                filterByRadioGroup.clearCheck();
            }

            // The else branch also runs after a filter clear or any filter tap, since a filter
            // button id never matches the sort group; both flags are re-armed together.
            if (v.getId() == sortByRadioGroup.getCheckedRadioButtonId() && clearSort) {
                sortByRadioGroup.clearCheck();
            } else {
                clearFilter = true;
                clearSort = true;
            }
        }
    };
}
