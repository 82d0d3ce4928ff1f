/*
 * Builds a custom dialog from the view_sdmdialog layout, with an optional title, a content view
 * and up to three text buttons. Setters only store values. The layout is inflated and bound in
 * onCreate/init, and onAttachedToWindow pushes the stored title, labels and content into the
 * views, then clears the strings. Clicks dismiss the dialog by default and are routed by view id
 * to a positive/negative listener or a separate neutral listener. show() does nothing if the
 * owning activity is finishing, and it swallows failures of the base show.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;

public class SDMDialog extends Dialog implements android.view.View.OnClickListener
{
    /**
     * Button labels are kept until the next attach; a null or empty label hides the matching
     * button.
     */
    private String pos;
    private String neg;
    private CharSequence title;
    /**
     * Used directly as a color value in setTextColor; 0 keeps the layout's color.
     */
    private int titleColorResId;
    private String neu;
    private Object tag;
    private RelativeLayout dialogLayout;
    private RelativeLayout contentLayout;
    private View content;
    /**
     * Overwritten with bg_sdmdialog by init() during onCreate, so set a custom background only
     * after the dialog has been created.
     */
    private int bgResId;
    private TextView titleV;
    private Button posBtn;
    private Button negBtn;
    private Button neuBtn;
    private SDMDialogListener mListener;
    private SDMNeutralDialogListener mNeutralListener;
    private Activity mActivity;
    /**
     * When true, any button click dismisses before the listener is called.
     */
    private boolean isDismiss=true;
    int titleColor=0;
    int posBtnBackgroundResource;
   
    /**
     * 
     * Interface definition for a callback to be invoked when a button in the
     * dialog is clicked.
     */
    public static interface SDMDialogListener
    {

        /**
         * This method will be invoked when the Positive button in the dialog is
         * clicked.
         * 
         * @param dialog
         *            the dialog that received the click
         */
        void onDialogPositiveClick(SDMDialog dialog);

        /**
         * This method will be invoked when the Negative button in the dialog is
         * clicked.
         * 
         * @param dialog
         *            the dialog that received the click
         */
        void onDialogNegativeClick(SDMDialog dialog);
    }
    public static interface SDMNeutralDialogListener
    {

        /**
         * This method will be invoked when the Neutral button in the dialog is
         * clicked.
         * 
         * @param dialog
         *            the dialog that received the click
         */
         void onDialogNeutralClick(SDMDialog dialog);
    }
    /**
     * Makes the window background transparent, asks for no title bar before the content view is
     * set in onCreate, and ignores outside touches; the back key still cancels.
     */
    public SDMDialog(Activity activity)
    {
        super(activity);
        this.mActivity=activity;
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        this.setOnKeyListener(new OnKeyListener()
        {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Returns true, swallowing the event, only for the first search key press; repeats
                // and other keys fall through.
                return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
            }
        });
        
    }

    /**
     * Must follow setContentView; this dialog becomes the click listener of all three buttons,
     * which onClick separates by id.
     */
    private void init()
    {
        dialogLayout=(RelativeLayout)findViewById(R.id.dialog_layout);
        titleV = (TextView) findViewById(R.id.dialog_title);

        posBtn = (Button) findViewById(R.id.dialog_positive);
        posBtn.setOnClickListener(this);

        negBtn = (Button) findViewById(R.id.dialog_negative);
        negBtn.setOnClickListener(this);
        
        neuBtn=(Button)findViewById(R.id.dialog_neutral);
        neuBtn.setOnClickListener(this);
        contentLayout=(RelativeLayout)findViewById(R.id.dialog_content);
        
        setBackgroundResource(R.drawable.bg_sdmdialog);
       
    }

    private void setVisibility(View v, boolean visible)
    {
        v.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void dismiss()
    {
        // Safe to call repeatedly, because the base dismiss runs only while the dialog is showing.
        if (isShowing()) super.dismiss();
    }

    /**
     * With false, clicks only notify listeners and the caller must dismiss explicitly.
     */
    public void dismissDialogOnBtnClicked(boolean dismiss)
    {
        this.isDismiss=dismiss;
    }

    public View getContent()
    {
        return content;
    }

    public Button getNegativeButton()
    {
        return negBtn;
    }
    public Button getNuetralButton()
    {
        return neuBtn;
    }
    public Button getPositiveButton()
    {
        return posBtn;
    }
    
    public Object getTag()
    {
        return tag;
    }

    /**
     * Called on every show() as the window attaches, so stored values are applied here. The title
     * and labels are nulled afterwards, which means a re-shown dialog needs its setters called
     * again or its title and buttons are hidden. Example: only setNeutralButton("Later") shows
     * just the neutral button, and neither divider is turned on.
     */
    @Override
    public void onAttachedToWindow()
    {
        dialogLayout.setBackgroundResource(bgResId);
        titleV.setText(title);
        if (titleColorResId != 0) titleV.setTextColor(titleColorResId);
        
        setVisibility(titleV, !TextUtils.isEmpty(title));
        title=null;
        setVisibility(posBtn, !TextUtils.isEmpty(pos));
        posBtn.setText(pos);
        posBtn.setBackgroundResource(posBtnBackgroundResource);
        setVisibility(negBtn, !TextUtils.isEmpty(neg));
        negBtn.setText(neg);
        // divider_view is shown only when both the positive and the negative button have text.
        if(!TextUtils.isEmpty(pos)&&!TextUtils.isEmpty(neg))
        {
            findViewById(R.id.divider_view).setVisibility(View.VISIBLE);
        }
        setVisibility(neuBtn, !TextUtils.isEmpty(neu));
        neuBtn.setText(neu);
        neuBtn.setBackgroundResource(posBtnBackgroundResource);
        // divider_view2 is shown only when both the negative and the neutral button have text.
        if(!TextUtils.isEmpty(neg)&&!TextUtils.isEmpty(neu))
        {
            findViewById(R.id.divider_view2).setVisibility(View.VISIBLE);
        }
        pos = null;
        neg = null;
        neu=null;
        
        
        // Clearing the container before adding allows the same content view to be reused on a
        // later show.
        if (content != null)
        {
            contentLayout.removeAllViews();
            contentLayout.addView(content);
        }

        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v)
    {
        // The dismissal comes before the switch, so callbacks run on an already dismissed dialog
        // unless dismissal was turned off.
        if(isDismiss)
            dismiss();
        switch (v.getId())
        {
            case R.id.dialog_positive:
                if (mListener != null) mListener.onDialogPositiveClick(this);
                break;
            case R.id.dialog_negative:
                if (mListener != null) mListener.onDialogNegativeClick(this);
                break;
            case R.id.dialog_neutral:
                if (mNeutralListener != null)
                {
                    mNeutralListener.onDialogNeutralClick(this);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_sdmdialog);
        init();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        
    }

    /**
     * The button views' text is cleared when the dialog stops.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        titleV.setText(null);
        posBtn.setText(null);
        negBtn.setText(null);
        neuBtn.setText(null);
        
    }

    public void setBackgroundResource(int bgResId)
    {
        this.bgResId = bgResId;
    }

    public void setContent(View content)
    {
        this.content = content;
    }
    /**
     * Replaces the content with a centered black TextView capped at three quarters of the screen
     * width, computed as widthPixels/4*3 in integer math, so 720 px gives 540. The minimum height
     * is 48dp and no padding is added.
     */
    public void setContentText(String msg) {
      Context context = getContext();
      TextView view = new TextView(context);
      view.setMaxWidth((int)(context.getResources().getDisplayMetrics().widthPixels/4*3));
      view.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
      view.setTextColor(context.getResources().getColor(R.color.black));
      view.setText(msg);
      view.setMinHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
	    48, getContext().getResources().getDisplayMetrics()));
      content = view;
    }

    public void setNegativeButton(String negativeTxt)
    {
        this.neg = negativeTxt;
    }
    public void setNeutralButton(String neuTxt)
    {
        this.neu=neuTxt;
    }
    public void setPositiveButton(String postiveTxt)
    {
        this.pos = postiveTxt;
    }
    public void setSDMDialogListener(SDMDialogListener mListener)
    {
        this.mListener = mListener;
    }
    public void setSDMNeutralDialogListener(SDMNeutralDialogListener neuListener)
    {
        this.mNeutralListener = neuListener;
    }
    
    public void setTag(Object tag)
    {
        this.tag = tag;
    }

    /**
     * The string resource is resolved now and applied on the next attach.
     */
    @Override
    public void setTitle(int titleId)
    {
        title = getContext().getText(titleId);
    }

    @Override
    public void setTitle(CharSequence title)
    {
        this.title = title;
    }
    public void setTitleColor(int colorId)
    {
        this.titleColorResId = colorId;
    }
    /**
     * Returns without showing if the activity is finishing; any exception from the base show is
     * caught and ignored.
     */
    @Override
    public void show()
    {
        if(mActivity.isFinishing())
        {
            return;
        }
        try
        {
            super.show();
        }
        catch(Exception e)
        {
            ;
        }
    }
   
}
