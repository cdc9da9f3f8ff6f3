/*
 * Describes a title-bar button: its label, image, action, script, back resource and click
 * listener. The Action string definition restricts action to the eight constants below only
 * through lint checks, since SOURCE retention drops the annotation from compiled code. Factory
 * methods build the standard back, back-and-close and close buttons with Chinese labels and the
 * matching action.
 */
package com.calsalia.app.maia.base.entity;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Desc: 按钮数据对象
 */

public class ButtonBean {

    /**
     * StringDef only guides lint; at runtime any string, including null, can still be assigned to
     * action through the public field.
     */
    @StringDef({
            BACK,
            CLOSE,
            RELOAD,
            JS,
            FLOAT,
            FLOAT_CLOSE,
            LEFTTITLE,
            BACKCLOSE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Action {
    }

    public static final String BACK = "back";
    public static final String CLOSE = "close";
    public static final String RELOAD = "reload";
    public static final String FLOAT = "float";
    public static final String FLOAT_CLOSE = "float_close";
    public static final String JS = "js";
    public static final String LEFTTITLE = "lefttitle";
    public static final String BACKCLOSE = "backclose";

    public String title;

    public String customized;

    public String image;

    public
    @Action
    String action;

    public String js;

    public int backRes;

    /**
     * The field and the nested interface share the name onBtnClickListener; the field's declared
     * type resolves to the interface.
     */
    public onBtnClickListener onBtnClickListener;

    public static ButtonBean newBackButton() {
        ButtonBean btn = new ButtonBean();
        btn.setTitle("返回");
        btn.setAction(ButtonBean.BACK);
        return btn;
    }

    public static ButtonBean newBackCloseButton() {
        ButtonBean btn = new ButtonBean();
        btn.setTitle("返回");
        btn.setAction(ButtonBean.BACKCLOSE);
        return btn;
    }

    public static ButtonBean newCloseButton() {
        ButtonBean btn = new ButtonBean();
        btn.setTitle("关闭");
        btn.setAction(ButtonBean.CLOSE);
        return btn;
    }

    /**
     * toString leaves out customized, backRes and the listener, so two buttons with identical
     * output may still differ.
     */
    @Override
    public String toString() {
        return "ButtonBean{" +
                "title='" + title + '\'' +
                ", image='" + image + '\'' +
                ", action='" + action + '\'' +
                ", js='" + js + '\'' +
                '}';
    }

    public int getBackRes() {
        return backRes;
    }

    public void setBackRes(int backRes) {
        this.backRes = backRes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAction() {
        return action;
    }

    public void setAction(@Action String action) {
        this.action = action;
    }

    public String getJs() {
        return js;
    }

    public void setJs(String js) {
        this.js = js;
    }

    public onBtnClickListener getOnBtnClickListener() {
        return onBtnClickListener;
    }

    public void setOnBtnClickListener(ButtonBean.onBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    public String getCustomized() {
        return customized;
    }

    public void setCustomized(String customized) {
        this.customized = customized;
    }

    /**
     * Callback receiving a URL and a name when a button is clicked; the values passed are chosen
     * by whichever code invokes it.
     */
    public interface onBtnClickListener {
        void onClick(String url, String name);
    }
}
