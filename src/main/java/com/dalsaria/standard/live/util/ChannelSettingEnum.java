package com.dalsaria.standard.live.util;

/**
 * The rows of the settings panels: picture ratio, decoder, definition, favourite, programme list
 * and feedback. The type is what the preferences store; the content carries the chosen value where
 * a row has one (the definition id).
 */
public enum ChannelSettingEnum {
    FIT_SCREEN(1),
    FULL_SCREEN(2),
    SIXTEEN_TO_NINE(3),
    FOUR_TO_THREE(4),
    PLAYER_HARD_DECODE(11),
    PLAYER_SOFT_DECODE(12),
    PLAYER_SYSTEM_DECODE(13),
    SETTING_DEFINITION(21),
    ADD_FAVORITE(31),
    PROGRAM_LIST(32),
    QUESTION_FEED(33);

    private final int type;
    private String content;

    ChannelSettingEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
