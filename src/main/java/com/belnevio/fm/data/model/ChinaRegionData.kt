/*
 * Keeps a fixed in-memory table of Chinese provinces, municipalities and special regions, each
 * paired with its cities or districts, and answers lookups against it. The table is built once,
 * when the object is first used, and nothing here changes it afterwards. getAllRegions returns the
 * table as declared. getCities trims the input and matches it to a province by exact name or by
 * its first two characters. When no province matches, getCities returns a one-entry fallback list.
 */
package com.belnevio.fm.data.model

/**
 * As a Kotlin object, there is one shared instance, and every caller sees the same region list.
 */
object ChinaRegionData {

    /**
     * Each list starts with a province-wide option (全城通用, 全省通用 or 全区通用), followed by that region's
     * subdivisions. The order of provinces matters, because getCities returns the first entry that
     * matches.
     */
    private val allRegions = listOf(
        ProvinceRegion("北京市", listOf("全城通用", "朝阳区", "海淀区", "东城区", "西城区", "丰台区", "石景山区", "通州区", "顺义区", "昌平区", "大兴区", "房山区", "门头沟区", "怀柔区", "平谷区", "密云区", "延庆区")),
        ProvinceRegion("上海市", listOf("全城通用", "浦东新区", "黄浦区", "徐汇区", "长宁区", "静安区", "普陀区", "虹口区", "杨浦区", "闵行区", "宝山区", "嘉定区", "金山区", "松江区", "青浦区", "奉贤区", "崇明区")),
        ProvinceRegion("天津市", listOf("全城通用", "和平区", "河东区", "河西区", "南开区", "河北区", "红桥区", "滨海新区", "东丽区", "西青区", "津南区", "北辰区", "武清区", "宝坻区", "宁河区", "静海区", "蓟州区")),
        ProvinceRegion("重庆市", listOf("全城通用", "渝中区", "江北区", "沙坪坝区", "九龙坡区", "南岸区", "渝北区", "巴南区", "北碚区", "大渡口区", "万州区", "涪陵区", "江津区", "合川区", "永川区", "璧山区", "铜梁区", "长寿区")),
        ProvinceRegion("浙江省", listOf("全省通用", "杭州市", "宁波市", "温州市", "嘉兴市", "湖州市", "绍兴市", "金华市", "衢州市", "舟山市", "台州市", "丽水市")),
        ProvinceRegion("江苏省", listOf("全省通用", "南京市", "苏州市", "无锡市", "常州市", "南通市", "徐州市", "连云港市", "淮安市", "盐城市", "扬州市", "镇江市", "泰州市", "宿迁市")),
        ProvinceRegion("广东省", listOf("全省通用", "广州市", "深圳市", "佛山市", "东莞市", "珠海市", "中山市", "惠州市", "汕头市", "江门市", "湛江市", "肇庆市", "梅州市", "茂名市", "阳江市", "清远市", "韶关市", "揭阳市", "潮州市", "汕尾市", "河源市", "云浮市")),
        ProvinceRegion("山东省", listOf("全省通用", "济南市", "青岛市", "淄博市", "烟台市", "潍坊市", "威海市", "临沂市", "济宁市", "泰安市", "德州市", "聊城市", "东营市", "滨州市", "菏泽市", "枣庄市", "日照市")),
        ProvinceRegion("福建省", listOf("全省通用", "福州市", "厦门市", "泉州市", "漳州市", "莆田市", "三明市", "南平市", "龙岩市", "宁德市")),
        ProvinceRegion("安徽省", listOf("全省通用", "合肥市", "芜湖市", "蚌埠市", "淮南市", "马鞍山市", "淮北市", "铜陵市", "安庆市", "黄山市", "滁州市", "阜阳市", "宿州市", "六安市", "亳州市", "池州市", "宣城市")),
        ProvinceRegion("江西省", listOf("全省通用", "南昌市", "九江市", "赣州市", "吉安市", "宜春市", "抚州市", "上饶市", "景德镇市", "萍乡市", "新余市", "鹰潭市")),
        ProvinceRegion("河南省", listOf("全省通用", "郑州市", "洛阳市", "开封市", "新乡市", "南阳市", "许昌市", "安阳市", "焦作市", "平顶山市", "商丘市", "信阳市", "周口市", "驻马店市", "濮阳市", "漯河市", "三门峡市", "鹤壁市", "济源市")),
        ProvinceRegion("湖北省", listOf("全省通用", "武汉市", "宜昌市", "襄阳市", "荆州市", "黄石市", "十堰市", "荆门市", "鄂州市", "孝感市", "黄冈市", "咸宁市", "随州市", "恩施州", "仙桃市", "天门市", "潜江市")),
        ProvinceRegion("湖南省", listOf("全省通用", "长沙市", "株洲市", "湘潭市", "衡阳市", "岳阳市", "常德市", "郴州市", "益阳市", "永州市", "怀化市", "娄底市", "邵阳市", "张家界市", "湘西州")),
        ProvinceRegion("河北省", listOf("全省通用", "石家庄市", "唐山市", "保定市", "廊坊市", "沧州市", "邯郸市", "秦皇岛市", "邢台市", "张家口市", "承德市", "衡水市", "雄安新区")),
        ProvinceRegion("山西省", listOf("全省通用", "太原市", "大同市", "阳泉市", "长治市", "晋城市", "朔州市", "晋中市", "运城市", "忻州市", "临汾市", "吕梁市")),
        ProvinceRegion("内蒙古自治区", listOf("全区通用", "呼和浩特市", "包头市", "鄂尔多斯市", "赤峰市", "通辽市", "呼伦贝尔市", "乌海市", "巴彦淖尔市", "乌兰察布市", "兴安盟", "锡林郭勒盟", "阿拉善盟")),
        ProvinceRegion("广西壮族自治区", listOf("全区通用", "南宁市", "桂林市", "柳州市", "北海市", "玉林市", "钦州市", "防城港市", "梧州市", "贵港市", "百色市", "贺州市", "河池市", "来宾市", "崇左市")),
        ProvinceRegion("海南省", listOf("全省通用", "海口市", "三亚市", "儋州市", "琼海市", "文昌市", "万宁市", "东方市", "澄迈县", "陵水县")),
        ProvinceRegion("四川省", listOf("全省通用", "成都市", "绵阳市", "德阳市", "宜宾市", "南充市", "泸州市", "达州市", "乐山市", "自贡市", "攀枝花市", "广元市", "遂宁市", "内江市", "眉山市", "广安市", "雅安市", "巴中市", "资阳市", "凉山州", "阿坝州", "甘孜州")),
        ProvinceRegion("贵州省", listOf("全省通用", "贵阳市", "遵义市", "六盘水市", "安顺市", "毕节市", "铜仁市", "黔南州", "黔东南州", "黔西南州")),
        ProvinceRegion("云南省", listOf("全省通用", "昆明市", "曲靖市", "玉溪市", "大理州", "丽江市", "红河州", "西双版纳州", "保山市", "昭通市", "普洱市", "临沧市", "楚雄州", "文山州", "德宏州")),
        ProvinceRegion("西藏自治区", listOf("全区通用", "拉萨市", "日喀则市", "昌都市", "林芝市", "山南市", "那曲市", "阿里地区")),
        ProvinceRegion("陕西省", listOf("全省通用", "西安市", "咸阳市", "宝鸡市", "渭南市", "榆林市", "延安市", "汉中市", "安康市", "商洛市", "铜川市")),
        ProvinceRegion("甘肃省", listOf("全省通用", "兰州市", "天水市", "白银市", "酒泉市", "张掖市", "庆阳市", "平凉市", "定西市", "陇南市", "武威市", "金昌市", "嘉峪关市", "临夏州", "甘南州")),
        ProvinceRegion("青海省", listOf("全省通用", "西宁市", "海东市", "海北州", "海南州", "海西州", "黄南州", "果洛州", "玉树州")),
        ProvinceRegion("宁夏回族自治区", listOf("全区通用", "银川市", "石嘴山市", "吴忠市", "固原市", "中卫市")),
        ProvinceRegion("新疆维吾尔自治区", listOf("全区通用", "乌鲁木齐市", "伊犁州", "昌吉州", "喀什地区", "巴音郭楞州", "阿克苏地区", "克拉玛依市", "石河子市", "哈密市", "吐鲁番市", "和田地区", "塔城地区", "阿勒泰地区")),
        ProvinceRegion("辽宁省", listOf("全省通用", "沈阳市", "大连市", "鞍山市", "抚顺市", "本溪市", "丹东市", "锦州市", "营口市", "阜新市", "辽阳市", "盘锦市", "铁岭市", "朝阳市", "葫芦岛市")),
        ProvinceRegion("吉林省", listOf("全省通用", "长春市", "吉林市", "延边州", "四平市", "通化市", "白城市", "辽源市", "松原市", "白山市")),
        ProvinceRegion("黑龙江省", listOf("全省通用", "哈尔滨市", "大庆市", "齐齐哈尔市", "牡丹江市", "佳木斯市", "鸡西市", "双鸭山市", "伊春市", "七台河市", "鹤岗市", "黑河市", "绥化市", "大兴安岭地区")),
        ProvinceRegion("香港特别行政区", listOf("全区通用", "中西区", "湾仔区", "东区", "南区", "油尖旺区", "深水埗区", "九龙城区", "黄大仙区", "观塘区", "沙田区", "西贡区", "荃湾区", "屯门区", "元朗区")),
        ProvinceRegion("澳门特别行政区", listOf("全区通用", "花地玛堂区", "圣安多尼堂区", "大堂区", "望德堂区", "风顺堂区", "嘉模堂区", "路氹城")),
        ProvinceRegion("台湾地区", listOf("全区通用", "台北市", "新北市", "台中市", "高雄市", "台南市", "桃园市", "新竹市", "基隆市", "嘉义市", "彰化县", "屏东县", "宜兰县", "花莲县"))
    )

    /**
     * Returns the stored list itself, in declaration order. The List type gives callers read-only
     * access.
     */
    fun getAllRegions(): List<ProvinceRegion> = allRegions

    /**
     * find tests each province in order and stops at the first one that passes the predicate. With
     * input "浙江", there is no exact match, but take(2) is "浙江" and 浙江省 starts with it, so 浙江省's
     * list is returned. With "河北", 河南省 fails the prefix test and 河北省 passes. With a one-character
     * input such as "河", take(2) is "河" and 河南省 wins because it comes first. With an empty string,
     * take(2) is "", every name starts with "", so Beijing's list is returned. The fallback is
     * always 全省通用, even for inputs meant as a municipality or autonomous region.
     */
    fun getCities(provinceName: String): List<String> {
        // Trimming lets padded input such as " 上海市 " match exactly. It also means the
        // two-character prefix is taken from real characters rather than from spaces.
        val normalized = provinceName.trim()
        // Exact province name, or a province starting with the first two characters of the input
        return allRegions.find { it.province == normalized || it.province.startsWith(normalized.take(2)) }
            ?.cities ?: listOf("全省通用")
    }
}
