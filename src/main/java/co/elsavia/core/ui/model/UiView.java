/*
 * Wraps an RVView and hands out its values in the forms the UI layer uses: an ARGB color int, a
 * radius passed through UiUtils.convertDpToPx, margins as BoxModelDimens, and each child RVBlock
 * wrapped as a UiBlock. Nothing is cached; each call reads the public view field again.
 */
package co.elsavia.core.ui.model;

import android.content.Context;

import co.elsavia.core.model.RVBlock;
import co.elsavia.core.model.RVView;
import co.elsavia.core.ui.UiUtils;
import co.elsavia.core.ui.widget.BoxModelDimens;

import java.util.ArrayList;
import java.util.List;

public class UiView {
    public RVView view;

    public UiView(RVView view) {
        this.view = view;
    }

    public int getBackgroundColor() {
        return UiUtils.getARGBColor(this.view.getBackgroundColor());
    }

    public List<UiBlock> getBlocks() {
        List<RVBlock> rvBlocks = this.view.getBlocks();

        // A null block list passes through as null rather than an empty list, so callers must
        // check for null.
        if (rvBlocks == null) {
            return null;
        }

        List<UiBlock> blocks = new ArrayList<>();
        // New UiBlock wrappers are built on every call, in the view's block order, and they share
        // the underlying RVBlock objects.
        for (RVBlock rvBlock : rvBlocks) {
            blocks.add(new UiBlock(rvBlock));
        }
        return blocks;
    }

    public int getBorderRadius(Context context) {
        return UiUtils.convertDpToPx(context, this.view.getBorderRadius());
    }

    /**
     * Margin entries are cast to Integer, so the list must hold at least four Integer values in
     * top, right, bottom, left order; any other element type throws ClassCastException.
     */
    public BoxModelDimens getBoxModel(Context context) {
        return new BoxModelDimens(
                context,
                (Integer) this.view.getMargin().get(0),
                (Integer) this.view.getMargin().get(1),
                (Integer) this.view.getMargin().get(2),
                (Integer) this.view.getMargin().get(3)
        );
    }
}
