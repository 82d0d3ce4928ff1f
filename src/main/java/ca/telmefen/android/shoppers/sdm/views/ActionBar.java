/*
 * A custom bar that inflates view_actionbar with a logo, a title and two center buttons, and adds
 * left and right buttons from ViewStubs on first use. All buttons report clicks through one
 * ActionBarClickListener: each clickable view carries an Integer tag holding a resource id, and
 * onClick passes that tag on. The title and logo take opposite visibility, and showing the center
 * buttons hides the title. Geometry is fixed in one-shot global layout listeners: updatePosition
 * keeps the title clear of the side buttons, and showCenterBtn evens out the two center button
 * widths.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;

@SuppressWarnings("unused")
public class ActionBar extends RelativeLayout implements View.OnClickListener {
	private final String TAG = ActionBar.class.getSimpleName();
	private RelativeLayout rootView;
	private ImageView logo;
	private SDMTextView titleView;
	/**
	 * Stays null until setLeftBtn gets a nonzero text or icon id; the hide and show methods skip
	 * it while it is null.
	 */
	private SDMTextView leftBtn;
	private BadgeView rightBtn;
	
	private TextView centerLeftBtn;
	private TextView centerRightBtn;
	private LinearLayout centerBtnLayout;
	
	private Context mContext;
	public interface ActionBarClickListener {
		public void onActionBarButtonClick(int resID);
	}

	/**
	 * Receives the tag of every clicked button; clicks are dropped while it is null.
	 */
	private ActionBarClickListener listener;

	public ActionBar(Context context) {
		this(context, null);
	}

	public ActionBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init(context, attrs, defStyle);
	}

	private LayoutParams createTitleBaseLayoutParams() {
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_VERTICAL);
		return params;
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {

		View view = inflate(context, R.layout.view_actionbar, this);
		rootView = (RelativeLayout) view.findViewById(R.id.actionbar_root);
		logo = (ImageView) view.findViewById(R.id.actionbar_logo);
		titleView = (SDMTextView) view.findViewById(R.id.actionbar_title);
		centerBtnLayout = (LinearLayout) view.findViewById(R.id.actionbar_center_btn_layout);
		
		centerLeftBtn = (TextView) view.findViewById(R.id.actionbar_center_left_btn);
		centerLeftBtn.setOnClickListener(this);
		// The center buttons start out tagged with their own view ids; setCenterLeftBtn and
		// setCenterRightBtn later replace that with the text resource id.
		centerLeftBtn.setTag(R.id.actionbar_center_left_btn);
		centerRightBtn = (TextView) view.findViewById(R.id.actionbar_center_right_btn);
		centerRightBtn.setOnClickListener(this);
		centerRightBtn.setTag(R.id.actionbar_center_right_btn);
		
		// Only XML inflation supplies attrs, so the code-only constructor leaves the side buttons
		// absent and the title unset.
		if (attrs != null) {
			TypedArray array = context.obtainStyledAttributes(attrs,
					R.styleable.ActionBarOption, defStyle, defStyle);

			// Attributes are read by index from ActionBarOption: 0 left text, 1 right text, 2 left
			// icon, 3 right icon, 4 title.
			int leftBtnText = array.getResourceId(0, 0);
			int rightBtnText = array.getResourceId(1, 0);
			String title = array.getString(4);
			int leftBtnImage = array.getResourceId(2, 0);
			int rightBtnImage = array.getResourceId(3, 0);

			setLeftBtn(leftBtnText, leftBtnImage);
			setRightBtn(rightBtnText, rightBtnImage);
			setTitle(title);

			array.recycle();
		}
	}
	
	private void setLeftBtn(int leftBtnText, int leftBtnIcon) {
		// When both ids are zero the button is left as it is, neither created nor cleared.
		if (leftBtnText > 0 || leftBtnIcon > 0) {
			if (leftBtn == null) {
				// A ViewStub can be inflated only once, so the inflated view is kept in leftBtn
				// and reused on later calls.
				ViewStub stub = (ViewStub) findViewById(R.id.actionbar_leftBtn);
				leftBtn = (SDMTextView) stub.inflate();
				leftBtn.setOnClickListener(this);
			}
			// Text wins when both ids are given: the tag becomes the text id, any icon is cleared
			// and the wider padding is used; otherwise the icon id becomes the tag and the text is
			// removed.
			if (leftBtnText > 0) {
				leftBtn.setTag(leftBtnText);
				leftBtn.setText(leftBtnText);
				leftBtn.setCompoundDrawablePadding((int)getResources().getDimension(R.dimen.margin_5times));
				leftBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			} else {
				leftBtn.setTag(leftBtnIcon);
				leftBtn.setText(null);
				leftBtn.setCompoundDrawablePadding((int)getResources().getDimension(R.dimen.margin_3times));
				leftBtn.setCompoundDrawablesWithIntrinsicBounds(leftBtnIcon, 0, 0, 0);
			}
		}
	}

	private void setRightBtn(int rightBtnText, int rightBtnIcon) {
		if (rightBtnText > 0 || rightBtnIcon > 0) {
			if (rightBtn == null) {
				ViewStub stub = (ViewStub) findViewById(R.id.actionbar_rightBtn);
				rightBtn = (BadgeView) stub.inflate();
				rightBtn.setOnClickListener(this);
			}
			// Follows the same text-over-icon rule as setLeftBtn; text mode also clears the badge
			// count through setCount(null), while icon mode keeps it.
			if (rightBtnText > 0) {
				rightBtn.setTag(rightBtnText);
				rightBtn.setText(rightBtnText);
				rightBtn.setIconPadding((int)getResources().getDimension(R.dimen.margin_5times));
				rightBtn.setRightIcon(0);
				rightBtn.setCount(null);
			} else {
				rightBtn.setTag(rightBtnIcon);
				rightBtn.setText(null);
				rightBtn.setIconPadding((int)getResources().getDimension(R.dimen.margin_8times));
				rightBtn.setRightIcon(rightBtnIcon);
			}
		}
	}

	/**
	 * INVISIBLE rather than GONE keeps the button's space in the layout.
	 */
	private void setVisibility(View btn, boolean isShow) {
		if (btn != null)
			btn.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
	}

	private void updatePosition() {
		// The title starts centered; the listener below can add LEFT_OF or RIGHT_OF to this same
		// params object once real positions are known.
		final LayoutParams params = createTitleBaseLayoutParams();
		params.addRule(CENTER_IN_PARENT);
		ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removing itself first makes the overlap check run once per updatePosition call.
				titleView.getViewTreeObserver().
							removeGlobalOnLayoutListener(this);
				int right = titleView.getLeft() + titleView.getWidth();
				
				int leftRight = 0;
				if (leftBtn != null)
					leftRight = leftBtn.getRight();

				// A right button starting before the title's right edge overlaps it, so the title
				// is anchored left of btn_right; a left button ending past the title's left edge
				// anchors it right of btn_left. Example: a title spanning 100 to 300 with the
				// right button at 280 gets LEFT_OF.
				if (rightBtn != null && rightBtn.getLeft() < right)
					params.addRule(LEFT_OF, R.id.btn_right);

				if (leftRight > titleView.getLeft())
					params.addRule(RIGHT_OF, R.id.btn_left);
			}
		};
		titleView.getViewTreeObserver()
				.addOnGlobalLayoutListener(layoutListener);
		titleView.setLayoutParams(params);
		titleView.invalidate();
	}

	public void cleanTitle() {
		showLogo(false);
		titleView.setVisibility(INVISIBLE);
	}

	public TextView getCenterLeftBtn() {
		return centerLeftBtn;
	}

	public TextView getCenterRightBtn() {
		return centerRightBtn;
	}

	public BadgeView getRightBtn() {
		return rightBtn;
	}

	public String getTitle() {
		return titleView.getText().toString();
	}

	public void hideAllBtn() {
		hideLeftBtn(true);
		hideRightBtn(true);
	}

	public void hideLeftBtn(boolean isHide) {
		setVisibility(leftBtn, !isHide);
	}

	public void hideRightBtn(boolean isHide) {
		setVisibility(rightBtn, !isHide);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			// The cast needs an Integer tag, which every view given this listener in this class
			// receives.
			int id = (Integer) v.getTag();
			listener.onActionBarButtonClick(id);
		}
	}

	public void setActionBarClickListener(ActionBarClickListener listener) {
		this.listener = listener;
	}
	
	public void setBackgroundWhite() {
		rootView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		if (titleView != null) 
			titleView.setTextColor(mContext.getResources().getColor(R.color.text_black));
		if (leftBtn != null) 
			leftBtn.setTextColor(mContext.getResources().getColor(R.color.text_gray));
		if (rightBtn != null) 
			rightBtn.setTextColor(mContext.getResources().getColor(R.color.text_gray));
		invalidate();
	}

	public void setCenterBtnSize(float size) {
		centerRightBtn.setTextSize(size);
		centerLeftBtn.setTextSize(size);
	}

	public void setCenterLeftBtn(int resId) {
		centerLeftBtn.setText(resId);
		centerLeftBtn.setTag(resId);
		centerLeftBtn.setOnClickListener(this);
	}

	public void setCenterRightBtn(int resId) {
		centerRightBtn.setText(resId);
		centerRightBtn.setTag(resId);
		centerRightBtn.setOnClickListener(this);
	}

	public void setLeftImgBtn(int resId) {
		setLeftBtn(0, resId);
	}

	public void setLeftTextBtn(int resId) {
		setLeftBtn(resId, 0);
	}

	public void setRightBadge(String text) {
		rightBtn.setCount(text);
		// A non-empty count sets the first two text margins to margin_3times; null or empty resets
		// all four to zero.
		if (text != null && !TextUtils.isEmpty(text)) {
			int offset = getResources().getDimensionPixelSize(R.dimen.margin_3times);
			int offset2 = getResources().getDimensionPixelSize(R.dimen.margin_3times);
			rightBtn.setTextMargin(offset, offset2, 0, 0);
		} else {	// null or empty string
			rightBtn.setTextMargin(0,0,0,0);
		}
	}

	public void setRightBtnTextSize(float size) {
		rightBtn.setTextSize(size);
	}

	public void setRightImgBtn(int resId) {
		setRightBtn(0, resId);
	}

	public void setRightTextBtn(int resId) {
		setRightBtn(resId, 0);
	}

	public void setTitle(String text) {
		// Null or empty text shows the logo in place of the title, and the old title text stays
		// hidden.
		boolean isShowLogo = TextUtils.isEmpty(text);
		showLogo(isShowLogo);
		if (!isShowLogo) { // Set text if no logo
			titleView.setText(text);
			titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			// Each new title reruns updatePosition, because the text width decides whether it
			// overlaps the side buttons.
			updatePosition();
		}
	}

	public void showAllBtn() {
		hideLeftBtn(false);
		hideRightBtn(false);
	}
	
	public void showCenterBtn() {
		showCenterBtn(true);
		final ViewTreeObserver vto = centerBtnLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					int rightWidth = centerLeftBtn.getWidth();
					int leftWidth = centerRightBtn.getWidth();
					int gap = (int)SDMUtils.convertDipToPixel(mContext, 15);
					// The narrower button is widened to the wider one's width minus the gap from
					// convertDipToPixel(15), and is never shrunk. Example: left 200 px, right 100
					// px, gap 45 px gives right 155; with a gap of 150 the right stays at 100.
					if (rightWidth > leftWidth) {
						int newWidth = (rightWidth - gap) >= leftWidth ? (rightWidth - gap) : leftWidth;
						centerRightBtn.setWidth(newWidth);
					} else {
						int newWidth = (leftWidth - gap) < rightWidth ? rightWidth : (leftWidth - gap);
						centerLeftBtn.setWidth(newWidth);
					} 
					// The listener unregisters after one pass; isAlive guards against calling
					// remove on an observer that is no longer valid.
					if (vto.isAlive()) {
						vto.removeGlobalOnLayoutListener(this);
					}
				}
	        });
	}

	public void showCenterBtn(boolean isShow) {
		if (isShow) {
			// cleanTitle makes the title visible again through showLogo(false), so the line below
			// hides it once more.
			cleanTitle();
			centerBtnLayout.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.INVISIBLE);
		} else {
			centerBtnLayout.setVisibility(View.GONE);
			titleView.setVisibility(View.VISIBLE);
		}
	}

	public void showLogo(boolean isShow) {
		setVisibility(titleView, !isShow);
		setVisibility(logo, isShow);
	}
}
