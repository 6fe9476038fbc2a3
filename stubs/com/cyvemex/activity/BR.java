/*
 * Stand-in for the BR class the data binding compiler generates for com.cyvemex.activity.
 * The app code passes these ids as literals (notifyPropertyChanged(n) in the @Bindable beans, setVariable/notify
 * in the binding classes); the names are the bindable properties and layout variables those literals belong to.
 */
package com.cyvemex.activity;

public class BR {
    public static final int _all = 0;
    public static final int presenter = 1;
    public static final int actorName = 2;
    public static final int avatar = 3;
    public static final int bindMember = 4;
    public static final int content = 5;
    public static final int name = 6;
    public static final int payment = 7;
    public static final int repeatTime = 8;
    public static final int taskInfo = 9;
    public static final int taskRepeat = 10;
    public static final int taskTotal = 11;
    public static final int title = 12;
    public static final int total = 13;
    public static final int uploadPic = 14;
    public static final int workBenchInfo = 15;
}
