/*
 * Holds one process-wide int state, -1 until set, in a singleton that getInstance creates on its
 * first call and reuses afterwards.
 */
package com.fennonix.lib.manager.app;

public class AppState {
    public static AppState instance;
    public int state = -1;

    public static AppState getInstance() {
        if(instance == null){
            instance = new AppState();
        }
        return instance;
    }


    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
