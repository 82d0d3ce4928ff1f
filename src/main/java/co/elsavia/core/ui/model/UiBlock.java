/*
 * Turns one RVBlock's raw style data into view-ready styling objects: a Border, padding, and
 * TextStyle instances for h1, h2, paragraph, header, label and plu text. Every getter reads the
 * wrapped block afresh and builds new objects on each call, so nothing is cached and a block
 * swapped in through setRvBlock is seen by the next call. Four-entry lists are read in top, right,
 * bottom, left order and handed with the Context to BoxModelDimens. Colors go through
 * UiUtils.getARGBColor and line heights through UiUtils.convertDpToPx.
 */
package co.elsavia.core.ui.model;

import android.content.Context;

import co.elsavia.core.model.RVBlock;
import co.elsavia.core.ui.UiUtils;
import co.elsavia.core.ui.widget.Border;
import co.elsavia.core.ui.widget.BoxModelDimens;
import co.elsavia.core.ui.widget.TextStyle;

import java.util.ArrayList;
import java.util.List;

public class UiBlock {
    /**
     * Sole source for every style getter and never null-checked, so a null block makes any of them
     * throw a NullPointerException.
     */
    private RVBlock rvBlock;

    public UiBlock(RVBlock rvBlock) {
        this.rvBlock = rvBlock;
    }

    public Border getBorder(Context context) {
        // The list must hold at least four entries, indexed 0 top, 1 right, 2 bottom, 3 left.
        // Fewer entries throw IndexOutOfBoundsException, a null list throws NullPointerException,
        // and entries past index 3 are ignored.
        List<Integer> borderWidth = this.rvBlock.getBorderWidth();

        Integer top = borderWidth.get(0);
        Integer right = borderWidth.get(1);
        Integer bottom = borderWidth.get(2);
        Integer left = borderWidth.get(3);
        BoxModelDimens boxModelDimens = new BoxModelDimens(context, top, right, bottom, left);

        return new Border(boxModelDimens, UiUtils.getARGBColor(this.rvBlock.getBorderColor()));
    }

    public TextStyle getH1TextStyle(Context context) {
        TextStyle h1TextStyle = new TextStyle();

        h1TextStyle.type = "h1";
        h1TextStyle.font = this.rvBlock.getH1Font();
        h1TextStyle.size = this.rvBlock.getH1FontSize();
        // If the stored height is fractional, intValue() drops the fraction before conversion, so
        // 18.7 is passed as 18; a null line height throws here.
        h1TextStyle.lineHeight = UiUtils.convertDpToPx(context, this.rvBlock.getH1LineHeight().intValue());
        h1TextStyle.align = this.rvBlock.getH1TextAlign();
        h1TextStyle.color = UiUtils.getARGBColor(this.rvBlock.getH1Color());

        // Same four-entry minimum and top, right, bottom, left order as the border width list.
        List<Integer> h1Margin = this.rvBlock.getH1Margin();

        Integer top = h1Margin.get(0);
        Integer right = h1Margin.get(1);
        Integer bottom = h1Margin.get(2);
        Integer left = h1Margin.get(3);
        h1TextStyle.margin = new BoxModelDimens(context, top, right, bottom, left);

        return h1TextStyle;
    }

    public TextStyle getH2TextStyle(Context context) {
        TextStyle h2TextStyle = new TextStyle();

        h2TextStyle.type = "h2";
        h2TextStyle.font = this.rvBlock.getH2Font();
        h2TextStyle.size = this.rvBlock.getH2FontSize();
        h2TextStyle.lineHeight = UiUtils.convertDpToPx(context, this.rvBlock.getH2LineHeight().intValue());
        h2TextStyle.align = this.rvBlock.getH2TextAlign();
        h2TextStyle.color = UiUtils.getARGBColor(this.rvBlock.getH2Color());

        List<Integer> h2Margin = this.rvBlock.getH2Margin();

        Integer top = h2Margin.get(0);
        Integer right = h2Margin.get(1);
        Integer bottom = h2Margin.get(2);
        Integer left = h2Margin.get(3);
        h2TextStyle.margin = new BoxModelDimens(context, top, right, bottom, left);

        return h2TextStyle;
    }

    /**
     * Unlike the h1, h2, p, label and plu styles, the header style sets no margin, so its margin
     * field stays null and callers must allow for that.
     */
    public TextStyle getHeaderTextStyle(Context context) {
        TextStyle headerTextStyle = new TextStyle();

        // Header, label and plu styles all use type div and are told apart only by which RVBlock
        // values they read.
        headerTextStyle.type = "div";
        headerTextStyle.font = this.rvBlock.getHeaderFont();
        headerTextStyle.size = this.rvBlock.getHeaderFontSize();
        headerTextStyle.lineHeight = UiUtils.convertDpToPx(context, this.rvBlock.getHeaderLineHeight().intValue());
        headerTextStyle.align = this.rvBlock.getHeaderTextAlign();
        headerTextStyle.color = UiUtils.getARGBColor(this.rvBlock.getHeaderFontColor());

        return headerTextStyle;
    }

