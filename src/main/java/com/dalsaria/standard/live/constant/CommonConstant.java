package com.dalsaria.standard.live.constant;

/**
 * Constants shared by the screens.
 */
public final class CommonConstant {

    private CommonConstant() {
    }

    /**
     * Durations of the menu animations, in ms.
     */
    public static final class AnimationTime {
        public static final long PLAY_MENU_TIME = 300;
        public static final long SETTING_MENU_TIME = 200;
        public static final long FIRST_SETTING_HIDE_TIME = 150;
    }

    /**
     * The SDK's state in the boot report.
     */
    public static final class BootReport {
        public static final String USING = "using";
        public static final String BACKGROUND = "background";
    }

    /**
     * The HTML pages of the API host; ?index= picks user agreement (0), privacy policy (1) or the
     * purchase agreement (2).
     */
    public static final class HtmlUrlConstant {
        public static final String HTML_USER_PROTOCOL = "http://testapi.live.example/publics/protocol";
    }
}
