/*
 * Builds a scrollable card list in code. onCreate chooses the cards, addCard turns each view of a
 * card into a vertical box with its background colour and margin, and blockView turns each block
 * of a view into a TextView with its padding, font size and colour.
 */
package co.elsavia.core.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import co.elsavia.core.model.RVCard;
import co.elsavia.core.model.RVView;
import co.elsavia.core.model.RVVisit;
import co.elsavia.core.ui.UiManager;
import co.elsavia.core.ui.UiUtils;
import co.elsavia.core.ui.model.UiBlock;
import co.elsavia.core.ui.model.UiView;
import co.elsavia.core.ui.widget.BoxModelDimens;

/**
 * Lists the cards of a deck of the latest visit (extra "IntentExtraDeckID"), or
 * the cards delivered so far, each drawn from the views the Rover service gave it.
 */
public class CardListActivity extends Activity {

    public static final String EXTRA_DECK_ID = "IntentExtraDeckID";

    private LinearLayout mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        mList = new LinearLayout(this);
        mList.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView takes a single child, so every box goes into this one vertical layout.
        scrollView.addView(mList);
        setContentView(scrollView);

        String deckId = getIntent().getStringExtra(EXTRA_DECK_ID);
        RVVisit visit = RVVisit.getLatestVisit(this);
        // The visit's cards for the deck are used only when both the deck id extra and a latest
        // visit exist; otherwise the list shows the cards UiManager has collected.
        List<RVCard> cards = deckId != null && visit != null
                ? visit.getCardsForDeck(deckId) : UiManager.getInstance(this).getCards();
        for (RVCard card : cards) {
            addCard(card);
        }
    }

    private void addCard(RVCard card) {
        // A card whose view list is null adds nothing.
        if (card.getViews() == null) {
            return;
        }
        for (RVView rvView : card.getViews()) {
            UiView view = new UiView(rvView);
            LinearLayout box = new LinearLayout(this);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setBackgroundColor(view.getBackgroundColor());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // A margin is applied only when the view declares one; otherwise the box spans the
            // full width with no margin.
            if (rvView.getMargin() != null) {
                BoxModelDimens margin = view.getBoxModel(this);
                params.setMargins(margin.left, margin.top, margin.right, margin.bottom);
            }
            List<UiBlock> blocks = view.getBlocks();
            if (blocks != null) {
                for (UiBlock block : blocks) {
                    box.addView(blockView(block));
                }
            }
            mList.addView(box, params);
        }
    }

    private TextView blockView(UiBlock block) {
        TextView text = new TextView(this);
        text.setText(block.getRvBlock().getText());
        // Padding is set only when the block declares it, so the TextView's own padding stays
        // otherwise.
        if (block.getRvBlock().getPadding() != null) {
            BoxModelDimens padding = block.getPadding(this);
            text.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        }
        if (block.getRvBlock().getPFontSize() != null) {
            // Sizes are given in sp, so they scale with the user's text size setting.
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, block.getRvBlock().getPFontSize());
        }
        if (block.getRvBlock().getPColor() != null) {
            text.setTextColor(UiUtils.getARGBColor(block.getRvBlock().getPColor()));
        }
        return text;
    }
}
