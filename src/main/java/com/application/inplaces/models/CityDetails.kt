/*
 * Collects a city's texts, images, districts and location lists; locations, stories and mainStory
 * can be reassigned after construction.
 */
package com.application.inplaces.models

class CityDetails (
    val name: String,
    var locations: ArrayList<Location>,
    val id: Int,
    var stories: ArrayList<Location>,
    val shortDescription: String,
    val longDescription: String,
    val images: Array<String>,
    var mainStory: Location,
    val districts: ArrayList<String>
)
