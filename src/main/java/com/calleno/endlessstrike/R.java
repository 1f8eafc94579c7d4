package com.calleno.endlessstrike;

/** Wrapper class for accessing Unity project resources from code in the merged application. */
public final class R {

    private R() {}

    public static final class string {
        private string() {}
        public static final int app_name = 2131492894;
    }

    public static final class style {
        private style() {}
        public static final int BaseUnityTheme = 2131558566;
        public static final int UnityThemeSelector = 2131558704;
        public static final int UnityThemeSelector_Translucent = 2131558705;
    }

    public static final class drawable {
        private drawable() {}
        public static final int app_icon = 2131099734;
        public static final int unity_static_splash = 2131099850;
    }
}
