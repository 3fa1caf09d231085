/*
 * Pairs a photographer name with the location names PhotographersAdapter lists under it.
 */
package com.application.inplaces.models

class Photographer(val name: String, val locationNames: List<String>)
