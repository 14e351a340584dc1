/*
 * Explore tag with a display title, related search terms, province or country flags and an
 * approximate station count.
 */
package com.belnevio.fm.data.model

data class RealExploreTagItem(
    val title: String,
    val searchTerms: List<String>, // 多个相关查找词条
    val isProvince: Boolean = false,         // 标记是否是省份类型
    val isCountry: Boolean = false,           // 标记是否是国家类型
    val countHint: Int = 0                   // 界面显示的约算电台数字
)
