/*
 * Pairs one province name with the city names listed under it.
 */
package com.belnevio.fm.data.model

data class ProvinceRegion(
    val province: String,
    val cities: List<String>
)
