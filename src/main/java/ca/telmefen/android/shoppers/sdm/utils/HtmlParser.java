/*
 * Turns text with a few HTML-like tags into a SpannableString. getSpannableString first rewrites
 * line-break and paragraph tags through replaceNorms. It then removes the first pair of each tag
 * kind, in the order b, strong, em and i, styling the text that was inside the pair. The work
 * passes through static fields: getSpannnableToSpan stores the text with its spans in newSpan and
 * the inner range in start and end, and the caller reads them to set each span. All three are
 * reset at the end of a parse, and the upperCase and boldSize flags are cleared after every parse.
 * The typeface helpers add spans directly to given ranges without any tag parsing.
 */
package ca.telmefen.android.shoppers.sdm.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.lanneto.joomo.utils.LogUtility;

public class HtmlParser {
    /**
     * Defaults read by the parse entry points. getSpannableString sets both back to false, so a
     * flag set here affects only the next parse.
     */
    public static boolean upperCase = false;
    public static boolean boldSize = false;
    /**
     * Range of the text inside the tag pair removed most recently, in the coordinates of the
     * current working string.
     */
    private static int start = 0;
    private static int end = 0;
    /**
     * Holds the text and its spans while tags are stripped. It stays null until the first tag pair
     * is removed and is set back to null before getSpannableString returns.
     */
    private static SpannableString newSpan;
    private static Context mContext;
    private static enum TEXT_SIZE {
        SMALL, MEDIUM, LARGE, XLARGE
    }

    public TEXT_SIZE mTextSize;

    /**
     * Upper-cases the text, keeping its spans at the same offsets.
     */
    private static SpannableString csToUpperCase(@NonNull SpannableString span) {
        // Each span is placed again at its old start and end with flags 0.
        Object[] spans = span.getSpans(0, span.length(), Object.class);
        SpannableString span2 = new SpannableString(span.toString().toUpperCase());
        for (Object span3 : spans) {
            span2.setSpan(span3, span.getSpanStart(span3), span.getSpanEnd(span3), 0);
        }
        return span2;
    }

