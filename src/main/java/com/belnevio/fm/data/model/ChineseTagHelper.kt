/*
 * Turns a radio station's state, country, name and comma- or semicolon-separated tags into a short
 * list of Chinese display tags. A region tag always comes first. It comes from formatRegionName,
 * then from Chinese place names found in the station name, then from fixed fallbacks. After it
 * come category tags mapped from the station tags, then topped up from keywords in the name. All
 * lookup tables are fixed maps, and a usedLabels set shared across these steps keeps each
 * displayed label unique.
 */
package com.belnevio.fm.data.model

object ChineseTagHelper {

    /**
     * Keys are lowercase English spellings, some with spaces or apostrophes. Several keys share
     * one Chinese value, e.g. "hk", "hongkong" and "hong kong". mapOf keeps declaration order,
     * which matters when extractChineseTags scans the values.
     */
    private val regionMap = mapOf(
        // 中国各省市自治区
        "beijing" to "北京",
        "guangdong" to "广东",
        "shanghai" to "上海",
        "sichuan" to "四川",
        "henan" to "河南",
        "zhejiang" to "浙江",
        "jiangsu" to "江苏",
        "shandong" to "山东",
        "hubei" to "湖北",
        "shaanxi" to "陕西",
        "shanxi" to "山西",
        "hunan" to "湖南",
        "fujian" to "福建",
        "chongqing" to "重庆",
        "tianjin" to "天津",
        "hebei" to "河北",
        "liaoning" to "辽宁",
        "jilin" to "吉林",
        "heilongjiang" to "黑龙江",
        "anhui" to "安徽",
        "jiangxi" to "江西",
        "guangxi" to "广西",
        "hainan" to "海南",
        "guizhou" to "贵州",
        "yunnan" to "云南",
        "xizang" to "西藏",
        "tibet" to "西藏",
        "gansu" to "甘肃",
        "qinghai" to "青海",
        "ningxia" to "宁夏",
        "xinjiang" to "新疆",
        "neimenggu" to "内蒙古",
        "inner mongolia" to "内蒙古",
        // 港澳台
        "hong kong" to "香港",
        "hongkong" to "香港",
        "hk" to "香港",
        "taiwan" to "台湾",
        "macau" to "澳门",
        "macao" to "澳门",
        // 中国
        "china" to "中国",
        "prc" to "中国",
        "the people's republic of china" to "中国",
        // 城市
        "guangzhou" to "广州",
        "shenzhen" to "深圳",
        "hangzhou" to "杭州",
        "nanjing" to "南京",
        "wuhan" to "武汉",
        "chengdu" to "成都",
        "xi'an" to "西安",
        "xian" to "西安",
        "suzhou" to "苏州",
        "changsha" to "长沙",
        "zhengzhou" to "郑州",
        "jinan" to "济南",
        "qingdao" to "青岛",
        "dalian" to "大连",
        "shenyang" to "沈阳",
        "ningbo" to "宁波",
        "xiamen" to "厦门",
        "fuzhou" to "福州",
        "kunming" to "昆明",
        "harbin" to "哈尔滨",
        "changchun" to "长春",
        "nanchang" to "南昌",
        "hefei" to "合肥",
        "guiyang" to "贵阳",
        "nanning" to "南宁",
        "haikou" to "海口",
        "sanya" to "三亚",
        "lanzhou" to "兰州",
        "yinchuan" to "银川",
        "xining" to "西宁",
        "urumqi" to "乌鲁木齐",
        "lhasa" to "拉萨",
        // 国际
        "united states" to "美国",
        "usa" to "美国",
        "united kingdom" to "英国",
        "uk" to "英国",
        "japan" to "日本",
        "germany" to "德国",
        "france" to "法国",
        "korea" to "韩国",
        "south korea" to "韩国",
        "canada" to "加拿大",
        "australia" to "澳大利亚",
        "russia" to "俄罗斯",
        "italy" to "意大利",
        "spain" to "西班牙",
        "hungary" to "匈牙利",
        "singapore" to "新加坡",
        "malaysia" to "马来西亚",
        "new zealand" to "新西兰",
        "switzerland" to "瑞士",
        "sweden" to "瑞典",
        "norway" to "挪威",
        "netherlands" to "荷兰",
        "austria" to "奥地利",
        "belgium" to "比利时",
        "brazil" to "巴西",
        "international" to "环球",
    )

