// Stand-in for the onemulti library (com.ycdyng.onemulti, not served): the flag constants of its
// shrunk class "b", set on an Intent that OneActivity.startFragment / MultiFragment.startFragment
// reads. Values are the Intent flags whose meaning the stand-in applies to its fragment stack.
package com.ycdyng.onemulti;

import android.content.Intent;

public final class b {

    /** Reuse the fragment of that class if it is on the stack and drop everything above it. */
    public static final int a = Intent.FLAG_ACTIVITY_CLEAR_TOP;

    /** Drop every fragment on the stack; the new fragment becomes the only one. */
    public static final int b = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    /** Show the new fragment without a transition animation. */
    public static final int e = Intent.FLAG_ACTIVITY_NO_ANIMATION;

    private b() {
    }
}
