/*
 * Lets the user enter a nine-digit card number in an EditText, or shows one read-only in a
 * TextView, depending on a mode read from XML attributes. While the user types, onTextChanged
 * inserts spaces so the digits appear in groups of three, and getCardNumber strips those spaces
 * back out. Done-style keyboard actions are forwarded to an OnOptimumDoneClick listener, and focus
 * changes are reported to analytics.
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

public class LoginCardView extends RelativeLayout implements TextWatcher {

    private EditText mEditText;
    private TextView mNumber;
    private TextView mNumberHeader;
    private TextView mHint;
    private Context mContext;
    /**
     * Number of digits in a complete card number, ignoring spaces.
     */
    private final int MAX_CARD_NUM = 9;
    private final int MODE_EDIT = 1;
    private final int MODE_TEXT = 2;
    /**
     * MODE_EDIT (1) shows the EditText and MODE_TEXT (2) shows the read-only number; the mode also
     * decides which view getCardNumber reads.
     */
    private int mMode = MODE_EDIT;
    private int textlength;

    private OnOptimumDoneClick OnOptimumDoneClickListener;

    public LoginCardView(Context context) {
        this(context, null);
    }

    public LoginCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context, attrs, defStyleAttr);
    }

    @Override
    public void afterTextChanged(Editable s) {
        Context context = getContext();
        int remain = MAX_CARD_NUM - s.toString().replace(" ", "").length();
        if (remain == 0) {
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    /**
     * In edit mode the spaces are removed and the digits are returned only if there are at least
     * nine, otherwise null. For example, "123 456 789" gives "123456789" and "123 45" gives null.
     * Text mode returns the displayed number without spaces and with no length check.
     */
    public String getCardNumber() {
        String cardNumber = null;
        switch (mMode) {

            case MODE_EDIT:
                String cardNum = mEditText.getText().toString();
                cardNumber = !TextUtils.isEmpty(cardNum)
                        && (cardNumber = cardNum.replace(" ", "")).length() >= 9 ? cardNumber
                        : null;

                break;
            case MODE_TEXT:
                cardNumber = mNumber.getText().toString().replace(" ", "");
                break;
            default:
                break;
        }
        return cardNumber;

    }

    public void initial(final Context context, AttributeSet attrs, int defStyleAttr) {
        View view = View.inflate(context, R.layout.view_login_card, this);
        mContext = context;
        mEditText = (EditText) view.findViewById(R.id.edit_card_num);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any of these actions, or a hardware Enter key, counts as done. The event is
                // consumed only when a listener is set; otherwise returning false lets the editor
                // apply its default handling.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_GO) {
                    if (OnOptimumDoneClickListener != null) {
                        OnOptimumDoneClickListener.onOptimumDoneClick();
                        return true;
                    }
                }
                return false;
            }
        });

        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // hasFocus is not checked, so the event is logged both when the field gains focus
                // and when it loses it.
                SDMAnalytics.getInstance(context).event("Login: Card Check", "Onfocus", "Optimum Card Number");
            }
        });
        mNumber = (TextView) view.findViewById(R.id.text_number);
        mNumberHeader = (TextView) view.findViewById(R.id.text_card_num);
        mHint = (TextView) view.findViewById(R.id.hint);
        // Without XML attributes the mode stays MODE_EDIT and both views keep the visibility the
        // layout gives them.
        if (null != attrs) {
            TypedArray strArray = context.obtainStyledAttributes(attrs,
                    R.styleable.CardNumInputView, defStyleAttr, defStyleAttr);
            // Reads the first attribute of the CardNumInputView styleable and falls back to edit
            // mode.
            mMode = strArray.getInt(0, MODE_EDIT);
            switch (mMode) {
                case MODE_EDIT:
                    mEditText.setVisibility(View.VISIBLE);
                    mNumber.setVisibility(View.GONE);
                    break;
                case MODE_TEXT:
                    mEditText.setVisibility(View.GONE);
                    mNumber.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
        mEditText.addTextChangedListener(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String cardNum = mEditText.getText().toString();
        textlength = mEditText.getText().length();
        // A trailing space, such as the one left after deleting back to a separator, is kept as it
        // is and stops any insertion.
        if (cardNum.endsWith(" ")) {
            return;
        }
        // Insert a group separator before the last typed digit
        if (textlength == 4 || textlength == 8) {
            StringBuilder st = new StringBuilder(cardNum);
            st.insert(cardNum.length() - 1, " ");
            mEditText.setText(st.toString());
            // setText does not keep the cursor where it was, so it is moved to the end.
            mEditText.setSelection(mEditText.getText().length());
        }

    }

    /**
     * Setting the whole number at once skips the separators: a nine-character string jumps
     * straight to length 9, which matches neither 4 nor 8, so the EditText keeps it without
     * spaces.
     */
    public void setCardNumber(String cardNum) {
        mEditText.setText(cardNum);
        mNumber.setText(SDMUtils.formatCardNumber(cardNum));
    }

    /**
     * Same as setCardNumber, but also sets the header to the full-number label.
     */
    public void setCardNumberUnMasked(String cardNum) {
        mEditText.setText(cardNum);
        mNumber.setText(SDMUtils.formatCardNumber(cardNum));
        mNumberHeader.setText(R.string.card_num_head);
    }

    public void setOnOptimumDoneClickListener(OnOptimumDoneClick OnOptimumDoneClickListener) {
        this.OnOptimumDoneClickListener = OnOptimumDoneClickListener;
    }

    /**
     * The EditText still receives the full number; only the value shown in the TextView passes
     * through redactNumber first.
     */
    public void setRedactedCardNumber(String cardNum) {
        mEditText.setText(cardNum);
        mNumber.setText(SDMUtils.formatCardNumber(SDMUtils.redactNumber(cardNum)));
        mNumberHeader.setText(R.string.card_num_redacted_head);
    }

    public interface OnOptimumDoneClick {
        void onOptimumDoneClick();
    }
}
