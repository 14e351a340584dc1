/*
 * Holds a fixed, in-memory catalogue of 61 preset radio stations and builds themed station lists
 * and search results from it. rawPresetDatabase is the only source of entries. The themed lists
 * pick entries from it by id through findStationById, and the TV-audio list filters it by name.
 * Those lists are built lazily, on first read, so they always see the finished table. The search
 * functions each normalize their input, give an empty list for a blank target, and filter the
 * table in its own order using substring matches. The object never reassigns or adds to any of its
 * lists after they are built.
 */
package com.belnevio.fm.data.local

import com.belnevio.fm.data.model.RadioStation

/**
 * Kotlin creates this single instance the first time any member is read. At that point the
 * initializer runs in declaration order, so rawPresetDatabase is fully built before any of the
 * lazy lists below can be evaluated.
 */
object PresetsData {
    
    /**
     * The order of entries here is the order every filter and search result comes back in, and
     * findStationById returns the first entry whose id matches. Every id in the table is distinct.
     * In every entry, url and urlResolved hold the same string, so replacing a stream means
     * editing both. A few ids share one stream address, for example preset-zz-news and
     * preset-hn-news, so only the id tells those entries apart. Fields are read by the searches as
     * follows: name, tags and country are used directly, and state is treated as nullable.
     */
    val rawPresetDatabase: List<RadioStation> = listOf(
        // ================= 央视伴音 (CCTV-1 .. 17) =================
        RadioStation(
            id = "preset-cctv13-news", name = "CCTV-13 新闻伴音",
            urlResolved = "https://piccpndali.v.myalicdn.com/audio/cctv13_2.m3u8",
            url = "https://piccpndali.v.myalicdn.com/audio/cctv13_2.m3u8",
            favicon = "https://images.unsplash.com/photo-1585829365295-ab7cd400c167?w=300",
            country = "China", state = "北京", tags = "央视新闻, 实时伴音, 热点聚焦", codec = "AAC", bitrate = 128, voteCount = 98000, latitude = 105.5f
        ),
        RadioStation(
            id = "preset-cctv1-general", name = "CCTV-1 综合伴音",
            urlResolved = "https://piccpndali.v.myalicdn.com/audio/cctv1_2.m3u8",
            url = "https://piccpndali.v.myalicdn.com/audio/cctv1_2.m3u8",
            favicon = "https://images.unsplash.com/photo-1522869635100-9f4c5e86aa37?w=300",
            country = "China", state = "北京", tags = "央视旗舰, 综合大台, 新闻联播", codec = "AAC", bitrate = 128, voteCount = 86000, latitude = 97.4f
        ),
        RadioStation(
            id = "preset-cctv4-inter", name = "CCTV-4 中文国际伴音",
            urlResolved = "https://piccpndali.v.myalicdn.com/audio/cctv4_2.m3u8",
            url = "https://piccpndali.v.myalicdn.com/audio/cctv4_2.m3u8",
            favicon = "https://images.unsplash.com/photo-1451187580459-43490279c0fa?w=300",
            country = "China", state = "北京", tags = "国际视界, 今日亚洲, 中国文艺", codec = "AAC", bitrate = 128, voteCount = 79000, latitude = 102.8f
        ),
        RadioStation(
            id = "preset-cctv2-econ", name = "CCTV-2 财经伴音",
            urlResolved = "https://piccpndali.v.myalicdn.com/audio/cctv2_2.m3u8",
            url = "https://piccpndali.v.myalicdn.com/audio/cctv2_2.m3u8",
            favicon = "https://images.unsplash.com/photo-1486406146926-c627a92ad1ab?w=300",
            country = "China", state = "北京", tags = "财经资讯, 市场前沿, 经济半小时", codec = "AAC", bitrate = 128, voteCount = 68000, latitude = 96.6f
        ),
        RadioStation(
            id = "preset-cctv3-arts", name = "CCTV-3 综艺伴音",
            urlResolved = "https://piccpndali.v.myalicdn.com/audio/cctv3_2.m3u8",
            url = "https://piccpndali.v.myalicdn.com/audio/cctv3_2.m3u8",
            favicon = "https://images.unsplash.com/photo-1492684223066-81342ee5ff30?w=300",
            country = "China", state = "北京", tags = "国家级文艺, 综艺视听, 欢乐中国", codec = "AAC", bitrate = 128, voteCount = 72000, latitude = 92.5f
        ),
        RadioStation(
            id = "preset-cctv5-sports", name = "CCTV-5 体育伴音",
            urlResolved = "https://piccpndali.v.myalicdn.com/audio/cctv5_2.m3u8",
            url = "https://piccpndali.v.myalicdn.com/audio/cctv5_2.m3u8",
            favicon = "https://images.unsplash.com/photo-1461896836934-ffe607ba8211?w=300",
            country = "China", state = "北京", tags = "体育赛事, 实时直播, 冠军时刻", codec = "AAC", bitrate = 128, voteCount = 85000, latitude = 95.5f
        ),
        RadioStation(
            id = "preset-cctv7-military", name = "CCTV-7 国防军事伴音",
            urlResolved = "https://piccpndali.v.myalicdn.com/audio/cctv7_2.m3u8",
            url = "https://piccpndali.v.myalicdn.com/audio/cctv7_2.m3u8",
            favicon = "https://images.unsplash.com/photo-1579783900882-c0d3dad7b119?w=300",
            country = "China", state = "北京", tags = "国防军事, 铁血强军, 军旅之声", codec = "AAC", bitrate = 128, voteCount = 58000, latitude = 98.2f
        ),
        RadioStation(
            id = "preset-cctv8-drama", name = "CCTV-8 电视剧伴音",
            urlResolved = "https://piccpndali.v.myalicdn.com/audio/cctv8_2.m3u8",
            url = "https://piccpndali.v.myalicdn.com/audio/cctv8_2.m3u8",
            favicon = "https://images.unsplash.com/photo-1489599849927-2ee91cede3ba?w=300",
            country = "China", state = "北京", tags = "经典剧场, 黄金剧作, 影视原声", codec = "AAC", bitrate = 128, voteCount = 61000, latitude = 100.8f
        ),
        RadioStation(
            id = "preset-cctv9-doc", name = "CCTV-9 纪录片伴音",
            urlResolved = "https://piccpndali.v.myalicdn.com/audio/cctv9_2.m3u8",
            url = "https://piccpndali.v.myalicdn.com/audio/cctv9_2.m3u8",
            favicon = "https://images.unsplash.com/photo-1518709268805-4e9042af9f23?w=300",
            country = "China", state = "北京", tags = "自然探索, 历史人文, 纪录中国", codec = "AAC", bitrate = 128, voteCount = 64000, latitude = 103.9f
        ),
        RadioStation(
            id = "preset-cctv10-science", name = "CCTV-10 科教伴音",
            urlResolved = "https://piccpndali.v.myalicdn.com/audio/cctv10_2.m3u8",
            url = "https://piccpndali.v.myalicdn.com/audio/cctv10_2.m3u8",
            favicon = "https://images.unsplash.com/photo-1507668077129-56e32842fceb?w=300",
            country = "China", state = "北京", tags = "科学探索, 人文地理, 百家讲坛", codec = "AAC", bitrate = 128, voteCount = 53000, latitude = 104.5f
        ),
        RadioStation(
            id = "preset-cctv11-opera", name = "CCTV-11 戏曲伴音",
            urlResolved = "https://piccpndali.v.myalicdn.com/audio/cctv11_2.m3u8",
            url = "https://piccpndali.v.myalicdn.com/audio/cctv11_2.m3u8",
            favicon = "https://images.unsplash.com/photo-1514306191717-452ec28c7814?w=300",
            country = "China", state = "北京", tags = "国粹梨园, 京剧经典, 地方戏曲", codec = "AAC", bitrate = 128, voteCount = 47000, latitude = 101.9f
        ),
        RadioStation(
            id = "preset-cctv12-law", name = "CCTV-12 社会与法伴音",
            urlResolved = "https://piccpndali.v.myalicdn.com/audio/cctv12_2.m3u8",
            url = "https://piccpndali.v.myalicdn.com/audio/cctv12_2.m3u8",
            favicon = "https://images.unsplash.com/photo-1589829545856-d10d557cf95f?w=300",
            country = "China", state = "北京", tags = "法律讲堂, 道德观察, 平安中国", codec = "AAC", bitrate = 128, voteCount = 49000, latitude = 99.8f
        ),
        RadioStation(
            id = "preset-cctv14-children", name = "CCTV-14 少儿伴音",
            urlResolved = "https://piccpndali.v.myalicdn.com/audio/cctv14_2.m3u8",
            url = "https://piccpndali.v.myalicdn.com/audio/cctv14_2.m3u8",
            favicon = "https://images.unsplash.com/photo-1533227268428-f9ed0900fb3b?w=300",
            country = "China", state = "北京", tags = "童年时光, 益智亲子, 动画乐园", codec = "AAC", bitrate = 128, voteCount = 41000, latitude = 89.5f
        ),
        RadioStation(
            id = "preset-cctv17-rural", name = "CCTV-17 农业农村伴音",
            urlResolved = "https://piccpndali.v.myalicdn.com/audio/cctv17_2.m3u8",
            url = "https://piccpndali.v.myalicdn.com/audio/cctv17_2.m3u8",
            favicon = "https://images.unsplash.com/photo-1500382017468-9049fed747ef?w=300",
            country = "China", state = "北京", tags = "乡村振兴, 田园欢歌, 美丽中国", codec = "AAC", bitrate = 128, voteCount = 38000, latitude = 94.3f
        ),

        // ================= 中央国家电台 =================
        RadioStation(
            id = "preset-cnr-voice", name = "CNR-1 中国之声",
            urlResolved = "http://ngcdn001.cnr.cn/live/zgzs/index.m3u8",
            url = "http://ngcdn001.cnr.cn/live/zgzs/index.m3u8",
            favicon = "https://images.unsplash.com/photo-1590602847861-f357a9332bbc?w=300",
            country = "China", state = "北京", tags = "国家电台, 实时新闻, 权威声音", codec = "AAC", bitrate = 128, voteCount = 99000, latitude = 106.1f
        ),
        RadioStation(
            id = "preset-cnr-econ", name = "CNR-2 经济之声",
            urlResolved = "http://ngcdn002.cnr.cn/live/jjzs/index.m3u8",
            url = "http://ngcdn002.cnr.cn/live/jjzs/index.m3u8",
            favicon = "https://images.unsplash.com/photo-1486406146926-c627a92ad1ab?w=300",
            country = "China", state = "北京", tags = "财经深度, 宏观视野, 商业动态", codec = "AAC", bitrate = 128, voteCount = 75000, latitude = 96.6f
        ),

        // ================= 国际之声 (CRI) =================
        RadioStation(
            id = "preset-cri-news", name = "CRI 环球资讯广播",
            urlResolved = "http://sk.cri.cn/905.m3u8",
            url = "http://sk.cri.cn/905.m3u8",
            favicon = "https://images.unsplash.com/photo-1504711434969-e33886168f5c?w=300",
            country = "China", state = "北京", tags = "环球资讯, 国际视野, 第一时间", codec = "AAC", bitrate = 128, voteCount = 81000, latitude = 90.5f
        ),
        RadioStation(
            id = "preset-cri-chinese", name = "CRI 华语环球广播",
            urlResolved = "http://sk.cri.cn/hyhq.m3u8",
            url = "http://sk.cri.cn/hyhq.m3u8",
            favicon = "https://images.unsplash.com/photo-1451187580459-43490279c0fa?w=300",
            country = "China", state = "北京", tags = "华语环球, 中华文化, 全球传播", codec = "AAC", bitrate = 128, voteCount = 69000, latitude = 98.5f
        ),
        RadioStation(
            id = "preset-cri-southsea", name = "CRI 南海之声",
            urlResolved = "http://sk.cri.cn/nhzs.m3u8",
            url = "http://sk.cri.cn/nhzs.m3u8",
            favicon = "https://images.unsplash.com/photo-1507525428034-b723cf961d3e?w=300",
            country = "China", state = "海南", tags = "南海之声, 海洋风情, 热带电波", codec = "AAC", bitrate = 128, voteCount = 55000, latitude = 101.0f
        ),
        RadioStation(
            id = "preset-cri-plus", name = "China Plus Radio",
            urlResolved = "http://sk.cri.cn/am846.m3u8",
            url = "http://sk.cri.cn/am846.m3u8",
            favicon = "https://images.unsplash.com/photo-1516280440614-37939bbacd81?w=300",
            country = "China", state = "北京", tags = "双语广播, 英语对话, 文化桥梁", codec = "AAC", bitrate = 128, voteCount = 52000, latitude = 84.6f
        ),

        // ================= 港澳台 (凤凰卫视) =================
        RadioStation(
            id = "preset-ifeng-info", name = "凤凰卫视资讯台伴音",
            urlResolved = "http://playtv-live.ifeng.com/live/06OLEEWQKN4_audio.m3u8",
            url = "http://playtv-live.ifeng.com/live/06OLEEWQKN4_audio.m3u8",
            favicon = "https://images.unsplash.com/photo-1585829365295-ab7cd400c167?w=300",
            country = "China", state = "香港", tags = "大事看凤凰, 全球要闻, 华语资讯", codec = "AAC", bitrate = 128, voteCount = 88000, latitude = 102.8f
        ),
        RadioStation(
            id = "preset-ifeng-chinese", name = "凤凰卫视中文台伴音",
            urlResolved = "http://playtv-live.ifeng.com/live/06OLEGEGM4G_audio.m3u8",
            url = "http://playtv-live.ifeng.com/live/06OLEGEGM4G_audio.m3u8",
            favicon = "https://images.unsplash.com/photo-1522869635100-9f4c5e86aa37?w=300",
            country = "China", state = "香港", tags = "凤凰中文, 文化深度, 名家视点", codec = "AAC", bitrate = 128, voteCount = 82000, latitude = 100.5f
        ),

        // ================= 中国各省市广播 =================
        // 广东
        RadioStation(
            id = "preset-gd-music", name = "广东音乐之声",
            urlResolved = "https://lhttp.qtfm.cn/live/1260/64k.mp3",
            url = "https://lhttp.qtfm.cn/live/1260/64k.mp3",
            favicon = "https://images.unsplash.com/photo-1511671782779-c97d3d27a1d4?w=300",
            country = "China", state = "广东", tags = "流行前线, 粤语流行, 音乐之声", codec = "MP3", bitrate = 64, voteCount = 91000, latitude = 99.3f
        ),
        RadioStation(
            id = "preset-gd-zhujiang", name = "广东珠江经济台",
            urlResolved = "https://lhttp.qtfm.cn/live/1259/64k.mp3",
            url = "https://lhttp.qtfm.cn/live/1259/64k.mp3",
            favicon = "https://images.unsplash.com/photo-1486406146926-c627a92ad1ab?w=300",
            country = "China", state = "广东", tags = "粤语名嘴, 经济资讯, 南粤民生", codec = "MP3", bitrate = 64, voteCount = 79000, latitude = 97.4f
        ),
        RadioStation(
            id = "preset-gd-news", name = "广东新闻广播",
            urlResolved = "https://lhttp.qtfm.cn/live/1254/64k.mp3",
            url = "https://lhttp.qtfm.cn/live/1254/64k.mp3",
            favicon = "https://images.unsplash.com/photo-1504711434969-e33886168f5c?w=300",
            country = "China", state = "广东", tags = "粤港澳大湾区, 权威发布, 全天新闻", codec = "MP3", bitrate = 64, voteCount = 76000, latitude = 91.4f
        ),
        RadioStation(
            id = "preset-gd-traffic", name = "广东交通之声",
            urlResolved = "https://lhttp.qtfm.cn/live/1262/64k.mp3",
            url = "https://lhttp.qtfm.cn/live/1262/64k.mp3",
            favicon = "https://images.unsplash.com/photo-1449965408869-eaa3f722e40d?w=300",
            country = "China", state = "广东", tags = "一路畅通, 湾区路况, 汽车生活", codec = "MP3", bitrate = 64, voteCount = 73000, latitude = 105.2f
        ),
        // 深圳
        RadioStation(
            id = "preset-sz-feiyang971", name = "深圳飞扬971 音乐调频",
            urlResolved = "http://lhttp.qingting.fm/live/5022308/64k.mp3",
            url = "http://lhttp.qingting.fm/live/5022308/64k.mp3",
            favicon = "https://images.unsplash.com/photo-1470225620780-dba8ba36b745?w=300",
            country = "China", state = "广东", tags = "深圳飞扬, 青春流行, 鹏城之声", codec = "MP3", bitrate = 64, voteCount = 85000, latitude = 97.1f
        ),
        // 广州
        RadioStation(
            id = "preset-gz-traffic", name = "羊城交通台",
            urlResolved = "http://lhttp.qingting.fm/live/4915/64k.mp3",
            url = "http://lhttp.qingting.fm/live/4915/64k.mp3",
            favicon = "https://images.unsplash.com/photo-1449965408869-eaa3f722e40d?w=300",
            country = "China", state = "广东", tags = "羊城路况, 粤语调频, 经典广州", codec = "MP3", bitrate = 64, voteCount = 69000, latitude = 105.2f
        ),
        // 江苏
        RadioStation(
            id = "preset-js-music", name = "江苏音乐广播 魅力897",
            urlResolved = "http://lzlive.vojs.cn/5Fo8mMX/92/live.m3u8?",
            url = "http://lzlive.vojs.cn/5Fo8mMX/92/live.m3u8?",
            favicon = "https://images.unsplash.com/photo-1511671782779-c97d3d27a1d4?w=300",
            country = "China", state = "江苏", tags = "江苏广电官方, 魅力897, 流行经典", codec = "AAC", bitrate = 128, voteCount = 84000, latitude = 89.7f
        ),
        // 河南
        RadioStation(
            id = "preset-zz-news", name = "郑州新闻广播 FM 98.6",
            urlResolved = "http://satellitepull.cnr.cn/live/wxhnxwgb/playlist.m3u8",
            url = "http://satellitepull.cnr.cn/live/wxhnxwgb/playlist.m3u8",
            favicon = "https://images.unsplash.com/photo-1585829365295-ab7cd400c167?w=300",
            country = "China", state = "河南", tags = "郑州本地, 新闻时政, 城市脉搏", codec = "AAC", bitrate = 128, voteCount = 88000, latitude = 98.6f
        ),
        RadioStation(
            id = "preset-zz-music", name = "郑州音乐广播 FM 94.4",
            urlResolved = "http://play-radio-stream3.hndt.com/now/WUBA5hW2/chunklist.m3u8",
            url = "http://play-radio-stream3.hndt.com/now/WUBA5hW2/chunklist.m3u8",
            favicon = "https://images.unsplash.com/photo-1511671782779-c97d3d27a1d4?w=300",
            country = "China", state = "河南", tags = "郑州乐潮, 活力流行, 青年先锋", codec = "AAC", bitrate = 128, voteCount = 85000, latitude = 94.4f
        ),
        RadioStation(
            id = "preset-zz-classic", name = "郑州经典音乐广播 FM 107.9",
            urlResolved = "http://play-radio-stream3.hndt.com/now/JxkyN5mR/chunklist.m3u8",
            url = "http://play-radio-stream3.hndt.com/now/JxkyN5mR/chunklist.m3u8",
            favicon = "https://images.unsplash.com/photo-1470225620780-dba8ba36b745?w=300",
            country = "China", state = "河南", tags = "郑州经典, 岁月留声, 老歌怀旧", codec = "AAC", bitrate = 128, voteCount = 82000, latitude = 107.9f
        ),
        RadioStation(
            id = "preset-hn-news", name = "河南广播电视台新闻广播",
            urlResolved = "http://satellitepull.cnr.cn/live/wxhnxwgb/playlist.m3u8",
            url = "http://satellitepull.cnr.cn/live/wxhnxwgb/playlist.m3u8",
            favicon = "https://images.unsplash.com/photo-1585829365295-ab7cd400c167?w=300",
            country = "China", state = "河南", tags = "河南广电, 新闻首选, 中原视听", codec = "AAC", bitrate = 128, voteCount = 89000, latitude = 95.4f
        ),
        RadioStation(
            id = "preset-hn-music", name = "河南音乐广播 魅力音乐",
            urlResolved = "http://play-radio-stream3.hndt.com/now/WUBA5hW2/chunklist.m3u8",
            url = "http://play-radio-stream3.hndt.com/now/WUBA5hW2/chunklist.m3u8",
            favicon = "https://images.unsplash.com/photo-1514525253161-7a46d19cd819?w=300",
            country = "China", state = "河南", tags = "中原乐潮, 河南广电直连, 活力流行", codec = "AAC", bitrate = 128, voteCount = 76000, latitude = 93.6f
        ),
        RadioStation(
            id = "preset-hn-hifi", name = "河南音乐 Hi-Fi Radio",
            urlResolved = "http://play-radio-stream3.hndt.com/now/JxkyN5mR/chunklist.m3u8",
            url = "http://play-radio-stream3.hndt.com/now/JxkyN5mR/chunklist.m3u8",
            favicon = "https://images.unsplash.com/photo-1507838153414-b4b713384a76?w=300",
            country = "China", state = "河南", tags = "发烧品质, 纯净好声, 典藏音乐", codec = "AAC", bitrate = 128, voteCount = 71000, latitude = 90.0f
        ),
        RadioStation(
            id = "preset-hn-rural", name = "河南广播电视台农村广播/大象资讯",
            urlResolved = "http://satellitepull.cnr.cn/live/wxhnncgb/playlist.m3u8",
            url = "http://satellitepull.cnr.cn/live/wxhnncgb/playlist.m3u8",
            favicon = "https://images.unsplash.com/photo-1500382017468-9049fed747ef?w=300",
            country = "China", state = "河南", tags = "大象资讯, 乡村振兴, 中原大地", codec = "AAC", bitrate = 128, voteCount = 78000, latitude = 97.6f
        ),
        RadioStation(
            id = "preset-hn-traffic", name = "河南交通广播",
            urlResolved = "http://lhttp.qingting.fm/live/4866/64k.mp3",
            url = "http://lhttp.qingting.fm/live/4866/64k.mp3",
            favicon = "https://images.unsplash.com/photo-1449965408869-eaa3f722e40d?w=300",
            country = "China", state = "河南", tags = "交广领航, 中原路况, 出行无忧", codec = "MP3", bitrate = 64, voteCount = 73000, latitude = 104.1f
        ),
        // 湖北
        RadioStation(
            id = "preset-hb-traffic", name = "湖北交通广播",
            urlResolved = "http://lhttp.qingting.fm/live/339/64k.mp3",
            url = "http://lhttp.qingting.fm/live/339/64k.mp3",
            favicon = "https://images.unsplash.com/photo-1449965408869-eaa3f722e40d?w=300",
            country = "China", state = "湖北", tags = "九省通衢, 湖北交通, 伴你同行", codec = "MP3", bitrate = 64, voteCount = 72000, latitude = 107.8f
        ),
        // 湖南
        RadioStation(
            id = "preset-hunan-jinying", name = "湖南金鹰955电台",
            urlResolved = "http://lhttp.qingting.fm/live/1149/64k.mp3",
            url = "http://lhttp.qingting.fm/live/1149/64k.mp3",
            favicon = "https://images.unsplash.com/photo-1498038432885-c6f3f1b912ee?w=300",
            country = "China", state = "湖南", tags = "芒果广播, 金鹰955, 芒果潮声", codec = "MP3", bitrate = 64, voteCount = 83000, latitude = 95.5f
        ),
        // 四川
        RadioStation(
            id = "preset-sc-music", name = "四川音乐广播",
            urlResolved = "http://lhttp.qingting.fm/live/1271/64k.mp3",
            url = "http://lhttp.qingting.fm/live/1271/64k.mp3",
            favicon = "https://images.unsplash.com/photo-1511671782779-c97d3d27a1d4?w=300",
            country = "China", state = "四川", tags = "天府之声, 流行金曲, 音乐随行", codec = "MP3", bitrate = 64, voteCount = 78000, latitude = 90.0f
        ),
        RadioStation(
            id = "preset-sc-traffic988", name = "四川交通广播 988",
            urlResolved = "http://lhttp.qingting.fm/live/1273/64k.mp3",
            url = "http://lhttp.qingting.fm/live/1273/64k.mp3",
            favicon = "https://images.unsplash.com/photo-1449965408869-eaa3f722e40d?w=300",
            country = "China", state = "四川", tags = "路况直击, 畅行四川, 车载调频", codec = "MP3", bitrate = 64, voteCount = 74000, latitude = 98.8f
        ),
        // 山东
        RadioStation(
            id = "preset-sd-music", name = "山东音乐广播",
            urlResolved = "http://lhttp.qingting.fm/live/1212/64k.mp3",
            url = "http://lhttp.qingting.fm/live/1212/64k.mp3",
            favicon = "https://images.unsplash.com/photo-1470225620780-dba8ba36b745?w=300",
            country = "China", state = "山东", tags = "齐鲁乐声, 经典流行, 动听山东", codec = "MP3", bitrate = 64, voteCount = 71000, latitude = 99.1f
        ),
        RadioStation(
            id = "preset-sd-traffic", name = "山东交通广播",
            urlResolved = "http://lhttp.qingting.fm/live/1229/64k.mp3",
            url = "http://lhttp.qingting.fm/live/1229/64k.mp3",
            favicon = "https://images.unsplash.com/photo-1449965408869-eaa3f722e40d?w=300",
            country = "China", state = "山东", tags = "一路畅通, 齐鲁交通, 暖心陪伴", codec = "MP3", bitrate = 64, voteCount = 69000, latitude = 101.1f
        ),
        // 新疆
        RadioStation(
            id = "preset-xj-music", name = "新疆音乐广播",
            urlResolved = "http://lhttp.qingting.fm/live/1802/64k.mp3",
            url = "http://lhttp.qingting.fm/live/1802/64k.mp3",
            favicon = "https://images.unsplash.com/photo-1511671782779-c97d3d27a1d4?w=300",
            country = "China", state = "新疆", tags = "丝路音乐, 西域风情, 流行动感", codec = "MP3", bitrate = 64, voteCount = 65000, latitude = 102.8f
        ),
        // 河北
        RadioStation(
            id = "preset-hebei-music", name = "河北音乐广播",
            urlResolved = "http://lhttp.qingting.fm/live/1312/64k.mp3",
            url = "http://lhttp.qingting.fm/live/1312/64k.mp3",
            favicon = "https://images.unsplash.com/photo-1498038432885-c6f3f1b912ee?w=300",
            country = "China", state = "河北", tags = "燕赵之音, 活力调频, 音乐相伴", codec = "MP3", bitrate = 64, voteCount = 63000, latitude = 102.4f
        ),

        // ================= 上海 =================
        RadioStation(
            id = "preset-sh-cbn", name = "第一财经广播",
            urlResolved = "http://lhttp.qingting.fm/live/276/64k.mp3",
            url = "http://lhttp.qingting.fm/live/276/64k.mp3",
            favicon = "https://images.unsplash.com/photo-1486406146926-c627a92ad1ab?w=300",
            country = "China", state = "上海", tags = "东方财经, 全球股市, 深度分析", codec = "MP3", bitrate = 64, voteCount = 78000, latitude = 97.7f
        ),
        RadioStation(
            id = "preset-sh-news", name = "上海新闻广播",
            urlResolved = "http://lhttp.qingting.fm/live/270/64k.mp3",
            url = "http://lhttp.qingting.fm/live/270/64k.mp3",
            favicon = "https://images.unsplash.com/photo-1504711434969-e33886168f5c?w=300",
            country = "China", state = "上海", tags = "申城早新闻, 市民热线, 权威发声", codec = "MP3", bitrate = 64, voteCount = 81000, latitude = 99.0f
        ),

        // ================= 经典调频 =================
        RadioStation(
            id = "preset-classic-500", name = "中国经典500首",
            urlResolved = "http://ls.qingting.fm/live/3412131.m3u8?bitrate=64",
            url = "http://ls.qingting.fm/live/3412131.m3u8?bitrate=64",
            favicon = "https://images.unsplash.com/photo-1507838153414-b4b713384a76?w=300",
            country = "China", state = "上海", tags = "岁月如歌, 华语传世, 典藏金曲", codec = "AAC", bitrate = 64, voteCount = 95000, latitude = 100.0f
        ),
        RadioStation(
            id = "preset-xmly-music", name = "喜马拉雅音乐精选台",
            urlResolved = "https://live.ximalaya.com/radio-first-page-app/live/2629/64.m3u8",
            url = "https://live.ximalaya.com/radio-first-page-app/live/2629/64.m3u8",
            favicon = "https://images.unsplash.com/photo-1514525253161-7a46d19cd819?w=300",
            country = "China", state = "北京", tags = "品质音乐, 热门歌单, 随行相伴", codec = "AAC", bitrate = 64, voteCount = 82000, latitude = 91.8f
        ),

        // ================= 国际之声 =================
        RadioStation(
            id = "preset-rthk-1", name = "香港电台第一台 RTHK Radio 1",
            urlResolved = "http://stm.rthk.hk/radio1",
            url = "http://stm.rthk.hk/radio1",
            favicon = "https://images.unsplash.com/photo-1506973035872-a4ec16b8e8d9?w=300",
            country = "China", state = "香港", tags = "香港第一台, 港闻评论, 经典广播", codec = "MP3", bitrate = 128, voteCount = 87000, latitude = 92.6f
        ),
        RadioStation(
            id = "preset-radio-paradise", name = "Radio Paradise (摇滚经典)",
            urlResolved = "http://stream.radioparadise.com/mp3-128",
            url = "http://stream.radioparadise.com/mp3-128",
            favicon = "https://images.unsplash.com/photo-1498038432885-c6f3f1b912ee?w=300",
            country = "Global", state = "California", tags = "无损品味, 独立摇滚, 发烧音质", codec = "MP3", bitrate = 128, voteCount = 120000, latitude = 99.9f
        ),
        RadioStation(
            id = "preset-classic-fm", name = "Classic FM 伦敦古典交响台",
            urlResolved = "http://ice-the.musicradio.com/ClassicFMMP3",
            url = "http://ice-the.musicradio.com/ClassicFMMP3",
            favicon = "https://images.unsplash.com/photo-1507838153414-b4b713384a76?w=300",
            country = "Global", state = "London", tags = "纯正古典, 莫扎特, 伦敦爱乐", codec = "MP3", bitrate = 128, voteCount = 115000, latitude = 100.9f
        ),
        RadioStation(
            id = "preset-smooth-radio", name = "Smooth Radio (舒缓流行)",
            urlResolved = "https://media-ssl.musicradio.com/SmoothUK",
            url = "https://media-ssl.musicradio.com/SmoothUK",
            favicon = "https://images.unsplash.com/photo-1465847899084-d164df4dedc6?w=300",
            country = "Global", state = "London", tags = "当代轻音乐, 治愈舒缓, 醇美慢调", codec = "MP3", bitrate = 128, voteCount = 96000, latitude = 102.2f
        ),
        RadioStation(
            id = "preset-linn-jazz", name = "Linn Jazz 高品爵士",
            urlResolved = "http://radio.linn.co.uk:8000/autodj",
            url = "http://radio.linn.co.uk:8000/autodj",
            favicon = "https://images.unsplash.com/photo-1511192336575-5a79af67a629?w=300",
            country = "Global", state = "Scotland", tags = "苏格兰名厂, 发烧爵士, 蓝调微醺", codec = "MP3", bitrate = 128, voteCount = 89000, latitude = 95.0f
        ),
        RadioStation(
            id = "preset-bbc-world", name = "BBC World Service 环球资讯",
            urlResolved = "http://stream.live.vc.bbcmedia.co.uk/bbc_world_service",
            url = "http://stream.live.vc.bbcmedia.co.uk/bbc_world_service",
            favicon = "https://images.unsplash.com/photo-1504711434969-e33886168f5c?w=300",
            country = "Global", state = "London", tags = "英伦之声, 全球视野, 深度透视", codec = "MP3", bitrate = 128, voteCount = 108000, latitude = 94.8f
        ),

        // ================= 专注 / 氛围 / 电子 =================
        RadioStation(
            id = "preset-nightwave-plaza", name = "Nightwave Plaza 蒸汽波电台",
            urlResolved = "https://radio.plaza.one/mp3",
            url = "https://radio.plaza.one/mp3",
            favicon = "https://images.unsplash.com/photo-1518709268805-4e9042af9f23?w=300",
            country = "Global", state = "Cyber", tags = "Vaporwave, 赛博复古, 霓虹梦境", codec = "MP3", bitrate = 128, voteCount = 88000, latitude = 88.0f
        ),
        RadioStation(
            id = "preset-somafm-groove", name = "SomaFM: Groove Salad",
            urlResolved = "https://ice6.somafm.com/groovesalad-128-mp3",
            url = "https://ice6.somafm.com/groovesalad-128-mp3",
            favicon = "https://images.unsplash.com/photo-1470225620780-dba8ba36b745?w=300",
            country = "Global", state = "San Francisco", tags = "Chillout, 电子慢摇, 氛围环境音", codec = "MP3", bitrate = 128, voteCount = 99000, latitude = 96.0f
        ),
        RadioStation(
            id = "preset-somafm-drone", name = "SomaFM: Drone Zone",
            urlResolved = "https://ice6.somafm.com/dronezone-128-mp3",
            url = "https://ice6.somafm.com/dronezone-128-mp3",
            favicon = "https://images.unsplash.com/photo-1451187580459-43490279c0fa?w=300",
            country = "Global", state = "San Francisco", tags = "太空冥想, 深度睡眠, 空灵音景", codec = "MP3", bitrate = 128, voteCount = 93000, latitude = 93.3f
        ),
        RadioStation(
            id = "preset-dance-wave", name = "Dance Wave! 动感舞曲",
            urlResolved = "https://dancewave.online/dance.mp3",
            url = "https://dancewave.online/dance.mp3",
            favicon = "https://images.unsplash.com/photo-1516450360452-9312f5e86fc7?w=300",
            country = "Global", state = "Budapest", tags = "EDM, 顶级俱乐部, 活力节拍", codec = "MP3", bitrate = 128, voteCount = 77000, latitude = 105.0f
        ),
        RadioStation(
            id = "preset-rock-antenne", name = "Rock Antenne 摇滚天线",
            urlResolved = "https://stream.rockantenne.de/rockantenne/stream/mp3",
            url = "https://stream.rockantenne.de/rockantenne/stream/mp3",
            favicon = "https://images.unsplash.com/photo-1498038432885-c6f3f1b912ee?w=300",
            country = "Global", state = "Munich", tags = "德国摇滚, 硬摇金属, 经典吉他", codec = "MP3", bitrate = 128, voteCount = 81000, latitude = 103.5f
        )
    )

