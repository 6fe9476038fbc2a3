package com.brivinex.eke.activity.view.widget;

import android.view.View;

import com.brivinex.eke.activity.model.vo.NoticeBean;

/**
 * notice message create abstract factory
 */
public abstract class NoticeViewFactory {

    /**
     * create view
     */
    public abstract View createView(NoticeBean bean);

    /**
     * bind view
     */
    public abstract void bindView(View v, NoticeBean bean);

    /**
     * view appear animation
     */
    public int getEnterAnimation() {
        // Default enter and exit animations are the platform fades; subclasses may override them.
        return android.R.anim.fade_in;
    }

    /**
     * view disappear animation
     */
    public int getExitAnimation() {
        return android.R.anim.fade_out;
    }

}
