/*
 * Shows a card number either as an editable field or as read-only text, with the mode taken from
 * an XML attribute. While the user types, onTextChanged inserts spaces to group the digits, and
 * getCardNumber strips them again, returning a number only once it is long enough. A Done-style
 * editor action calls the registered OnOptimumDoneClick listener, and each focus change on the
 * field logs an analytics event.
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

public class CardNumInputView extends RelativeLayout implements TextWatcher {
    /**
     * Minimum number of digits, spaces excluded, that getCardNumber accepts in edit mode.
     */
    private final int MAX_CARD_NUM = 9;

    private final int MODE_EDIT = 1;
    private final int MODE_TEXT = 2;

    /**
     * Chooses which view getCardNumber reads; it stays MODE_EDIT unless an XML attribute sets it.
     */
    private int mMode = MODE_EDIT;

    private EditText mEditText;
    private TextView mNumber;
    private TextView mNumberHeader;
    private TextView mHint;
	private OnOptimumDoneClick OnOptimumDoneClickListener;
	private int textlength;
	
    public interface OnOptimumDoneClick {
        public void onOptimumDoneClick();
    }
    public CardNumInputView(Context context) {
        this(context, null);
    }

    public CardNumInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardNumInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initial(context, attrs, defStyle);
    }

    @Override
    public void afterTextChanged(Editable e) {
        getContext();
        switch (MAX_CARD_NUM - e.toString().replace(" ", "").length()) {
        case 0:
            break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    
    }

    /**
     * Returns null in edit mode when the field is empty or holds fewer than nine digits.
     */
    public String getCardNumber() {
        String cardNumber = null;
        
        switch (mMode) {
        case MODE_EDIT:
            String number = mEditText.getText().toString();
            
            if (!TextUtils.isEmpty(number)) {
                number = number.replace(" ", "");
                
                // For example "123 456 789" becomes "123456789", nine digits, and is returned,
                // while "123 456 78" gives null.
                if (number.length() >= MAX_CARD_NUM) {
                    cardNumber = number;
                }
            }
            break;
        case MODE_TEXT:
            // Text mode has no length check and returns whatever is displayed without spaces,
            // which may be an empty string.
            cardNumber = mNumber.getText().toString().replace(" ", "");
            break;
        }

        return cardNumber;
    }

    public void initial(final Context context, AttributeSet attrs, int defStyle) {
        View view = View.inflate(context, R.layout.view_card_num, this);

        mEditText = (EditText) view.findViewById(R.id.edit_card_num);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    		
    		@Override
    		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    			boolean handled = false;

    			// The Enter key and several IME action ids all count as Done, so keyboards that
    			// send Next, Go or Send still trigger the listener.
    			if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
    					|| (actionId == EditorInfo.IME_ACTION_DONE)
    					|| (actionId == EditorInfo.IME_ACTION_UNSPECIFIED)
    					|| (actionId == EditorInfo.IME_ACTION_GO)
    					|| (actionId == EditorInfo.IME_ACTION_SEND)
    					|| (actionId == EditorInfo.IME_ACTION_NEXT)) {
    				if(OnOptimumDoneClickListener!= null){
    					OnOptimumDoneClickListener.onOptimumDoneClick();
    					handled = true;
    				}
    			}
    			// Stays false when no listener is registered, so the keyboard's default handling
    			// of the action still runs.
    			return handled;
    		}
    	});
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Fires on gaining and on losing focus alike, since hasFocus is not checked.
				SDMAnalytics.getInstance(context).event("Login: Card Check", "Onfocus", "Optimum Card Number");
				}
		});
        mNumber = (TextView) view.findViewById(R.id.text_number);
        mNumberHeader = (TextView) view.findViewById(R.id.text_card_num);
        mHint = (TextView) view.findViewById(R.id.hint);

        // When mode comes from XML, only the matching view is shown; without attributes the
        // visibility is left as inflated.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CardNumInputView, defStyle, defStyle);
            mMode = array.getInt(0, MODE_EDIT);

            switch (mMode) {
            case MODE_EDIT:
                mEditText.setVisibility(View.VISIBLE);
                mNumber.setVisibility(View.GONE);
                break;
            case MODE_TEXT:
                mEditText.setVisibility(View.GONE);
                mNumber.setVisibility(View.VISIBLE);
                break;
            }
        }

        mEditText.addTextChangedListener(this);
    }

    @Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	
    	// Reads the field itself rather than s, so it sees the current full text each time it is
    	// called.
    	String str = mEditText.getText().toString();
    	textlength = mEditText.getText().length();
		// Returning when the text ends with a space avoids acting on text that already ends with a
		// separator.
		if (str.endsWith(" ")) {
			return;
		}
		
		// Insert a space before the last digit to group the card number.
		if(textlength == 4 || textlength == 8){
			// For example typing "1234" gives "123 4" and "123 4567" gives "123 456 7"; setText
			// calls this method again, but the new length of 5 or 9 does not match, so it does not
			// loop, and the cursor moves to the end.
			mEditText.setText(new StringBuilder(str).insert(str.length() - 1, " ").toString());
			mEditText.setSelection(mEditText.getText().length());	
		}
	}


	/**
	 * Sets both views so the number is correct in either mode, with the read-only copy formatted
	 * by SDMUtils.
	 */
	public void setCardNumber(String number) {
        mEditText.setText(number);
        mNumber.setText(SDMUtils.formatCardNumber(number));
    }
    public void setOnOptimumDoneClickListener(OnOptimumDoneClick OnOptimumDoneClickListener){
    this.OnOptimumDoneClickListener = OnOptimumDoneClickListener;	
    }
    /**
     * The field receives the value as given, while the read-only copy is redacted, formatted, and
     * shown under the redacted header.
     */
    public void setRedactedCardNumber(String redactedNumber) {
        mEditText.setText(redactedNumber);
        mNumber.setText(SDMUtils.formatCardNumber(SDMUtils.redactNumber(redactedNumber)));
        mNumberHeader.setText(R.string.card_num_redacted_head);
    }
    
    
}
