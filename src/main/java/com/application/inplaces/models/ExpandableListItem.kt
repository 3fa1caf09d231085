/*
 * Tree node with a required name; children, id, coordinates, recommendation and type all default
 * to null.
 */
package com.application.inplaces.models

class ExpandableListItem(
    val name: String,
    val children: List<ExpandableListItem>? = null,
    val id: Int? = null,
    val lat: String? = null,
    val lon: String? = null,
    val recommendation: String? = null,
    val type: String? = null
)
