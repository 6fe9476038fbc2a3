// Stand-in for the onemulti library (com.ycdyng.onemulti.OneActivity, not served): one activity
// that hosts a stack of MultiFragment pages in its content view. The first page comes from the
// "MULTI_FRAGMENT_CLASS_NAME" extra (a class name or a Class) or from getFragmentClass(); pages
// are pushed with startFragment(Intent) (the Intent's component names the fragment class, its
// extras become the arguments, the flags of class b shape the stack), popped with
// MultiFragment.finish(), and results go back to the page that asked through onFragmentResult.
package com.ycdyng.onemulti;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OneActivity extends FragmentActivity {

    static final String EXTRA_FRAGMENT_CLASS = "MULTI_FRAGMENT_CLASS_NAME";
    private static final String STATE_TAGS = "one_multi_fragment_tags";

    /** Pages from bottom to top. */
    private final List<MultiFragment> stack = new ArrayList<MultiFragment>();
    private int tagSeq;

    /**
     * The page shown first when the starting Intent names none. Subclasses that always host the
     * same page return its class.
     */
    protected Class getFragmentClass() {
        return null;
    }

    /** The view the pages are placed in. */
    protected int getContainerId() {
        return android.R.id.content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            ArrayList<String> tags = savedInstanceState.getStringArrayList(STATE_TAGS);
            FragmentManager fm = getSupportFragmentManager();
            if (tags != null) {
                for (String tag : tags) {
                    Fragment f = fm.findFragmentByTag(tag);
                    if (f instanceof MultiFragment) {
                        stack.add((MultiFragment) f);
                    }
                }
                tagSeq = tags.size() + savedInstanceState.getInt(STATE_TAGS + "_seq", 0);
            }
            if (!stack.isEmpty()) {
                return;
            }
        }
        Class<?> cls = null;
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_FRAGMENT_CLASS)) {
            Serializable value = intent.getSerializableExtra(EXTRA_FRAGMENT_CLASS);
            if (value instanceof Class) {
                cls = (Class<?>) value;
            } else if (value != null) {
                try {
                    cls = Class.forName(value.toString());
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        if (cls == null) {
            cls = getFragmentClass();
        }
        if (cls != null) {
            MultiFragment first = newFragment(cls);
            first.setArguments(intent == null ? null : intent.getExtras());
            push(first, null, false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ArrayList<String> tags = new ArrayList<String>();
        for (MultiFragment f : stack) {
            tags.add(f.getTag());
        }
        outState.putStringArrayList(STATE_TAGS, tags);
        outState.putInt(STATE_TAGS + "_seq", tagSeq);
    }

    /** Opens the page the Intent names (its component class), with the Intent's extras. */
    public void startFragment(Intent intent) {
        startFragment(intent, null, 0);
    }

    /** Opens a page whose result goes to {@code from}.onFragmentResult(requestCode, ...). */
    public void startFragmentForResult(Intent intent, int requestCode, MultiFragment from) {
        startFragment(intent, from, requestCode);
    }

    void startFragment(Intent intent, MultiFragment from, int requestCode) {
        Class<?> cls = fragmentClassOf(intent);
        if (cls == null) {
            throw new IllegalArgumentException("no fragment class in " + intent);
        }
        int flags = intent.getFlags();
        boolean animate = (flags & b.e) != b.e;
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            // the new page replaces everything below it
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            for (MultiFragment f : stack) {
                ft.remove(f);
            }
            stack.clear();
            ft.commitAllowingStateLoss();
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            int index = indexOfClass(cls);
            if (index >= 0) {
                MultiFragment existing = stack.get(index);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                while (stack.size() > index + 1) {
                    ft.remove(stack.remove(stack.size() - 1));
                }
                ft.show(existing);
                ft.commitAllowingStateLoss();
                return;
            }
        }
        MultiFragment fragment = newFragment(cls);
        fragment.setArguments(intent.getExtras());
        if (from != null) {
            fragment.setTargetFragment(from, requestCode);
        }
        push(fragment, from, animate);
    }

    private void push(MultiFragment fragment, MultiFragment from, boolean animate) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (animate && !stack.isEmpty()) {
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }
        if (!stack.isEmpty()) {
            ft.hide(stack.get(stack.size() - 1));
        }
        ft.add(getContainerId(), fragment, fragment.getClass().getName() + "#" + (tagSeq++));
        stack.add(fragment);
        ft.commitAllowingStateLoss();
        shown(fragment);
    }

    /** Like the library, tells a page it is seen (setUserVisibleHint) once it shows with its view. */
    private void shown(final MultiFragment page) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (page.isAdded() && !page.isHidden() && page.getView() != null) {
                    page.setUserVisibleHint(true);
                }
            }
        });
    }

    /**
     * Closes a page. The page below it is shown again and, when the closed page was opened for a
     * result, gets that result. Closing the last page closes the activity.
     */
    public void finishFragment(MultiFragment fragment) {
        int index = stack.indexOf(fragment);
        if (index < 0) {
            return;
        }
        boolean top = index == stack.size() - 1;
        stack.remove(index);
        if (stack.isEmpty()) {
            if (fragment.resultSet) {
                setResult(fragment.resultCode, fragment.resultData);
            }
            finish();
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        ft.remove(fragment);
        if (top) {
            ft.show(stack.get(stack.size() - 1));
        }
        ft.commitAllowingStateLoss();
        if (top) {
            shown(stack.get(stack.size() - 1));
        }
        Fragment target = fragment.getTargetFragment();
        if (target instanceof MultiFragment && stack.contains(target)) {
            ((MultiFragment) target).onFragmentResult(fragment.getTargetRequestCode(),
                    fragment.resultCode, fragment.resultData);
        }
    }

    /** The page on top, or null. */
    public Fragment getVisibleFragment() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** The newest page of the given class on the stack, or null. */
    public Fragment getFragment(Class<?> cls) {
        int index = indexOfClass(cls);
        return index < 0 ? null : stack.get(index);
    }

    @Override
    public void onBackPressed() {
        MultiFragment top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top == null) {
            super.onBackPressed();
        } else if (!top.onBackPressed()) {
            finishFragment(top);
        }
    }

    private int indexOfClass(Class<?> cls) {
        if (cls == null) {
            return -1;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).getClass() == cls) {
                return i;
            }
        }
        return -1;
    }

    private Class<?> fragmentClassOf(Intent intent) {
        ComponentName component = intent.getComponent();
        String name = component != null ? component.getClassName() : null;
        if (name == null && intent.hasExtra(EXTRA_FRAGMENT_CLASS)) {
            Serializable value = intent.getSerializableExtra(EXTRA_FRAGMENT_CLASS);
            if (value instanceof Class) {
                return (Class<?>) value;
            }
            name = value == null ? null : value.toString();
        }
        if (name == null) {
            return null;
        }
        try {
            return Class.forName(name, true, getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(name + " not found", e);
        }
    }

    private MultiFragment newFragment(Class<?> cls) {
        try {
            return (MultiFragment) cls.newInstance();
        } catch (InstantiationException e) {
            throw new IllegalArgumentException(cls + " cannot be instantiated", e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(cls + " is inaccessible", e);
        }
    }
}
