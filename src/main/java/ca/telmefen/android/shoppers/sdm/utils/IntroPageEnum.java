/*
 * Lists the intro pages in order, each holding its layout resource id in mLayoutResId.
 */
package ca.telmefen.android.shoppers.sdm.utils;

import ca.telmefen.android.shoppers.sdm.R;

public enum IntroPageEnum {
    INTRO_FIRST_PAGE(R.layout.layout_new_intro_first),
    INTRO_SECOND_PAGE(R.layout.layout_new_intro_second),
    INTRO_THIRD_PAGE(R.layout.layout_new_intro_third)
    ;

    public int mLayoutResId;

    IntroPageEnum(int layoutResId) {
        this.mLayoutResId = layoutResId;
    }
}
