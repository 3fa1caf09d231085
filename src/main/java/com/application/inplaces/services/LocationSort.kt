/*
 * Reorders lists of locations in two ways. One moves the first usable location of each known type
 * to the front. The other groups locations by type in a fixed order and sorts each group by name.
 * The input list is not modified.
 */
package com.application.inplaces.services

import com.application.inplaces.models.Location

class LocationSort {
    companion object {
        /**
         * Example: given [A Hotels, B Hotels, C Art], A and C are taken out, leaving [B]. The
         * result is then [C, A, B] or [A, C, B], depending on the map's iteration order.
         */
        fun setFirstElementsFromEachTypeOnTheBeginning(locations: ArrayList<Location>): ArrayList<Location> {
            // Working on a copy leaves the caller's list untouched.
            var allLocations = locations.toCollection(arrayListOf())
            var firstElementsFromEachType = hashMapOf<String?, Location>()
            val locationTypes = getUniqueLocationTypes()
            var i = 0;
            while (i < allLocations.size) {
                var location = allLocations[i]
                var j = 0;
                while (j < locationTypes.size) {
                    var type = locationTypes[j]
                    // containsKey limits each type to its first qualifying location.
                    if (location.type == type && !firstElementsFromEachType.containsKey(type)) {
                        // Entries with empty lat or lon are skipped, so a later location of the
                        // same type can be picked instead.
                        if (location.lat != "" && location.lon != "") {
                            firstElementsFromEachType[type] = location
                            allLocations.removeAt(i)
                            // removeAt shifts the next element into index i, so stepping back
                            // keeps the outer loop from skipping it.
                            i--
                        }
                    }
                    j++
                }
                i++
            }

            // HashMap iteration order is unspecified, so the order of the front elements is not
            // defined, and each insert at index 0 reverses the order in which they are visited.
            for (location in firstElementsFromEachType.values) {
                allLocations.add(0, location)
            }
            return allLocations
        }

        /**
         * Builds groups in a fixed order, with null types at the end. Any type outside these
         * seven, such as PLUSES, is dropped from the result.
         */
        fun sortLocationsByTypes(locations: ArrayList<Location>): ArrayList<Location> {
            val hotels = locations.filter{ it.type == Constants.HOTELS }.sortedWith(Comparator{ a, b -> compareValues(a.name, b.name)})
            val restaurants = locations.filter{ it.type == Constants.RESTAURANTS }.sortedWith(Comparator{ a, b -> compareValues(a.name, b.name)})
            val coffee = locations.filter{ it.type == Constants.COFFEE }.sortedWith(Comparator{ a, b -> compareValues(a.name, b.name)})
            val clubs = locations.filter{ it.type == Constants.BARS_CLUBS }.sortedWith(Comparator{ a, b -> compareValues(a.name, b.name)})
            val shops = locations.filter{ it.type == Constants.SHOPS }.sortedWith(Comparator{ a, b -> compareValues(a.name, b.name)})
            val art = locations.filter{ it.type == Constants.ART }.sortedWith(Comparator{ a, b -> compareValues(a.name, b.name)})
            val plus = locations.filter{ it.type == Constants.PLUS }.sortedWith(Comparator{ a, b -> compareValues(a.name, b.name)})
            val notClassified = locations.filter{ it.type == null }.sortedWith(Comparator{ a, b -> compareValues(a.name, b.name)})

            val sortedLocations = hotels + restaurants + coffee + clubs + shops + art + plus + notClassified

            return ArrayList(sortedLocations)
        }

        /**
         * This order does not affect the result, because the map's iteration order decides the
         * final placement.
         */
        private fun getUniqueLocationTypes(): List<String?> {
            val types = arrayListOf<String?>()
            types.add(Constants.COFFEE)
            types.add(Constants.ART)
            types.add(Constants.BARS_CLUBS)
            types.add(Constants.HOTELS)
            types.add(Constants.PLUS)
            types.add(Constants.RESTAURANTS)
            types.add(Constants.SHOPS)
            return types
        }
    }
}