    // 按场景分组的精选电台列表
    val featuredStations: List<RadioStation> by lazy { listOfNotNull(
        // 核心精选推荐
        findStationById("preset-cnr-voice"),
        findStationById("preset-gd-music"),
        findStationById("preset-cctv13-news"),
        findStationById("preset-sz-feiyang971"),
        findStationById("preset-js-music"),
        findStationById("preset-classic-500"),
        findStationById("preset-hunan-jinying"),
        findStationById("preset-xmly-music"),
        findStationById("preset-cctv1-general"),
        findStationById("preset-cnr-econ"),
        findStationById("preset-cri-news"),
        findStationById("preset-sc-music"),
        findStationById("preset-rthk-1"),
        findStationById("preset-sh-cbn"),
        findStationById("preset-hn-hifi"),
        findStationById("preset-sd-music"),
        findStationById("preset-gd-zhujiang"),
        findStationById("preset-classic-fm")
    ) }

    /**
     * Each id is looked up separately, in the order written, and listOfNotNull drops any lookup
     * that returns null. The resulting list therefore never contains null, and its length equals
     * the number of ids that were found. Here all 12 ids are present in the table. Being lazy, the
     * list is computed once on first read, with Kotlin's default synchronized lazy, and every
     * later read returns that same list.
     */
    val commuteStations: List<RadioStation> by lazy { listOfNotNull(
        findStationById("preset-gd-music"),
        findStationById("preset-sz-feiyang971"),
        findStationById("preset-js-music"),
        findStationById("preset-hunan-jinying"),
        findStationById("preset-xmly-music"),
        findStationById("preset-sc-music"),
        findStationById("preset-hn-music"),
        findStationById("preset-sd-music"),
        findStationById("preset-xj-music"),
        findStationById("preset-hebei-music"),
        findStationById("preset-dance-wave"),
        findStationById("preset-smooth-radio")
    ) }

