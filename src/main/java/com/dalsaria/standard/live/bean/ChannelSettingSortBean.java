/*
 * Groups a list of channel setting items under one title, with a flag for whether the group has a
 * choose view. Each item is a non-static inner class instance, so it can only be built from an
 * existing group, as in group.new ChannelSettingBean(type, title). Every item keeps a reference to
 * the group it was created from. That tie holds even if the item is later put into another group's
 * list.
 */
package com.dalsaria.standard.live.bean;

import com.dalsaria.standard.live.util.ChannelSettingEnum;

import java.util.ArrayList;
import java.util.List;

public class ChannelSettingSortBean {

    /**
     * Starts as an empty list, so getSettingBeans is non-null until the setter is given null. The
     * setter stores the passed reference instead of copying it.
     */
    private List<ChannelSettingBean> settingBeans = new ArrayList<>();
    private String title;
    /**
     * Defaults to false.
     */
    private boolean isHaveChooseView;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ChannelSettingBean> getSettingBeans() {
        return settingBeans;
    }

    public void setSettingBeans(List<ChannelSettingBean> settingBeans) {
        this.settingBeans = settingBeans;
    }

    public boolean isHaveChooseView() {
        return isHaveChooseView;
    }

    public void setHaveChooseView(boolean haveChooseView) {
        isHaveChooseView = haveChooseView;
    }

    /**
     * Inner, not static: creating one needs an enclosing ChannelSettingSortBean instance, and the
     * item holds a reference to it.
     */
    public class ChannelSettingBean {
        private ChannelSettingEnum settingEnum;
        private String title;
        private boolean isChooseIcon;
        /**
         * Set only by the four-argument constructor or setId; null otherwise.
         */
        private String id;

        /**
         * isChooseIcon defaults to false and id to null.
         */
        public ChannelSettingBean(ChannelSettingEnum settingEnum, String title) {
            this.settingEnum = settingEnum;
            this.title = title;
        }

        public ChannelSettingBean(ChannelSettingEnum settingEnum, String title, boolean isChooseIcon) {
            this.settingEnum = settingEnum;
            this.title = title;
            this.isChooseIcon = isChooseIcon;
        }

        public ChannelSettingBean(ChannelSettingEnum settingEnum, String title, boolean isChooseIcon, String id) {
            // Reuses the three-argument constructor for the shared fields, then adds only the id.
            this(settingEnum, title, isChooseIcon);
            this.id = id;
        }

        public ChannelSettingEnum getSettingEnum() {
            return settingEnum;
        }

        public void setSettingEnum(ChannelSettingEnum settingEnum) {
            this.settingEnum = settingEnum;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean isChooseIcon() {
            return isChooseIcon;
        }

        public void setChooseIcon(boolean chooseIcon) {
            isChooseIcon = chooseIcon;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