    /**
     * Each lowercase tag maps to a pair of display label and short value. Labels repeat across
     * keys (e.g. "ambient", "chill", "sleep" and "relax"), and only the first one seen is kept.
     */
    private val categoryMap = mapOf<String, Pair<String, String>>(
        // 新闻资讯
        "news" to ("实时新闻" to "新闻"),
        // 谈话
        "talk" to ("谈话互动" to "谈话"),
        // 流行音乐
        "pop" to ("流行音乐" to "流行"),
        "cpop" to ("华语流行" to "流行"),
        "c-pop" to ("华语流行" to "流行"),
        "chinese pop" to ("华语流行" to "流行"),
        "mandopop" to ("华语流行" to "流行"),
        "cantopop" to ("粤语流行" to "粤语"),
        // 音乐分类
        "music" to ("音乐之声" to "音乐"),
        "traffic" to ("交通广播" to "交通"),
        "classical" to ("古典音乐" to "古典"),
        "jazz" to ("爵士慢调" to "jazz"),
        "rock" to ("摇滚力量" to "rock"),
        "folk" to ("民谣民乐" to "民谣"),
        "ambient" to ("轻音助眠" to "轻音乐"),
        "chill" to ("轻音助眠" to "轻音乐"),
        "sleep" to ("轻音助眠" to "轻音乐"),
        "relax" to ("轻音助眠" to "轻音乐"),
        "easy listening" to ("轻松慢调" to "轻音乐"),
        "hits" to ("热播金曲" to "流行"),
        "top40" to ("热播金曲" to "流行"),
        "oldies" to ("经典老歌" to "经典"),
        "classic" to ("经典怀旧" to "经典"),
        "retro" to ("复古金曲" to "经典"),
        "golden" to ("流金岁月" to "经典"),
        // 文化科教
        "culture" to ("文化科教" to "文化"),
        "education" to ("文化教育" to "教育"),
        "economy" to ("经济财经" to "经济"),
        "finance" to ("经济财经" to "财经"),
        "business" to ("商业金融" to "财经"),
        // 体育
        "sports" to ("体育动态" to "体育"),
        // 动漫
        "anime" to ("动漫原声" to "anime"),
        "acg" to ("动漫原声" to "anime"),
        // 戏剧
        "drama" to ("评书故事" to "评书"),
        "story" to ("评书故事" to "故事"),
        "theatre" to ("文艺剧场" to "文艺"),
        // 电子
        "electronic" to ("电子律动" to "电子"),
        "edm" to ("电子律动" to "电子"),
        "dance" to ("舞曲律动" to "舞曲"),
        // 说唱
        "hip hop" to ("说唱嘻哈" to "说唱"),
        "rap" to ("说唱嘻哈" to "说唱"),
        // 纯音乐
        "instrumental" to ("纯音独奏" to "纯音乐"),
        "piano" to ("钢琴独奏" to "钢琴"),
        // 戏曲
        "opera" to ("戏曲曲艺" to "戏曲"),
        // 民乐
        "traditional" to ("传统民乐" to "民乐"),
        // 青年
        "youth" to ("青春活力" to "青年"),
        // 国际
        "international" to ("环球资讯" to "国际"),
        // 综合
        "variety" to ("综合广播" to "综合"),
        // 生活
        "life" to ("城市生活" to "生活"),
    )

    /**
     * Counts only characters in the basic CJK Unified Ideographs block, so a string with a single
     * Han character counts as Chinese.
     */
    fun isChinese(text: String): Boolean = text.any { it.code in 0x4E00..0x9FA5 }

    /**
     * A state is tried before a country, so "Sichuan" with "China" yields "四川" rather than "中国".
     */
    fun formatRegionName(rawState: String?, rawCountry: String): String {
        val state = rawState?.trim() ?: ""
        val country = rawCountry.trim()
        formatRegionNameLookup(state)?.let { return it }
        formatRegionNameLookup(country)?.let { return it }
        // With both state and country blank, the result is "中国".
        if (state.isBlank() && (country.equals("China", true) || country == "中国" || country.isBlank())) {
            return "中国"
        }
        // An unmapped English state or country is returned as is. The caller then drops it because
        // it is not Chinese.
        if (state.isBlank()) return country.ifBlank { "全国" }
        return state
    }

    /**
     * Returns null for blank or unrecognised English input, so the caller can try the next source.
     */
    private fun formatRegionNameLookup(raw: String): String? {
        if (raw.isBlank()) return null
        // Chinese input is trusted as a place name and only its suffixes are stripped, e.g. "广东省"
        // gives "广东". If stripping leaves nothing, the original is kept.
        if (isChinese(raw)) {
            val cleaned = raw.replace("省", "").replace("市", "").trim()
            return cleaned.ifBlank { raw }
        }
        val key = raw.lowercase().trim()
        regionMap[key]?.let { return it }
        // This is a second chance after the exact match fails, e.g. "Guangdong Province" becomes
        // "guangdong province". Removing "province" and trimming gives "guangdong", which maps to
        // "广东".
        val cleaned = key.replace("province", "").replace("sheng", "").replace("city", "").replace("shi", "").trim()
        regionMap[cleaned]?.let { return it }
        return null
    }

