package com.android.appfw;

public final class R {

    private R() {}

    public static final class style {

        private style (){};

        public static int CustomDialog = 2131755251;
    }
}
