package com.application.inplaces.models

class Location(
    val id: Int, val phone: String?, val name: String, val type: String?, val address: String?,
    val lon: String?, val lat: String?, val metro: String?, val tram: String?, val bus: String?, val openHours: String?,
    val www: String?, val recommendation: String?, val shortDescription: String, val longDescription: String,
    val gallery: Array<Gallery>?, val photographers: String?, val images: Array<String>?, val district: String?
    )