    fun extractChineseTags(station: RadioStation): List<ChineseTag> {
        val tags = mutableListOf<ChineseTag>()
        val usedLabels = mutableSetOf<String>()

        // --- Region: priority from state, then from name ---
        var region: String? = formatRegionName(station.state, station.country)
            .takeIf { !it.isNullOrBlank() && isChinese(it) }

        // Scans values in map order and takes the first one found in the name. For "广东广州台" this
        // gives "广东", not "广州".
        if (region == null) {
            for ((k, v) in regionMap) {
                if (station.name.contains(v)) { region = v; break }
            }
        }

        // If still generic "中国" or blank, try to make it more specific using station name
        val (regionLabel, regionValue) = when {
            (region == null || region == "中国") &&
                    (station.name.contains("中国之声") || station.name.contains("CNR") || station.name.contains("中央")) ->
                "央广国台" to "CNR"
            // When the name gives no hint of a national broadcaster, a station with no region gets
            // a generic label.
            region == null -> "精选电台" to "全国"
            else -> region!! to region!!
        }
        // The region tag is added before any category tag, so it always sits at index 0.
        tags.add(ChineseTag(regionLabel, regionValue, true))
        usedLabels.add(regionLabel)

        // --- Category: from tags ---
        val tagList = station.tags.split(",", ";")
            .map { it.trim() }
            .filter { it.isNotBlank() }

        // Empty pieces from separators such as ",;" were filtered out above, so each tag here is
        // non-blank.
        for (tag in tagList) {
            val tagLower = tag.lowercase()
            // Lookup is case-insensitive, so "News" and "NEWS" both map to the "news" entry. A
            // pair whose label is already used is skipped.
            categoryMap[tagLower]?.let { (zh, en) ->
                if (!usedLabels.contains(zh)) {
                    tags.add(ChineseTag(zh, en, false))
                    usedLabels.add(zh)
                }
            } ?: run {
                // Unmapped Chinese tags are shown verbatim, cut to six characters. Unmapped
                // non-Chinese tags are dropped.
                if (isChinese(tag)) {
                    val short = tag.take(6)
                    // After take(6) the length is at most 6, so this check only rejects
                    // single-character tags.
                    if (short.length in 2..6 && !usedLabels.contains(short)) {
                        tags.add(ChineseTag(short, short, false))
                        usedLabels.add(short)
                    }
                }
            }
            // The count includes the region tag, so at most three category tags come from the tag
            // list.
            if (tags.size >= 4) break
        }

        // --- Fill from station name keywords ---
        if (tags.count { !it.isRegion } < 2) {
            // This runs only when the tag list gave fewer than two category tags.
            val name = station.name
            // Pairs are checked in this order, so earlier keywords win. A name containing both
            // "新闻" and "交通" gets "实时新闻" first.
            val nameMap = listOf(
                "新闻" to ("实时新闻" to "新闻"),
                "综合" to ("综合广播" to "综合"),
                "交通" to ("交通广播" to "交通"),
                "音乐" to ("华语流行" to "流行"),
                "流行" to ("华语流行" to "流行"),
                "经济" to ("经济财经" to "经济"),
                "财经" to ("经济财经" to "经济"),
                "文艺" to ("文艺生活" to "文艺"),
                "故事" to ("评书故事" to "故事"),
                "经典" to ("经典老歌" to "经典"),
                "生活" to ("城市生活" to "生活"),
                "体育" to ("体育动态" to "体育"),
                "戏曲" to ("戏曲精粹" to "戏曲"),
                "动感" to ("流行流行" to "流行"),
                "爱乐" to ("经典爱乐" to "古典"),
                "都市" to ("都市声波" to "生活")
            )
            for ((k, v) in nameMap) {
                if (name.contains(k) && !usedLabels.contains(v.first)) {
                    tags.add(ChineseTag(v.first, v.second, false))
                    usedLabels.add(v.first)
                    // Filling stops as soon as there are two category tags. A station that already
                    // had one needs just one keyword hit here.
                    if (tags.count { !it.isRegion } >= 2) break
                }
            }
        }

        // Still nothing? Add generic category
        if (tags.count { !it.isRegion } == 0) {
            // This guarantees at least one category tag, so the result always has two or more
            // entries.
            tags.add(ChineseTag("综合广播", "综合", false))
        }

        // The result holds between two and four entries. The region comes first, then category
        // tags in the order they were added.
        return tags
    }
}
