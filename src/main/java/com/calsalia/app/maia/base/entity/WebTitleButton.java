/*
 * Pairs a view with a title-bar slot number; LayoutPosition supplies slot constants 1 to 4 for the
 * left and right positions, and the empty constructor leaves view null and position 0, which
 * matches no slot.
 */
package com.calsalia.app.maia.base.entity;

import android.view.View;

public class WebTitleButton {

    public View view;
    public int position;
    public class LayoutPosition{
        public static final int LEFT_FIRST = 1;
        public static final int LEFT_SECOND = 2;
        public static final int RIGHT_FIRST = 3;
        public static final int RIGHT_SECOND = 4;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
    public WebTitleButton(View view,int position){
        this.view = view;
        this.position = position;
    }
    public WebTitleButton(){

    }
}
