// Stand-in for the onemulti library (com.ycdyng.onemulti.MultiFragment, not served): a page hosted
// by OneActivity. It inflates getLayoutId(), hands the view to the hook a(View, ViewGroup, Bundle),
// finds views with findView, opens further pages with startFragment / startFragmentForResult,
// closes itself with finish() and sends a result with setResult, which the opener receives in
// onFragmentResult.
package com.ycdyng.onemulti;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class MultiFragment extends Fragment {

    int resultCode = Activity.RESULT_CANCELED;
    Intent resultData;
    boolean resultSet;

    private View contentView;

    /** Layout resource of the page. */
    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(getLayoutId(), container, false);
        // a page sits above the pages below it: it takes the touches meant for its area
        contentView.setClickable(true);
        a(contentView, container, savedInstanceState);
        return contentView;
    }

    /** Called once the page view is inflated, before onViewCreated. */
    protected void a(View view, ViewGroup container, Bundle savedInstanceState) {
    }

    /** Looks a view up in the page view. */
    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        View root = contentView != null ? contentView : getView();
        return root == null ? null : (V) root.findViewById(id);
    }

    /**
     * Back key on this page. Returns true when handled; by default the page closes itself.
     */
    protected boolean onBackPressed() {
        finish();
        return true;
    }

    /** Opens the page the Intent names (component class), with the Intent's extras. */
    public void startFragment(Intent intent) {
        OneActivity host = host();
        if (host != null) {
            host.startFragment(intent);
        }
    }

    /** Opens a page whose result comes back to onFragmentResult with this request code. */
    public void startFragmentForResult(Intent intent, int requestCode) {
        OneActivity host = host();
        if (host != null) {
            host.startFragmentForResult(intent, requestCode, this);
        }
    }

    /** Result handed to the page that opened this one when this page closes. */
    public void setResult(int resultCode) {
        setResult(resultCode, null);
    }

    public void setResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.resultData = data;
        this.resultSet = true;
    }

    /** Result of a page opened with startFragmentForResult. */
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
    }

    /** Closes this page; the last page closes the activity. */
    public void finish() {
        OneActivity host = host();
        if (host != null) {
            host.finishFragment(this);
        }
    }

    private OneActivity host() {
        Activity activity = getActivity();
        return activity instanceof OneActivity ? (OneActivity) activity : null;
    }
}
