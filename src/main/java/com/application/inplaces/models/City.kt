/*
 * Immutable city record with name, id, image string and optional productId.
 */
package com.application.inplaces.models

class City(val name: String, val id: Int, val image: String, val productId: String?)
