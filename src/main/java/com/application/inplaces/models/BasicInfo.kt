/*
 * Holds two immutable strings, a name text and a description text.
 */
package com.application.inplaces.models

class BasicInfo(val textName: String, val textDescription: String)