    /**
     * Six ids for traffic-channel entries, all found in the table. The order in the result is the
     * order of the ids written here, not their order in rawPresetDatabase: preset-gd-traffic comes
     * first and preset-hb-traffic comes last.
     */
    val trafficStations: List<RadioStation> by lazy { listOfNotNull(
        findStationById("preset-gd-traffic"),
        findStationById("preset-gz-traffic"),
        findStationById("preset-sc-traffic988"),
        findStationById("preset-sd-traffic"),
        findStationById("preset-hn-traffic"),
        findStationById("preset-hb-traffic")
    ) }

    /**
     * The themed lists share instances. findStationById hands back the object stored in
     * rawPresetDatabase, so preset-hn-hifi here is the very same RadioStation found in
     * featuredStations, focusStations and classicStations, not a copy made by this code.
     */
    val sleepStations: List<RadioStation> by lazy { listOfNotNull(
        findStationById("preset-somafm-drone"),
        findStationById("preset-somafm-groove"),
        findStationById("preset-smooth-radio"),
        findStationById("preset-classic-fm"),
        findStationById("preset-nightwave-plaza"),
        findStationById("preset-hn-hifi")
    ) }

    /**
     * Membership is fixed by id only, not by tags or codec. This is why an entry such as
     * preset-cctv3-arts appears here next to music streams. All six ids are found in the table.
     */
    val focusStations: List<RadioStation> by lazy { listOfNotNull(
        findStationById("preset-linn-jazz"),
        findStationById("preset-classic-fm"),
        findStationById("preset-somafm-groove"),
        findStationById("preset-hn-hifi"),
        findStationById("preset-classic-500"),
        findStationById("preset-cctv3-arts")
    ) }

