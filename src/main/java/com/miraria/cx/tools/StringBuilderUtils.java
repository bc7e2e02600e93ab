package com.miraria.cx.tools;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

/**
 * Utility class for string manipulations
 */
public class StringBuilderUtils {
    public static final String DEFAULT_SEPARATOR = " ";

    public static final String DEFAULT_BREAKING_SEPARATOR = ", ";

    /**
     * Aggregates the contents of a string list into one CharSequence separated by {@link #DEFAULT_SEPARATOR}
     * or {@link #DEFAULT_BREAKING_SEPARATOR}.
     *
     * @param components
     * @return
     */
    public static CharSequence getAggregateText(List<CharSequence> components) {
        // A null or empty list gives null, not an empty sequence.
        if (components == null || components.isEmpty()) {
            return null;
        }

        SpannableStringBuilder res = new SpannableStringBuilder();

        for (CharSequence item : components) {
            appendWithSeparator(res, item);
        }

        return res;
    }

    /**
     * Closure that add {@link #DEFAULT_SEPARATOR} separator.
     *
     * @param src
     * @param toAppend
     * @return the same payload SpannableStringBuilder src object with the toAppend content in it (the toAppend object is not modified).
     */
    public static SpannableStringBuilder appendWithSeparator(SpannableStringBuilder src, CharSequence... toAppend) {

        // A null src is replaced by a new builder, so callers must use the return value.
        if (src == null) {
            src = new SpannableStringBuilder();
        }

        for (CharSequence item : toAppend) {
            // Null and empty items are skipped and add no separator.
            if (item == null || item.toString().length() == 0) {
                continue;
            }

            if (src.length() > 0) {
                // ", " follows a letter or digit and " " follows anything else, e.g. "a" + "b"
                // gives "a, b" but "a." + "b" gives "a. b".
                if (needsBreakingSeparator(src)) {
                    src.append(DEFAULT_BREAKING_SEPARATOR);
                } else {
                    src.append(DEFAULT_SEPARATOR);
                }
            }

            src.append(item);
        }

        return src;
    }

    // Separated to reduce complexity of appendWithSeparator
    private static boolean needsBreakingSeparator(CharSequence src) {
        return !TextUtils.isEmpty(src)
                && Character.isLetterOrDigit(src.charAt(src.length() - 1));
    }

    /**
     * Closure that appends strings, using a breaking separator only before the first appended element
     * @param src
     * @param toAppend
     * @return
     */
    public static SpannableStringBuilder append(SpannableStringBuilder src, CharSequence... toAppend) {

        if (src == null) {
            src = new SpannableStringBuilder();
        }
        boolean first = true;
        for (CharSequence item : toAppend) {
            if (item == null || item.toString().length() == 0) {
                continue;
            }

            // Only the first non-empty item can get ", "; later ones always get " ". E.g. src
            // "Name" with "A", "B" gives "Name, A B".
            if (src.length() > 0) {
                // Added breaking separator for first time only, afterward use regular separator (Coma plus space as breaking)
                if (first && needsBreakingSeparator(src)) {
                    src.append(DEFAULT_BREAKING_SEPARATOR);
                } else {
                    src.append(DEFAULT_SEPARATOR);
                }
            }

            src.append(item);
            first = false;
        }

        return src;
    }

    /**
     * Copies the template's spans onto the first occurrence of its text inside text. With no match
     * or an unstyled template, the text is returned without spans.
     */
    public static Spannable createSpannableFromTextWithTemplate(String text, CharSequence template) {
        SpannableString resultContainer = new SpannableString(text);
        if (template instanceof Spanned) {
            int spanStartIndex = text.indexOf(template.toString());
            if (spanStartIndex >= 0) {
                copySpans(resultContainer, (Spanned) template, spanStartIndex);
            }
        }
        return resultContainer;
    }

    private static void copySpans(Spannable toSpan, Spanned spanned, int startIndex) {
        if (startIndex < 0 || startIndex >= toSpan.length()) {
            LogUtils.log(StringBuilderUtils.class, Log.ERROR, "startIndex parameter (" + startIndex +
                            ") is out of toSpan length " + toSpan.length());
            return;
        }
        Object[] spansNispannable = spanned.getSpans(0, spanned.length(),
                Object.class);// Object.class To get them all
        if (spansNispannable != null && spansNispannable.length > 0) {
            for (Object span : spansNispannable) {
                int start = spanned.getSpanStart(span);
                int end = spanned.getSpanEnd(span);
                // Span offsets shift by startIndex, e.g. a span at 0..3 with the template found at
                // 5 lands at 5..8. Empty spans are skipped.
                if (start < end) {
                    toSpan.setSpan(span, start + startIndex, end + startIndex, spanned.getSpanFlags(span));
                }
            }
        }
    }

    private static final char[] HEX_ALPHABET = "0123456789abcdef".toCharArray();

    /**
     * Converts a byte array into it's hex string representation.
     */
    public static String bytesToHexString(byte[] bytes) {
        // Null gives null, and an empty array gives "".
        if (bytes == null) {
            return null;
        }
        final StringBuilder builder = new StringBuilder(2 * bytes.length);

        for (final byte b : bytes) {
            // A byte widens to int with its sign before >>>, so & 0xF keeps the high nibble in
            // 0..15; e.g. byte -1 gives "ff".
            builder.append(HEX_ALPHABET[(b >>> 4) & 0xF]);
            builder.append(HEX_ALPHABET[b & 0xF]);
        }

        return builder.toString();
    }
}
