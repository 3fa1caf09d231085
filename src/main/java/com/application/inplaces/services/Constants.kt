/*
 * Holds shared string keys and the location type names that other code compares against.
 */
package com.application.inplaces.services

/**
 * Singleton class for storing constants
 */
object Constants {
    val ONBOARDING = "onboarding"
    val PAYMENT = "payment"
    val PAYMENT_VIEW = "payment view"
    /**
     * Type names are matched with ==, so Location.type values must equal these exactly, including
     * case and the ampersand.
     */
    val HOTELS = "Hotels"
    val RESTAURANTS = "Restaurants"
    val SHOPS = "Shops"
    val BARS_CLUBS = "Bars & Clubs"
    val ART = "Art"
    val COFFEE = "Coffee"
    val PLUS = "Plus"
    /**
     * This uses a typographic apostrophe, so a string with a plain apostrophe will not match it.
     */
    val PLUSES = "Don’t miss"
    val FAVOURITES = "Favourites"
    val MORE_STORIES = "Stories"
    val MAIN_STORY = "Main Story"
    val DISTRICTS = "Districts"
}