    /**
     * Ten ids, each found in the table. The list mixes national, regional and Hong Kong entries,
     * because selection here ignores the state and country fields entirely.
     */
    val newsStations: List<RadioStation> by lazy { listOfNotNull(
        findStationById("preset-cnr-voice"),
        findStationById("preset-cctv13-news"),
        findStationById("preset-cctv1-general"),
        findStationById("preset-cri-news"),
        findStationById("preset-cnr-econ"),
        findStationById("preset-ifeng-info"),
        findStationById("preset-sh-news"),
        findStationById("preset-gd-news"),
        findStationById("preset-rthk-1"),
        findStationById("preset-sh-cbn")
    ) }

    /**
     * Six ids, each resolved in the written order. Changing an id here changes the list silently
     * if that id is missing from the table, because listOfNotNull skips the null lookup without
     * any error.
     */
    val classicStations: List<RadioStation> by lazy { listOfNotNull(
        findStationById("preset-classic-500"),
        findStationById("preset-hn-hifi"),
        findStationById("preset-gd-zhujiang"),
        findStationById("preset-ifeng-chinese"),
        findStationById("preset-cri-chinese"),
        findStationById("preset-cctv4-inter")
    ) }

    /**
     * Five ids. Entries can belong to several themes at once; for example, preset-sz-feiyang971 is
     * also in commuteStations and featuredStations.
     */
    val rockStations: List<RadioStation> by lazy { listOfNotNull(
        findStationById("preset-rock-antenne"),
        findStationById("preset-radio-paradise"),
        findStationById("preset-dance-wave"),
        findStationById("preset-hunan-jinying"),
        findStationById("preset-sz-feiyang971")
    ) }

