/*
 * A vertical row holding a phone number field and a Home/Work radio group. A text watcher inserts
 * a space once four characters are present, and setPhoneNumber joins two parts with a space. The
 * type reads back as "Home", "Work" or null, depending on the checked radio button.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import ca.telmefen.android.shoppers.sdm.R;

@SuppressWarnings("unused")
public class AddPhoneRow extends LinearLayout {
	
	private EditText phoneEdit;
	private RadioGroup phoneType;
	private RadioButton mHomeRadio;
	private RadioButton mWorkRadio;
	
	public AddPhoneRow(Context context) {
		this(context, null);
	}

	public AddPhoneRow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AddPhoneRow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initial(context);
	}
	
	private void initial(Context context) {
		View.inflate(context, R.layout.row_addphone, this);
		setOrientation(LinearLayout.VERTICAL);
		
		phoneEdit = (EditText) findViewById(R.id.edit_number);
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reads the field rather than the s argument; the watcher also fires for its own
				// setText below.
				String str = phoneEdit.getText().toString();
				int numText = phoneEdit.getText().length();
				// It acts only at exactly four characters. Example: typing "4165" gives "416 5";
				// the setText re-enters this method with five characters and returns, so there is
				// no loop.
				if (str.endsWith(" ") || (numText!=4))
					return;
				phoneEdit.setText(new StringBuilder(str).insert(str.length()-1, " ").toString());
				// Puts the cursor after the inserted text so that typing continues at the end.
				phoneEdit.setSelection(phoneEdit.getText().length());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		mWorkRadio = (RadioButton) findViewById(R.id.radio_work);
		mHomeRadio = (RadioButton) findViewById(R.id.radio_home);
		phoneType = (RadioGroup) findViewById(R.id.radio_phone);
	}
	
	public String getPhoneNumber() {
		return phoneEdit.getText().toString();
	}
	
	public String getPhoneType() {
		String type = null;
		// With no button checked the id is -1, which matches no case, so the type is null.
		switch ( phoneType.getCheckedRadioButtonId()) {
		case R.id.radio_home:
			type = "Home";
			break;
		case R.id.radio_work:
			type = "Work";
			break;
		}
		return type;
	}
	
	public boolean isWork() {
		boolean isWork = false;
		switch ( phoneType.getCheckedRadioButtonId()) {
		case R.id.radio_work:
			isWork = true;
			break;
		}
		return isWork;
	}
	
	public void setEmptyPhoneNumber() {
		phoneEdit.setText("");
	}
	
	public void setPhoneNumber(String part1, String part2) {
		// When both parts are empty the field is cleared instead of holding a lone space.
		if(TextUtils.isEmpty(part1) && TextUtils.isEmpty(part2))
			setEmptyPhoneNumber();
		else 
			phoneEdit.setText(part1 + " " + part2 );
	}
	
	public void setPhoneType(boolean isWork) {
		// performClick checks the button inside the radio group, which unchecks the other one.
		if (isWork)
			mWorkRadio.performClick();
		else
			mHomeRadio.performClick();
	}
}
