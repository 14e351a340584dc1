/*
 * Builds the explore screen's tag catalogue as four icon-labelled groups: curated picks, station
 * categories, provinces and regions, and countries worldwide. Keyword tags and province tags get
 * their count hint from PresetsData when they are built, by term matching or by province lookup.
 * Country tags carry fixed hints and English search terms instead. getTagGroups is the only public
 * entry point, and it rebuilds every group and repeats every PresetsData lookup on each call, so
 * nothing is cached between calls.
 */
package com.belnevio.fm.data.model

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.Explore
import androidx.compose.material.icons.outlined.GraphicEq
import androidx.compose.material.icons.outlined.Public
import androidx.compose.ui.graphics.vector.ImageVector
import com.belnevio.fm.data.local.PresetsData

object RealTagHelper {
    /**
     * Returns the groups in the order curated, category, region, global. Tags are not disjoint:
     * the same term can appear in several tags within a group and across groups, for instance 金曲
     * in two tags of the first group.
     */
    fun getTagGroups(): List<RealExploreTagGroup> {
        // In the curated group each count comes from createTag. It reflects how many preset
        // stations PresetsData matches against that tag's mix of Chinese words and lowercase
        // English genre words.
        val recommend = RealExploreTagGroup(
            groupName = "推荐精选",
            icon = Icons.Outlined.AutoAwesome,
            tags = listOf(
                createTag("全国精选", listOf("综合", "新闻", "交通", "音乐", "广播")),
                createTag("央视伴音", listOf("CCTV", "央视", "伴音")),
                createTag("国家广播", listOf("CNR", "CRI", "中国之声", "环球资讯", "华语环球")),
                createTag("热门流行", listOf("流行", "音乐", "金曲", "潮声", "pop", "cpop")),
                createTag("实时新闻", listOf("新闻", "资讯", "联播", "权威", "news")),
                createTag("交通出行", listOf("交通", "路况", "畅通", "交广", "出行", "traffic")),
                createTag("经典老歌", listOf("经典", "岁月", "典藏", "老歌", "金曲", "oldies")),
                createTag("轻音助眠", listOf("助眠", "轻音乐", "舒缓", "纯净", "冥想", "ambient", "chill"))
            )
        )

        // This group splits genres more finely than the curated one. Tags here that resemble
        // curated tags still get their own PresetsData count, because createTag runs afresh for
        // each of them.
        val category = RealExploreTagGroup(
            groupName = "广播分类",
            icon = Icons.Outlined.GraphicEq,
            tags = listOf(
                createTag("流行音乐", listOf("流行", "音乐", "金曲", "动感", "飞扬", "pop", "cpop")),
                createTag("新闻资讯", listOf("新闻", "资讯", "权威", "早新闻", "联播", "news")),
                createTag("交通路况", listOf("交通", "路况", "交广", "畅通", "出行", "traffic")),
                createTag("财经经济", listOf("财经", "经济", "股市", "商业", "第一财经", "finance")),
                createTag("华语经典", listOf("经典", "岁月", "典藏", "老歌", "华语", "oldies")),
                createTag("文艺戏剧", listOf("文艺", "戏曲", "梨园", "剧场", "京剧", "百家")),
                createTag("粤语名声", listOf("粤语", "南粤", "大湾区", "珠江", "香港", "cantopop")),
                createTag("爵士慢调", listOf("爵士", "发烧", "慢调", "jazz")),
                createTag("古典交响", listOf("古典", "交响", "爱乐", "莫扎特", "classical")),
                createTag("摇滚舞曲", listOf("摇滚", "舞曲", "动感", "rock", "dance", "edm")),
                createTag("体育赛事", listOf("体育", "赛事", "运动", "sports")),
                createTag("自然科教", listOf("科教", "探索", "自然", "纪录", "地理")),
                createTag("少儿亲子", listOf("少儿", "童年", "亲子", "动画"))
            )
        )

        // Every region tag goes through createProvinceTag, so its only search term is the name
        // itself. The list also holds 香港, 澳门 and 台湾 alongside the provinces and municipalities.
        val region = RealExploreTagGroup(
            groupName = "省市漫游",
            icon = Icons.Outlined.Explore,
            tags = listOf(
                createProvinceTag("北京"),
                createProvinceTag("上海"),
                createProvinceTag("天津"),
                createProvinceTag("重庆"),
                createProvinceTag("广东"),
                createProvinceTag("浙江"),
                createProvinceTag("江苏"),
                createProvinceTag("山东"),
                createProvinceTag("河南"),
                createProvinceTag("湖北"),
                createProvinceTag("湖南"),
                createProvinceTag("四川"),
                createProvinceTag("陕西"),
                createProvinceTag("福建"),
                createProvinceTag("安徽"),
                createProvinceTag("江西"),
                createProvinceTag("辽宁"),
                createProvinceTag("吉林"),
                createProvinceTag("黑龙江"),
                createProvinceTag("河北"),
                createProvinceTag("山西"),
                createProvinceTag("内蒙古"),
                createProvinceTag("广西"),
                createProvinceTag("海南"),
                createProvinceTag("贵州"),
                createProvinceTag("云南"),
                createProvinceTag("西藏"),
                createProvinceTag("甘肃"),
                createProvinceTag("青海"),
                createProvinceTag("宁夏"),
                createProvinceTag("新疆"),
                createProvinceTag("香港"),
                createProvinceTag("澳门"),
                createProvinceTag("台湾")
            )
        )

        // Country tags are built directly rather than through the helpers. isCountry is set,
        // searchTerms are English country names, and countHint is a fixed number such as 12 for
        // the first entry rather than a PresetsData count, so it does not follow changes to the
        // presets.
        val global = RealExploreTagGroup(
            groupName = "全球巡航",
            icon = Icons.Outlined.Public,
            tags = listOf(
                RealExploreTagItem(
                    title = "全球精选",
                    searchTerms = listOf("Global", "World"),
                    isCountry = true,
                    countHint = 12
                ),
                RealExploreTagItem(
                    title = "香港特别行政区",
                    searchTerms = listOf("Hong Kong"),
                    isCountry = true,
                    countHint = 4
                ),
                RealExploreTagItem(
                    title = "美国",
                    searchTerms = listOf("United States", "USA"),
                    isCountry = true,
                    countHint = 8
                ),
                RealExploreTagItem(
                    title = "英国",
                    searchTerms = listOf("United Kingdom", "UK"),
                    isCountry = true,
                    countHint = 6
                ),
                RealExploreTagItem(
                    title = "日本",
                    searchTerms = listOf("Japan"),
                    isCountry = true,
                    countHint = 5
                ),
                RealExploreTagItem(
                    title = "德国",
                    searchTerms = listOf("Germany"),
                    isCountry = true,
                    countHint = 4
                ),
                RealExploreTagItem(
                    title = "法国",
                    searchTerms = listOf("France"),
                    isCountry = true,
                    countHint = 3
                ),
                RealExploreTagItem(
                    title = "韩国",
                    searchTerms = listOf("South Korea"),
                    isCountry = true,
                    countHint = 3
                )
            )
        )

        return listOf(recommend, category, region, global)
    }

    /**
     * Passes the whole term list to PresetsData.countMatchingStations and stores the result as
     * countHint. isProvince and isCountry are not set here, so they take whatever the item
     * declares for them.
     */
    private fun createTag(name: String, terms: List<String>): RealExploreTagItem {
        val sampleSize = PresetsData.countMatchingStations(terms)
        return RealExploreTagItem(
            title = name,
            searchTerms = terms,
            countHint = sampleSize
        )
    }

    /**
     * For 北京 this yields title 北京, searchTerms [北京], isProvince true, and countHint equal to the
     * size of the station list that findStationsByProvince returns for 北京.
     */
    private fun createProvinceTag(province: String): RealExploreTagItem {
        val sampleSize = PresetsData.findStationsByProvince(province).size
        return RealExploreTagItem(
            title = province,
            searchTerms = listOf(province),
            isProvince = true,
            countHint = sampleSize
        )
    }
}
