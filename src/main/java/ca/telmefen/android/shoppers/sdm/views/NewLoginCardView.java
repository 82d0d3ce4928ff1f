/*
 * Login card-number entry view that inflates its layout into itself and, from a styled mode
 * attribute, shows either an editable field or a read-only number. While the user types,
 * onTextChanged inserts spaces into the field, and getCardNumber later strips them and reads from
 * whichever widget the mode selects. Keyboard Enter or done-type actions go to the listener set
 * with setOnOptimumDoneClickListener, and each focus change of the field logs an analytics event.
 * The setters fill both widgets, so a number shows in either mode.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.analytics.SDMAnalytics;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;

public class NewLoginCardView extends RelativeLayout implements TextWatcher {

    /**
     * Digit count of a full card number; spaces are stripped before comparing against it.
     */
    private final int MAX_CARD_NUM = 9;
    private final int MODE_EDIT = 1;
    private final int MODE_TEXT = 2;

    private EditText mEditText;
    private TextView mNumber;
    private TextView mHint;
    /**
     * Stays MODE_EDIT when the view is built without attributes; initial overwrites it with the
     * styled value otherwise.
     */
    private int mMode = MODE_EDIT;
    private Context mContext;
    private int textlength;
    private TextView mNumberHeader;
    /**
     * Notified when the keyboard's done or Enter action fires; while null, such actions are left
     * to the default handling.
     */
    private LoginCardView.OnOptimumDoneClick OnOptimumDoneClickListener;

    public NewLoginCardView(Context context) {
        this (context, null);
    }

    public NewLoginCardView(Context context, AttributeSet attrs) {
        this (context, attrs, 0);
    }

    public NewLoginCardView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initial(context, attrs, defStyle);
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        int len = (MAX_CARD_NUM - text.replace(" ", "").length());
        if (len == 0) {
        } else {
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Get the inputted card number
     *
     * @return the number without spaces, or null if it is shorter than a full card number
     */
    public String getCardNumber() {
        // Returns null for an empty field, for fewer than nine digits, and for any mode other than
        // the two handled. Example: in edit mode "123 456 789" gives "123456789", while "123 456"
        // gives null. In text mode the shown number is returned stripped, with no length check.
        String result = null;
        switch (mMode) {
            case MODE_EDIT:
                String number = mEditText.getText().toString();
                if (!TextUtils.isEmpty(number)) {
                    number = number.replace(" ", "");
                    if (number.length() >= MAX_CARD_NUM) {
                        result = number;
                    }
                }
                break;
            case MODE_TEXT:
                result = mNumber.getText().toString().replace(" ", "");
                break;
        }
        return result;
    }

    /**
     * Initialize this view
     */
    public void initial(final Context context, AttributeSet attrs, int defStyle) {
        View v = View.inflate(context, R.layout.new_view_login_card, this);
        mContext=context;
        mEditText = (EditText)v.findViewById(R.id.edit_card_num);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Enter or any of the listed IME actions counts as done; handled is true only when a
        // listener took it, so without one the event falls through to the default behavior.
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.TYPE_NULL || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEND ) {

                    if(OnOptimumDoneClickListener != null)  {
                        OnOptimumDoneClickListener.onOptimumDoneClick();
                        handled = true;
                    }
                }
                return handled;
            }
        });

        // hasFocus is not checked, so the event is logged both when the field gains focus and when
        // it loses it.
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                SDMAnalytics.getInstance(context).event(
                        "Login: Card Check",
                        "Onfocus",
                        "Optimum Card Number");
            }
        });

        mNumber = (TextView)v.findViewById(R.id.text_number);
        mNumberHeader = (TextView)v.findViewById(R.id.text_card_num);
        mHint = (TextView)v.findViewById(R.id.hint);

        // Attribute index 0 of CardNumInputView selects the mode; a value other than MODE_EDIT or
        // MODE_TEXT is stored but changes no visibility, and getCardNumber then returns null.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CardNumInputView, defStyle, defStyle );
            int mode = a.getInt(0, MODE_EDIT );
            mMode = mode;
            switch (mode) {
                case MODE_EDIT:
                    mEditText.setVisibility(VISIBLE);
                    mNumber.setVisibility(GONE);
                    break;
                case MODE_TEXT:
                    mEditText.setVisibility(GONE);
                    mNumber.setVisibility(VISIBLE);
                    break;
            }
        }

        mEditText.addTextChangedListener(this);
    }

    /**
     * The content change
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Works on the field's whole text and assumes typing at the end. At length 4 or 8 a space
        // goes before the last character: typing "1234" gives "123 4", and "123 4567" gives "123
        // 456 7", so nine digits end as "123 456 789". The setText call re-enters this method, but
        // the new lengths 5 and 9 trigger nothing, which ends the recursion.
        String str = mEditText.getText().toString();

        textlength = mEditText.getText().length(); //Get the length
        // Deleting a digit can leave a trailing space, e.g. "123 4" becomes "123 " at length 4;
        // returning here keeps another space from being added.
        if (str.endsWith(" "))
            return;//Prevent the deletion of a space.infinite loop
        if (textlength == 4 || textlength == 8) { //The length is 4 or 8, means you need to add spaces at this time
            mEditText.setText(new StringBuilder(str).insert(str.length() - 1, " ").toString()); //Insert space
            // Puts the cursor at the end, since setText leaves it at the start.
            mEditText.setSelection(mEditText.getText().length()); //The focus through the string length
        }
    }

    /**
     * Set the card number in the view
     */
    public void setCardNumber(String cardNumber) {
        // Setting the field also runs onTextChanged, so a value of length 4 or 8 gets a space
        // inserted, e.g. "12345678" becomes "1234567 8".
        mEditText.setText(cardNumber);
        mNumber.setText(SDMUtils.formatCardNumber(cardNumber));
    }

    public void setCardNumberUnMasked(String cardNumber) {
        mEditText.setText(cardNumber);
        mNumber.setText(SDMUtils.formatCardNumber(cardNumber));
        mNumberHeader.setText(R.string.card_num_head);
    }

    public void setOnOptimumDoneClickListener( LoginCardView.OnOptimumDoneClick OnOptimumDoneClickListener) {
        this.OnOptimumDoneClickListener = OnOptimumDoneClickListener;
    }

    /**
     *  Set the redacted card number in the view
     */
    public void setRedactedCardNumber(String cardNumber){
        // The edit field receives the raw number while the read-only text shows the redacted,
        // formatted form, so in edit mode getCardNumber can still return the full digits.
        mEditText.setText(cardNumber);
        String finalCardNumber = SDMUtils.formatCardNumber(SDMUtils.redactNumber(cardNumber));
        mNumber.setText(finalCardNumber);
        mNumberHeader.setText(R.string.card_num_redacted_head);
    }

    /**
     * Called when 'Done' button is clicked on keyboard
     */
    public interface OnOptimumDoneClick{
        public void onOptimumDoneClick();
    }
}