    /**
     * Selection is by id, not by the country field. preset-rthk-1 has country "China" but is
     * included here, while the other eight entries have country "Global".
     */
    val worldStations: List<RadioStation> by lazy { listOfNotNull(
        findStationById("preset-rthk-1"),
        findStationById("preset-bbc-world"),
        findStationById("preset-classic-fm"),
        findStationById("preset-radio-paradise"),
        findStationById("preset-linn-jazz"),
        findStationById("preset-somafm-groove"),
        findStationById("preset-somafm-drone"),
        findStationById("preset-dance-wave"),
        findStationById("preset-rock-antenne")
    ) }

    /**
     * This list is chosen by a case-sensitive name prefix instead of by ids. It picks up the 14
     * entries whose names begin with "CCTV", in table order, so CCTV-13 comes first and CCTV-17
     * last. An entry added later with a matching prefix joins this list automatically.
     */
    val tvAudioStations: List<RadioStation> by lazy { rawPresetDatabase.filter { it.name.startsWith("CCTV") } }

    /**
     * Entries from the national broadcasters, resolved by id like the lists above. Any id that is
     * not found adds nothing, so the list keeps only the entries that actually exist.
     */
    val nationalStations: List<RadioStation> by lazy { listOfNotNull(
        // 国家电台
        findStationById("preset-cnr-voice"),
        findStationById("preset-cnr-econ"),
        findStationById("preset-cnr-music"),
        findStationById("preset-cctv13-news"),
        findStationById("preset-cctv1-general")
    ) }