    /**
     * startPadding and endPadding are accepted but not read here. Each loop repeats until
     * hasTagPair finds no opening tag followed by a closing tag of that kind.
     */
    private static SpannableString getSpannableString(Typeface typeface, CharSequence cs, int startPadding, int endPadding, boolean csUpperCase, boolean boldSize) {
        String stringWithHTMLtag = cs.toString();
        stringWithHTMLtag = replaceNorms(stringWithHTMLtag);

        // For "Save <b>5</b> now" the text becomes "Save 5 now" and start and end are 5 and 6, so
        // "5" gets the typeface span and, unless boldSize is set, a 1.5 size span.
        while (hasTagPair(stringWithHTMLtag, "<b>", "</b>")) {
            stringWithHTMLtag = getSpannnableToSpan(newSpan, stringWithHTMLtag, "<b>", "</b>");
            newSpan.setSpan(new TypefaceMetricSpan(typeface), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (!boldSize) {
                newSpan.setSpan(new RelativeSizeSpan(1.5f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // Content of strong tags gets the typeface span only, whatever boldSize is.
        while (hasTagPair(stringWithHTMLtag, "<strong>", "</strong>")) {
            stringWithHTMLtag = getSpannnableToSpan(newSpan, stringWithHTMLtag, "<strong>", "</strong>");
            newSpan.setSpan(new TypefaceMetricSpan(typeface), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Both em and i content get an italic StyleSpan.
        while (hasTagPair(stringWithHTMLtag, "<em>", "</em>")) {
            stringWithHTMLtag = getSpannnableToSpan(newSpan, stringWithHTMLtag, "<em>", "</em>");
            newSpan.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        while (hasTagPair(stringWithHTMLtag, "<i>", "</i>")) {
            stringWithHTMLtag = getSpannnableToSpan(newSpan, stringWithHTMLtag, "<i>", "</i>");
            newSpan.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Upper-casing runs after every span is in place, so csToUpperCase copies the spans at
        // their final offsets.
        if (newSpan != null && csUpperCase) {
            newSpan = csToUpperCase(newSpan);
        }

        // The flags are cleared here so they do not carry over to the next parse.
        upperCase = false;
        HtmlParser.boldSize = false;

        SpannableString returnedSpan = null;
        if (newSpan != null) {
            returnedSpan =  newSpan;
            newSpan = null;
            start = 0;
            end = 0;
        }
        else {
            if (csUpperCase) {
                stringWithHTMLtag = stringWithHTMLtag.toUpperCase();
            }
            returnedSpan =  new SpannableString(stringWithHTMLtag);
        }

        return returnedSpan;
    }

    /**
     * True only when the opening tag exists and the first closing tag begins at or after the end
     * of the first opening tag. For "</b>x<b>" the closing tag is at 0, which is less than 0+3, so
     * the result is false.
     */
    private static boolean hasTagPair(String text, String startTag, String endTag) {
        int startIndex = text.indexOf(startTag);
        return startIndex >= 0 && text.indexOf(endTag) >= startIndex + startTag.length();
    }

    /**
     * The tags are removed from the working text and its new value is returned. On the first
     * removal newSpan is null, so a fresh SpannableString is built from the string. On later
     * removals a SpannableStringBuilder edits the existing newSpan, so spans set earlier move
     * along with the deleted tag text.
     */
    private static String getSpannnableToSpan(SpannableString newSpan, String stringWithHTMLtag, String startTag, String endTag) {
        String mainString = stringWithHTMLtag.substring(stringWithHTMLtag.indexOf(startTag) + startTag.length(), stringWithHTMLtag.indexOf(endTag));
        LogUtility.i("TAG", "Start and end tags: " + start + ".." + end);
        if (newSpan == null) {
            // The opening tag is removed at this index, so the inner text starts here afterwards.
            start = stringWithHTMLtag.indexOf(startTag + mainString);
            end = start + mainString.length();
            // replaceFirst takes a regex. These tags contain no regex metacharacters, so they
            // match literally.
            String replaceTag = stringWithHTMLtag.replaceFirst(startTag, "");
            String replaceTagEnd = replaceTag.replaceFirst(endTag, "");
            SpannableString spanItem = new SpannableString(replaceTagEnd);
            stringWithHTMLtag = replaceTagEnd;
            HtmlParser.newSpan = spanItem;
        }
        else {
            SpannableStringBuilder spannableString = new SpannableStringBuilder(newSpan);

            String newString = newSpan.toString();
            int searchStart = newString.indexOf(startTag);
            int searchStartLength = searchStart + startTag.length();
            // The opening tag is removed first and the closing tag is searched in the shortened
            // text, because removing the opening tag shifts the later indices. replace returns the
            // same builder.
            CharSequence start1 = spannableString.replace(searchStart, searchStartLength, "");
            String newString2 = start1.toString();
            int searchEnd = newString2.indexOf(endTag);
            int searchEndLength = searchEnd + endTag.length();
            spannableString.replace(searchEnd, searchEndLength, "");

            HtmlParser.newSpan = new SpannableString(spannableString);
            stringWithHTMLtag = spannableString.toString();
            // The range is found again by searching for the inner text in the edited string.
            start = stringWithHTMLtag.indexOf(mainString);
            end = start + mainString.length();
        }

        return stringWithHTMLtag;
    }

    /**
     * Follows the same steps as the four-argument overload. When lineBreak is true, the opening
     * tag is replaced by a newline instead of being removed.
     */
    private static String getSpannnableToSpan(SpannableString newSpan, String stringWithHTMLtag, String startTag, String endTag, boolean lineBreak) {
        String mainString = stringWithHTMLtag.substring(stringWithHTMLtag.indexOf(startTag) + startTag.length(), stringWithHTMLtag.indexOf(endTag));
        if (newSpan == null) {
            String replacement = "";
            if (lineBreak) {
                replacement = "\n";
            }
            start = stringWithHTMLtag.indexOf(startTag + mainString);
            end = start + mainString.length();
            String replaceTag = stringWithHTMLtag.replaceFirst(startTag, replacement);
            String replaceTagEnd = replaceTag.replaceFirst(endTag, "");
            SpannableString spanItem = new SpannableString(replaceTagEnd);
            stringWithHTMLtag = replaceTagEnd;
            HtmlParser.newSpan = spanItem;
        }
        else {
            SpannableStringBuilder spannableString = new SpannableStringBuilder(newSpan);
            String replacement = "";
            if (lineBreak) {
                replacement = "\n";
            }
            String newString = newSpan.toString();
            int searchStart = newString.indexOf(startTag);
            int searchStartLength = searchStart + startTag.length();
            CharSequence start1 = spannableString.replace(searchStart, searchStartLength, replacement);
            String newString2 = start1.toString();
            int searchEnd = newString2.indexOf(endTag);
            int searchEndLength = searchEnd + endTag.length();
            spannableString.replace(searchEnd, searchEndLength, "");

            HtmlParser.newSpan = new SpannableString(spannableString);
            stringWithHTMLtag = spannableString.toString();
            start = stringWithHTMLtag.indexOf(mainString);
            end = start + mainString.length();
        }

        return stringWithHTMLtag;
    }

    /**
     * Uses the current static flags for upper-casing and bold sizing.
     */
    public static SpannableString parseStringTags(Typeface typeface, CharSequence cs, int startPadding, int endPadding) {
        return getSpannableString(typeface, cs, startPadding, endPadding, upperCase, boldSize);
    }
    /**
     * Always upper-cases, whatever upperCase is set to.
     */
    public static SpannableString parseStringTagsUpperCase(Typeface typeface, CharSequence cs, int startPadding, int endPadding) {
        return getSpannableString(typeface, cs, startPadding, endPadding, true, boldSize);
    }
    /**
     * With boldSize set, b content gets the typeface span but not the 1.5 size span. Padding is
     * passed as 0.
     */
    public static SpannableString parseStringTagsWithBoldSize(Typeface typeface, CharSequence cs) {
        return getSpannableString(typeface, cs, 0, 0, upperCase, true);
    }
    public static SpannableString parseStringTagsWithBoldSize(Typeface typeface, CharSequence cs, int startPadding, int endPadding) {
        return getSpannableString(typeface, cs, startPadding, endPadding, upperCase, true);
    }
    /**
     * Turns "<br/>", "<br /> " (with the trailing space) and "<br>" into newlines. It drops p tags
     * and removes \r. The non-greedy pattern strips attributes from ul tags, so "<ul class=x>"
     * becomes "<ul>".
     */
    private static String replaceNorms(String message) {
        message = message.replace("<br/>", "\n");
        message = message.replace("<br /> ", "\n");
        message = message.replace("<br>", "\n");
        message = message.replace("<p>", "");
        message = message.replace("</p>", "");
        message = message.replaceAll("<ul(.*?)>", "<ul>");
        message = message.replace("\r", "");
        return message;
    }

    public static void setUp(Context context) {
        mContext = context;
    }

    /**
     * The typeface span covers the whole text.
     */
    public static SpannableString typeface(Typeface typeface, CharSequence cs) {
        SpannableString newSpan = new SpannableString(cs);
        newSpan.setSpan(new TypefaceMetricSpan(typeface), 0, newSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return newSpan;
    }
    /**
     * start and end index into cs and must lie within its length.
     */
    public static SpannableString typefaceWithColor(Typeface typeface, int start, int end, CharSequence cs, int color) {
        SpannableString newSpan = new SpannableString(cs);
        newSpan.setSpan(new TypefaceMetricSpan(typeface), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        newSpan.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return newSpan;
    }
    public static SpannableString typefaceWithSizeColor(Typeface typeface, int start, int end, CharSequence cs, int color) {
        // The text is upper-cased before the spans are set, so start and end refer to the
        // upper-cased text. The range gets the typeface, a 1.3 size and the color.
        SpannableString newSpan = new SpannableString(cs.toString().toUpperCase());
        newSpan.setSpan(new TypefaceMetricSpan(typeface), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        newSpan.setSpan(new RelativeSizeSpan(1.3f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        newSpan.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return newSpan;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
