/*
 * Carries what a BaseOneMultiActivity needs to start a fragment: the fragment class, the fragment
 * that started it (if any), and extras created on first use. The put methods return the same
 * instance so calls can be chained.
 */
package com.brivinex.eke.activity.view.widget.onemulti.model;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.io.Serializable;

/**
 * 在 BaseOneMultiActivity 中启动Fragment用的"Intent"：要启动的Fragment类、参数，
 * 以及发起的Fragment（startFragmentForResult 时接收结果）
 */
public class BaseIntent {

    private final Class<?> cls;

    /**
     * 发起的Fragment，从Activity发起时为null
     */
    private final Fragment fragment;

    /**
     * Null until a put method runs, so getExtras can return null.
     */
    private Bundle extras;

    public BaseIntent(Context context, Class<?> cls) {
        this.cls = cls;
        this.fragment = null;
    }

    public BaseIntent(Fragment fragment, Class<?> cls) {
        this.cls = cls;
        this.fragment = fragment;
    }

    public Class<?> getCls() {
        return cls;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public Bundle getExtras() {
        return extras;
    }

    public BaseIntent putExtra(String name, Serializable value) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putSerializable(name, value);
        return this;
    }

    public BaseIntent putExtras(Bundle bundle) {
        if (extras == null) {
            extras = new Bundle();
        }
        // A null bundle still leaves an empty extras bundle in place.
        if (bundle != null) {
            extras.putAll(bundle);
        }
        return this;
    }
}
