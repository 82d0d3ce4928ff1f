/*
 * Builds one row of a form for a single child, with a "baby N:" label, a gender radio group, a
 * tappable date-of-birth text and a remove button. Each control reports back through
 * ChildInfoDateChangeListener, tagged with this row's id, so the owner can tell the rows apart.
 * The birth field is the row's shared state: setDateOfBirth and the date picker write it, and
 * showDatePicker and showWarning read it. The owner calls setBabyNum to renumber rows and
 * showRemoveButton to control the remove button, and calls showWarning to flag whichever fields
 * are still empty.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import ca.telmefen.android.shoppers.sdm.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class VibChildInfoFieldRow extends LinearLayout {
    public RadioGroup genderRadioGroup;
    public SDMTextView babyNumT;
    public SDMTextView dateOfBirthT, dateOfBirthTitleT, genderTitleT;
    public LinearLayout removeBtn;
    /**
     * Null means no date has been chosen yet; showDatePicker and showWarning branch on that.
     */
    public Calendar birth;
    /**
     * Zero-based index: the label shows id + 1, and every callback passes the current value.
     */
    public int id;
    private Context mContext;
    private ChildInfoDateChangeListener callback;
    /**
     * onGenderChanged also fires when setGender checks a button programmatically, but
     * onDateOfBirthChanged fires only from the picker, not from setDateOfBirth.
     */
    public interface ChildInfoDateChangeListener {
        public void onDateOfBirthChanged(int id, Calendar birthDay);
        public void onGenderChanged(int id, String gender);
        public void onRemoveBtnClick(int id);
    }
    
    /**
     * The listener is called without a null check from the click and check handlers, so it must be
     * non-null before the user touches the row.
     */
    public VibChildInfoFieldRow(Context context, int id, ChildInfoDateChangeListener listener) {
        super(context);
        this.mContext = context;
        this.id = id;
        this.callback = listener;
    	initialize();
    }
    
    private void initialize() {
    	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// The layout is inflated without a parent and attached by the addView at the end of this
    	// method.
    	View root = inflater.inflate(R.layout.layout_vib_baby_filed, null);
    	
    	babyNumT = (SDMTextView) root.findViewById(R.id.vib_baby_number);
    	// For example, id 0 shows the vib_baby string followed by " 1:".
    	babyNumT.setText(mContext.getString(R.string.vib_baby) + " " + (id + 1) + ":");
    	
    	genderRadioGroup = (RadioGroup) root.findViewById(R.id.vib_gender);
    	genderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any selection clears a warning icon that showWarning may have placed on the
				// gender title.
				genderTitleT.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				// A checkedId of -1, which comes from clearing the group, falls to the default
				// case and sends no callback.
				switch (checkedId) {
				case R.id.radio_male:
					callback.onGenderChanged(id, "Male");
					break;
				case R.id.radio_female:
					callback.onGenderChanged(id, "Female");
					break;
				case R.id.radio_unknown:
					callback.onGenderChanged(id, "Unknown");
					break;

				default:
					break;
				}
			}
		});
    	
    	birth = null;
    	
        dateOfBirthT = (SDMTextView) root.findViewById(R.id.vib_date);
        dateOfBirthT.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	showDatePicker();
            }
        });
        
        dateOfBirthTitleT = (SDMTextView) root.findViewById(R.id.vib_date_title);
        genderTitleT = (SDMTextView) root.findViewById(R.id.vib_gender_title);
        
        removeBtn = (LinearLayout) root.findViewById(R.id.vib_remove_btn);
        removeBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callback.onRemoveBtnClick(id);
			}
		});
        
        addView(root);
    }
    
    /**
     * After a row is removed, the owner can shift the remaining rows' ids so that labels and later
     * callbacks match their new positions.
     */
    public void setBabyNum(int id) {
    	this.id = id;
    	babyNumT.setText(mContext.getString(R.string.vib_baby) + " " + (this.id + 1) + ":");
    }
    
    /**
     * A null date is ignored and leaves the previous text and birth value. This path does not
     * notify the listener.
     */
    public void setDateOfBirth(Date date) {
    	if (date != null) {
            // French default locales get day, full month name and year; all others get abbreviated
            // month, day, comma and year, in the default locale's language.
            SimpleDateFormat isoDateFormatter = Locale.getDefault().toString().startsWith("fr") ? new SimpleDateFormat("dd MMMM yyyy") : new SimpleDateFormat("MMM dd, yyyy");
            dateOfBirthT.setText(isoDateFormatter.format(date));
            dateOfBirthT.setTextColor(getResources().getColor(R.color.text_dark));
            birth = Calendar.getInstance();
            birth.setTime(date);
    	}
    }
    
    /**
     * Null, empty or unrecognised values leave the selection unchanged. Matching ignores case, and
     * the listener receives the canonical capitalised spelling.
     */
    public void setGender(String gender) {
		if (!TextUtils.isEmpty(gender)) {
			if (gender.equalsIgnoreCase("Male"))
				genderRadioGroup.check(R.id.radio_male);
			else if (gender.equalsIgnoreCase("Female"))
				genderRadioGroup.check(R.id.radio_female);
			else if (gender.equalsIgnoreCase("Unknown"))
				genderRadioGroup.check(R.id.radio_unknown);
		}
    }
    
    public void showDatePicker() {
        int year, month, day;
        // The picker opens on the stored birth date if there is one, otherwise on today.
        if (birth == null) {
            Calendar cal = Calendar.getInstance();              
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DAY_OF_MONTH);
        } else {
            year = birth.get(Calendar.YEAR);
            month = birth.get(Calendar.MONTH);
            day = birth.get(Calendar.DAY_OF_MONTH);
        }
        SDMDatePickerDialog dialog = new SDMDatePickerDialog(mContext, new SDMDatePickerDialog.OnDateSetListener() {
            
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The chosen date is stored with hour, minute and second zeroed, and the same
                // calendar is both kept in birth and passed to the listener.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                SimpleDateFormat isoDateFormatter = Locale.getDefault().toString().startsWith("fr") ? new SimpleDateFormat("dd MMMM yyyy") : new SimpleDateFormat("MMM dd, yyyy");
                dateOfBirthT.setText(isoDateFormatter.format(new Date(c.getTimeInMillis())));
                dateOfBirthT.setTextColor(getResources().getColor(R.color.text_dark));
                dateOfBirthTitleT.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                birth = c;
                callback.onDateOfBirthChanged(id, c);
            }
        }, year, month, day, false, false);
        
        // Selectable dates run from two years before today up to nine months after today.
        Calendar minDate = Calendar.getInstance();
        minDate.add(Calendar.YEAR, -2);
        minDate.set(Calendar.HOUR, 0);
        minDate.set(Calendar.MINUTE, 0);
        minDate.set(Calendar.SECOND, 0);
        
        dialog.getDatePicker().setMinDate((long) minDate.getTimeInMillis());
        
        Calendar maxDate = Calendar.getInstance();
        maxDate.add(Calendar.MONTH, 9);
        maxDate.set(Calendar.HOUR, 0);
        maxDate.set(Calendar.MINUTE, 0);
        maxDate.set(Calendar.SECOND, 0);
        
        dialog.getDatePicker().setMaxDate((long) maxDate.getTimeInMillis());
                
        dialog.show();
    }
    
    public void showRemoveButton(boolean show) {
    	if (show)
    		removeBtn.setVisibility(View.VISIBLE);
    	else
    		removeBtn.setVisibility(View.GONE);
    }
    
    /**
     * getCheckedRadioButtonId returns -1 when nothing is checked, hence the < 0 test. Each title
     * gets the warning icon only while its field is missing, and a field that has been filled
     * clears its icon.
     */
    public void showWarning() {
    	if (birth == null)
            dateOfBirthTitleT.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
    	else
    		dateOfBirthTitleT.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    	
    	if (genderRadioGroup.getCheckedRadioButtonId() < 0)
    		genderTitleT.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
    	else
    		genderTitleT.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }
}
