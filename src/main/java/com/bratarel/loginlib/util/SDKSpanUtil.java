/*
 * Recolors a range of a TextView's current text by rewrapping it in a SpannableString.
 */
package com.bratarel.loginlib.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class SDKSpanUtil {
    /**
     * 给 [start, end) 的文字着色
     */
    public static void setTextSpan(TextView textView, int start, int end) {
        SpannableString s = new SpannableString(textView.getText());
        // Example: for the text "agree to terms", start 9 and end 14 color "terms".
        // EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is typed at either edge. The
        // color matches the selected-tab color in BottomBarView.
        s.setSpan(new ForegroundColorSpan(0xFFFF7F00), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(s);
    }
}
