package com.application.inplaces.services.ownElements

import android.content.Context
import android.widget.ExpandableListView

/**
 * An ExpandableListView nested in another list: it measures itself tall enough to show all its rows.
 */
class SecondLevelExpandableListView(context: Context) : ExpandableListView(context) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
    }
}
