package com.tencent.tbs.tbsfile;

public final class R {

    public static final class string {

        private string() {

        }

        public static int app_name = 0x7f0e0095;
    }

    private R() {

    }
}