    // ===== 公共 API =====
    fun findStationById(id: String): RadioStation? {
        // This is a linear scan with exact, case-sensitive equality, and it returns null when no
        // entry has that id. For example, "preset-cnr-voice" returns the CNR-1 entry, while
        // "PRESET-CNR-VOICE" returns null. Each call walks the table from the start.
        return rawPresetDatabase.firstOrNull { it.id == id }
    }

    /**
     * The getter runs on every read but returns the same lazily built featuredStations list. The
     * first read of either property therefore triggers the featured lookups.
     */
    val defaultStations: List<RadioStation> get() = featuredStations
    
    // ===== 智能匹配系统 =====
    val allStations: List<RadioStation> 
        get() = rawPresetDatabase

    /**
     * 省份或城市的简称，也是探索页省份标签的写法
     */
    fun shortProvinceName(province: String): String =
        province.trim()
            .removeSuffix("省")
            .removeSuffix("市")
            .removeSuffix("壮族自治区")
            .removeSuffix("回族自治区")
            .removeSuffix("维吾尔自治区")
            .removeSuffix("自治区")
            .removeSuffix("特别行政区")

    /**
     * 根据省份或城市名称智能检索电台
     */
    fun findStationsByProvince(province: String): List<RadioStation> {
        // shortProvinceName trims the input and then removes each suffix at most once, in a fixed
        // order. The specific autonomous-region suffixes come before the bare "自治区". Because of
        // that, "新疆维吾尔自治区" becomes "新疆", which equals the state of preset-xj-music. If "自治区" were
        // stripped first, the result would be "新疆维吾尔", which matches nothing.
        val target = shortProvinceName(province)
        
        // Every string contains the empty string, so without this guard an input such as "省" or "
        // ", which reduces to nothing, would match all 61 entries.
        if (target.isBlank()) return emptyList()

        // Uses substring matching on state, name and tags, ignoring case for Latin letters. For
        // example, "河南省" reduces to "河南" and returns the 8 entries whose state is 河南. "california"
        // is not shortened and matches the state "California" of preset-radio-paradise. A null
        // state simply does not match, and the name and tags are still checked.
        return rawPresetDatabase.filter { station ->
            station.state?.contains(target, ignoreCase = true) == true ||
            station.name.contains(target, ignoreCase = true) ||
            station.tags.contains(target, ignoreCase = true)
        }
    }