    public TextStyle getLabelTextStyle(Context context) {
        TextStyle labelTextStyle = new TextStyle();

        labelTextStyle.type = "div";
        labelTextStyle.font = this.rvBlock.getLabelFont();
        labelTextStyle.size = this.rvBlock.getLabelFontSize();
        labelTextStyle.lineHeight = UiUtils.convertDpToPx(context, this.rvBlock.getLabelLineHeight().intValue());
        labelTextStyle.align = this.rvBlock.getLabelTextAlign();
        labelTextStyle.color = UiUtils.getARGBColor(this.rvBlock.getLabelFontColor());

        List<Integer> labelMargin = this.rvBlock.getLabelMargin();

        Integer top = labelMargin.get(0);
        Integer right = labelMargin.get(1);
        Integer bottom = labelMargin.get(2);
        Integer left = labelMargin.get(3);
        labelTextStyle.margin = new BoxModelDimens(context, top, right, bottom, left);

        return labelTextStyle;
    }

    public TextStyle getPTextStyle(Context context) {
        TextStyle paragraphTextStyle = new TextStyle();

        paragraphTextStyle.type = "p";
        paragraphTextStyle.font = this.rvBlock.getPFont();
        paragraphTextStyle.size = this.rvBlock.getPFontSize();
        paragraphTextStyle.lineHeight = UiUtils.convertDpToPx(context, this.rvBlock.getPLineHeight().intValue());
        paragraphTextStyle.align = this.rvBlock.getPTextAlign();
        paragraphTextStyle.color = UiUtils.getARGBColor(this.rvBlock.getPColor());

        List<Integer> paragraphMargin = this.rvBlock.getPMargin();

        Integer top = paragraphMargin.get(0);
        Integer right = paragraphMargin.get(1);
        Integer bottom = paragraphMargin.get(2);
        Integer left = paragraphMargin.get(3);
        paragraphTextStyle.margin = new BoxModelDimens(context, top, right, bottom, left);

        return paragraphTextStyle;
    }

    /**
     * Padding comes back as bare dimensions rather than inside a TextStyle or Border; the same
     * four-entry top, right, bottom, left rule applies.
     */
    public BoxModelDimens getPadding(Context context) {
        List<Integer> padding = this.rvBlock.getPadding();

        Integer top = padding.get(0);
        Integer right = padding.get(1);
        Integer bottom = padding.get(2);
        Integer left = padding.get(3);
        return new BoxModelDimens(context, top, right, bottom, left);
    }

    public TextStyle getPluTextStyle(Context context) {
        TextStyle pluTextStyle = new TextStyle();

        pluTextStyle.type = "div";
        pluTextStyle.font = this.rvBlock.getPluFont();
        pluTextStyle.size = this.rvBlock.getPluFontSize();
        pluTextStyle.lineHeight = UiUtils.convertDpToPx(context, this.rvBlock.getPluLineHeight().intValue());
        pluTextStyle.align = this.rvBlock.getPluTextAlign();
        pluTextStyle.color = UiUtils.getARGBColor(this.rvBlock.getPluFontColor());

        List<Integer> pluMargin = this.rvBlock.getPluMargin();

        Integer top = pluMargin.get(0);
        Integer right = pluMargin.get(1);
        Integer bottom = pluMargin.get(2);
        Integer left = pluMargin.get(3);
        pluTextStyle.margin = new BoxModelDimens(context, top, right, bottom, left);

        return pluTextStyle;
    }

    public RVBlock getRvBlock() {
        return this.rvBlock;
    }

    /**
     * Builds a new list in the fixed order h1, h2, p, so callers can rely on indexes 0, 1 and 2;
     * header, label and plu styles are not included.
     */
    public List<TextStyle> getTextBlockStyles(Context context) {
        List<TextStyle> textStyles = new ArrayList<>();

        // H1 values
        textStyles.add(getH1TextStyle(context));

        // H2 values
        textStyles.add(getH2TextStyle(context));

        // P values
        textStyles.add(getPTextStyle(context));

        return textStyles;
    }

    /**
     * Replaces the backing block. Because no getter caches, later calls reflect the new block at
     * once, while objects already returned keep the old values.
     */
    public void setRvBlock(RVBlock rvBlock) {
        this.rvBlock = rvBlock;
    }
}
