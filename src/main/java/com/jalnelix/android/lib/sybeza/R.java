package com.jalnelix.android.lib.sybeza;

public final class R {

    public static final class drawable {

        public static final int wdb_sybeza_close_pop = 0x46010000;
        public static final int wdb_sybeza_close_window = 0x46010001;
    }

    public static final class id {

        public static final int wdb_sybeza_center_window = 0x46020000;
        public static final int wdb_sybeza_page_name = 0x46020001;
        public static final int wdb_sybeza_pop_window = 0x46020002;
        public static final int wdb_sybeza_search_keyword = 0x46020003;
    }

}
