/*
 * Maps a location type string to a hex colour string by comparing it against the type names in
 * Constants.
 */
package com.application.inplaces.services

object Color {
    fun getColorByLocationType(type: String?): String {
        // PLUS and PLUSES map to the same colour, and null or any unmatched type falls back to
        // "#FFFFFF".
        return if (type == Constants.HOTELS) "#0ABC70"
        else if (type == Constants.RESTAURANTS) "#0366FF"
        else if (type == Constants.SHOPS) "#FEED01"
        else if (type == Constants.BARS_CLUBS) "#FC1774"
        else if (type == Constants.ART) "#9104F3"
        else if (type == Constants.COFFEE) "#FF6E00"
        else if (type == Constants.PLUS || type == Constants.PLUSES) "#717372"
        else "#FFFFFF"
    }
}
