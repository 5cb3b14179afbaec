package com.obvilor.wheel;

public final class R {
    public static final class color {
        public static final int cacheColor=0x7f050000;
        public static final int linecolor=0x7f050001;
    }

    public static final class drawable {
        public static final int wheel_val=0x7f0201ab;
    }

    public static final class string {
        public static final int app_name=0x7f060000;
    }

    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
