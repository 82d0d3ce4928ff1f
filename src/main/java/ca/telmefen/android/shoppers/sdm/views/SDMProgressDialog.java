/*
 * Shows a titleless dialog with a transparent window background and the layout_progress_dialog
 * content, all set up in the constructor. show() and dismiss() wrap the base calls in try/catch: a
 * failed show logs a warning and a failed dismiss is ignored.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.Window;

import ca.telmefen.android.shoppers.sdm.R;

import com.lanneto.joomo.utils.LogUtility;

public class SDMProgressDialog extends Dialog
{
    public SDMProgressDialog(Context context)
    {
	super(context);
	getWindow().setBackgroundDrawable(new ColorDrawable(0));
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.layout_progress_dialog);
	setOnKeyListener(new OnKeyListener() {
	    public boolean onKey(DialogInterface dialog, int keyCode,
		    KeyEvent event) {
		// Consumes the first search key press only; back and other keys keep their default
		// behavior.
		return keyCode == KeyEvent.KEYCODE_SEARCH
			&& event.getRepeatCount() == 0;
	    }
	});
    }

    @Override
    public void dismiss() {
	// Dismiss is attempted only while showing, and any exception it throws is discarded.
	if (isShowing())
	    try {
		super.dismiss();
	    } catch (Exception e) {

	    }
    }

    @Override
    public void show() {
	try {
	    super.show();
	} catch (Exception e) {
	    LogUtility
		    .w("SDMProgressDialog",
			    "android.view.WindowManager$BadTokenException: Unable to add window -- token android.os.BinderProxy@437b45f8 is not valid; is your activity running?");
	}
    }
}