    /**
     * 根据关键字智能检索电台 (名字、标签、地区、国家)
     */
    fun findStationsByKeyword(keyword: String): List<RadioStation> {
        // Only surrounding whitespace is removed here. Unlike the province and city searches, no
        // suffixes are stripped, so "上海市" is searched as it stands.
        val target = keyword.trim()
        // Returns an empty result for an empty or whitespace-only keyword, instead of letting
        // contains("") match every entry.
        if (target.isBlank()) return emptyList()

        // An entry matches when any one of name, tags, state or country contains the keyword,
        // ignoring case. For example, "china" returns the 51 entries whose country is "China", and
        // "London" returns the three entries with that state. The result keeps table order, and an
        // entry that matches several fields still appears once.
        return rawPresetDatabase.filter { station ->
            station.name.contains(target, ignoreCase = true) ||
            station.tags.contains(target, ignoreCase = true) ||
            station.state?.contains(target, ignoreCase = true) == true ||
            station.country.contains(target, ignoreCase = true)
        }
    }

    /**
     * 支持多关键字OR匹配（任一关键字命中即可）
     */
    fun findStationsByKeywords(keywords: Collection<String>): List<RadioStation> {
        // Each keyword is trimmed and lower-cased with Kotlin's locale-independent lowercase(),
        // and blank keys are dropped. For example, ["  Jazz ", "", "交通"] becomes ["jazz", "交通"].
        // Duplicate keys cost only repeated checks and never duplicate results.
        val normalized = keywords
            .map { it.trim().lowercase() }
            .filter { it.isNotBlank() }

        // When the collection is empty, or every key is blank, the result is empty rather than the
        // whole table.
        if (normalized.isEmpty()) return emptyList()

        // Because this filters the table, each entry appears at most once and in table order,
        // whatever the order of the keys. The combined text is rebuilt for every entry on every
        // call.
        return rawPresetDatabase.filter { station ->
            val indexedText = buildString {
                // All four fields are joined into one lower-cased string, so a single contains
                // check per key covers them all. This replaces the per-field ignoreCase checks
                // used in the other searches.
                append(station.name)
                // Without the separators, the end of one field would run straight into the next
                // and could form text that appears in neither field. With them, a key that itself
                // contains a space can still span two fields. For example, "北京 china" matches
                // because "北京" (state) is followed by " " and then "china" (country).
                append(" ")
                append(station.tags)
                append(" ")
                // A null state adds an empty string, so the separators stay in place and no
                // literal "null" text enters the index.
                append(station.state.orEmpty())
                append(" ")
                append(station.country)
            }.lowercase()

            // This is an OR match, so one hit is enough. With ["jazz", "交通"], "jazz" catches the
            // Linn Jazz entry and "交通" catches the six traffic entries through their names or
            // tags, giving 7 results.
            normalized.any { key -> indexedText.contains(key) }
        }
    }

