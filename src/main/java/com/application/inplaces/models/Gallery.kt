/*
 * Holds an integer id and one string, big; both are immutable.
 */
package com.application.inplaces.models

class Gallery(val id: Int, val big: String)
