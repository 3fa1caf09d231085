package com.application.inplaces.services.ownElements

import android.text.SpannableString
import android.text.TextPaint
import android.text.style.URLSpan
import android.widget.TextView

/**
 * A link drawn without underline.
 */
class URLSpanNoUnderline(url: String) : URLSpan(url) {
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
    }

    companion object {
        /**
         * Replaces the URL spans in the text view (those Linkify added) with ones without underline.
         */
        fun stripUnderlines(textView: TextView) {
            val text = SpannableString(textView.text)
            for (span in text.getSpans(0, text.length, URLSpan::class.java)) {
                val start = text.getSpanStart(span)
                val end = text.getSpanEnd(span)
                text.removeSpan(span)
                text.setSpan(URLSpanNoUnderline(span.url), start, end, 0)
            }
            textView.text = text
        }
    }
}
