package com.belnevio.fm;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int app_icon = 0x7f050001;
        public static int wechat_qrcode = 0x7f05006d;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0a0000;
        public static int ic_launcher_round = 0x7f0a0001;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0c0001;
        public static int car_mode = 0x7f0c000a;
        public static int channel_description = 0x7f0c000b;
        public static int channel_name = 0x7f0c000c;
        public static int favorites = 0x7f0c0049;
        public static int frequency_mhz = 0x7f0c004a;
        public static int history = 0x7f0c004b;
        public static int live_stream = 0x7f0c004e;
        public static int on_air = 0x7f0c0091;
        public static int record_audio = 0x7f0c0094;
        public static int sleep_timer = 0x7f0c0096;
        public static int station_radar = 0x7f0c0097;
        public static int station_studio = 0x7f0c0098;
    }

    public static final class style {
        private style() {}
        public static int Theme_DragonFM = 0x7f0d002d;
    }

    public static final class xml {
        private xml() {}
        public static int file_paths = 0x7f0f0000;
        public static int network_security_config = 0x7f0f0001;
    }
}
