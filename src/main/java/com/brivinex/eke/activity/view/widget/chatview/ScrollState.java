/*
 * Three scroll states, stopped, moving up or moving down, passed to onScrollStateChanged.
 */
package com.brivinex.eke.activity.view.widget.chatview;

public enum ScrollState {
    STOP, UP, DOWN
}