    /**
     * 根据城市名称智能检索电台
     */
    fun findStationsByCity(city: String): List<RadioStation> {
        // Suffixes are stripped one at a time in this order, at most one occurrence each. For
        // example, "深圳市" becomes "深圳", which matches the name "深圳飞扬971 音乐调频" and the tag "深圳飞扬".
        // The order matters, because a shorter suffix removed earlier can change which later
        // suffix still applies: "地区" goes before "区". "州" goes only from names longer than two
        // characters, as in "广州" it is part of the name.
        val target = city.trim()
            .removeSuffix("市")
            .removeSuffix("地区")
            .removeSuffix("区")
            .removeSuffix("县")
            .removeSuffix("盟")
            .let { if (it.length > 2) it.removeSuffix("州") else it }
        
        // These checks run on the stripped target. An input such as "郑州市" becomes "郑州", and since
        // that is only two characters, "州" is kept. Blank input and the three placeholder strings
        // "全城通用", "全省通用" and "全区通用" give an empty result instead of being searched. Those
        // placeholders end in none of the stripped suffixes, so they reach this check unchanged.
        if (target.isBlank() || target == "全城通用" || target == "全省通用" || target == "全区通用") return emptyList()
        
        // Only name and tags are searched here, not state or country, so an entry matches only if
        // its name or tags carry the city. Tracing "郑州市": the target "郑州" matches the three 郑州
        // entries through their names and tags, in table order.
        return rawPresetDatabase.filter { station ->
            station.name.contains(target, ignoreCase = true) ||
            station.tags.contains(target, ignoreCase = true)
        }
    }

    /**
     * Counts by running the full findStationsByKeywords filter, so it costs the same as a search.
     * For the example keys above it gives 7, and it gives 0 for an empty collection or one holding
     * only blank keys.
     */
    fun countMatchingStations(keywords: Collection<String>): Int {
        return findStationsByKeywords(keywords).size
    }
}
