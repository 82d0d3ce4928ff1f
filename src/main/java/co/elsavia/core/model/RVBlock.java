/*
 * A data holder that Gson fills by field name from the JSON keys in the annotations; it is read
 * only through getters. A field stays null when its key is absent, so sizes and line heights are
 * boxed Float and Integer rather than primitives.
 */
package co.elsavia.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A block of a card's view: its text, and how its box and its kinds of text
 * (headings, paragraph, header, label, PLU) look. Margins, padding and border
 * widths are [top, right, bottom, left] in dp; colours are "#AARRGGBB".
 */
public class RVBlock {

  @SerializedName("text") private String mText;
  /**
   * Per-side border widths; null when the JSON omits them, with no default of zeros.
   */
  @SerializedName("borderWidth") private List<Integer> mBorderWidth;
  @SerializedName("borderColor") private String mBorderColor;
  @SerializedName("padding") private List<Integer> mPadding;

  /**
   * Each kind of text repeats font, size, line height, alignment, colour and margin under its own
   * key prefix; h1, h2 and p name the colour Color, while header, label and plu name it FontColor.
   */
  @SerializedName("h1Font") private String mH1Font;
  @SerializedName("h1FontSize") private Float mH1FontSize;
  @SerializedName("h1LineHeight") private Integer mH1LineHeight;
  @SerializedName("h1TextAlign") private String mH1TextAlign;
  @SerializedName("h1Color") private String mH1Color;
  @SerializedName("h1Margin") private List<Integer> mH1Margin;

  /**
   * Second heading, key for key like the first.
   */
  @SerializedName("h2Font") private String mH2Font;
  @SerializedName("h2FontSize") private Float mH2FontSize;
  @SerializedName("h2LineHeight") private Integer mH2LineHeight;
  @SerializedName("h2TextAlign") private String mH2TextAlign;
  @SerializedName("h2Color") private String mH2Color;
  @SerializedName("h2Margin") private List<Integer> mH2Margin;

  /**
   * Paragraph text; its keys start with a bare p.
   */
  @SerializedName("pFont") private String mPFont;
  @SerializedName("pFontSize") private Float mPFontSize;
  @SerializedName("pLineHeight") private Integer mPLineHeight;
  @SerializedName("pTextAlign") private String mPTextAlign;
  @SerializedName("pColor") private String mPColor;
  @SerializedName("pMargin") private List<Integer> mPMargin;

  /**
   * The header kind has no margin key.
   */
  @SerializedName("headerFont") private String mHeaderFont;
  @SerializedName("headerFontSize") private Float mHeaderFontSize;
  @SerializedName("headerLineHeight") private Integer mHeaderLineHeight;
  @SerializedName("headerTextAlign") private String mHeaderTextAlign;
  @SerializedName("headerFontColor") private String mHeaderFontColor;

  /**
   * Label text, with a FontColor key like the header but a margin of its own.
   */
  @SerializedName("labelFont") private String mLabelFont;
  @SerializedName("labelFontSize") private Float mLabelFontSize;
  @SerializedName("labelLineHeight") private Integer mLabelLineHeight;
  @SerializedName("labelTextAlign") private String mLabelTextAlign;
  @SerializedName("labelFontColor") private String mLabelFontColor;
  @SerializedName("labelMargin") private List<Integer> mLabelMargin;

  /**
   * PLU text, keyed the same way as the label.
   */
  @SerializedName("pluFont") private String mPluFont;
  @SerializedName("pluFontSize") private Float mPluFontSize;
  @SerializedName("pluLineHeight") private Integer mPluLineHeight;
  @SerializedName("pluTextAlign") private String mPluTextAlign;
  @SerializedName("pluFontColor") private String mPluFontColor;
  @SerializedName("pluMargin") private List<Integer> mPluMargin;

  /**
   * Getters return the stored objects themselves; a list a caller changes is changed in the block.
   */
  public String getText() { return mText; }
  public List<Integer> getBorderWidth() { return mBorderWidth; }
  public String getBorderColor() { return mBorderColor; }
  public List<Integer> getPadding() { return mPadding; }

  public String getH1Font() { return mH1Font; }
  /**
   * A null size or line height means the JSON gave none, so callers must check before unboxing.
   */
  public Float getH1FontSize() { return mH1FontSize; }
  public Integer getH1LineHeight() { return mH1LineHeight; }
  public String getH1TextAlign() { return mH1TextAlign; }
  public String getH1Color() { return mH1Color; }
  public List<Integer> getH1Margin() { return mH1Margin; }

  public String getH2Font() { return mH2Font; }
  public Float getH2FontSize() { return mH2FontSize; }
  public Integer getH2LineHeight() { return mH2LineHeight; }
  public String getH2TextAlign() { return mH2TextAlign; }
  public String getH2Color() { return mH2Color; }
  public List<Integer> getH2Margin() { return mH2Margin; }

  public String getPFont() { return mPFont; }
  public Float getPFontSize() { return mPFontSize; }
  public Integer getPLineHeight() { return mPLineHeight; }
  public String getPTextAlign() { return mPTextAlign; }
  public String getPColor() { return mPColor; }
  public List<Integer> getPMargin() { return mPMargin; }

  public String getHeaderFont() { return mHeaderFont; }
  public Float getHeaderFontSize() { return mHeaderFontSize; }
  public Integer getHeaderLineHeight() { return mHeaderLineHeight; }
  public String getHeaderTextAlign() { return mHeaderTextAlign; }
  public String getHeaderFontColor() { return mHeaderFontColor; }

  public String getLabelFont() { return mLabelFont; }
  public Float getLabelFontSize() { return mLabelFontSize; }
  public Integer getLabelLineHeight() { return mLabelLineHeight; }
  public String getLabelTextAlign() { return mLabelTextAlign; }
  public String getLabelFontColor() { return mLabelFontColor; }
  public List<Integer> getLabelMargin() { return mLabelMargin; }

  public String getPluFont() { return mPluFont; }
  public Float getPluFontSize() { return mPluFontSize; }
  public Integer getPluLineHeight() { return mPluLineHeight; }
  public String getPluTextAlign() { return mPluTextAlign; }
  public String getPluFontColor() { return mPluFontColor; }
  public List<Integer> getPluMargin() { return mPluMargin; }
}
