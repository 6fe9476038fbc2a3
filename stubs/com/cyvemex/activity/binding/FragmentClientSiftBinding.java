/*
 * Stand-in for the binding class the data binding compiler generates for layout fragment_client_sift
 * (variable "presenter" of type SiftFilterContract.SiftFilterPresenter). The layout is a plain layout, so the views
 * are looked up by id: region_tab_tv, level_tab_tv, tag_tab_tv, source_tab_tv, store_tab_tv (TextView),
 * condition_layout (LinearLayout inside scroll_view), scroll_view (ScrollView), bottom_layout (LinearLayout),
 * reset_button, confirm_button, load_fail_tv (TextView).
 * Click bindings: the four group tabs -> onRegionClick/onLevelClick/onTagClick/onSourceClick, reset_button ->
 * onResetClick, confirm_button -> onConfirmClick, load_fail_tv (shown after a failed load) -> onCloseClick, which
 * makes the fragment request the filter groups again. The store tab has no presenter method; the fragment drives it.
 */
package com.cyvemex.activity.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivinex.eke.activity.workspace.SiftFilterContract;
import com.cyvemex.activity.BR;
import com.cyvemex.activity.R;

/**
 * Binds the sift fragment's click handlers to a presenter: setPresenter marks the bindings dirty
 * and requests a rebind, then executeBindings gives each clickable view a forwarding listener, or
 * clears them all when the presenter is null.
 */
public class FragmentClientSiftBinding extends ViewDataBinding {

    // views
    @NonNull
    public final LinearLayout bottomLayout;
    @NonNull
    public final LinearLayout conditionLayout;
    @NonNull
    public final TextView confirmButton;
    @NonNull
    public final TextView levelTabTv;
    @NonNull
    public final TextView loadFailTv;
    @NonNull
    public final TextView regionTabTv;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final TextView sourceTabTv;
    @NonNull
    public final TextView storeTabTv;
    @NonNull
    public final TextView tagTabTv;
    @NonNull
    private final TextView resetButton;
    // variables
    @Nullable
    private SiftFilterContract.SiftFilterPresenter presenter;
    // listeners
    private PresenterClickListener regionListener;
    private PresenterClickListener levelListener;
    private PresenterClickListener tagListener;
    private PresenterClickListener sourceListener;
    private PresenterClickListener resetListener;
    private PresenterClickListener confirmListener;
    private PresenterClickListener closeListener;
    // dirty flags: 0x1 presenter, 0x2 invalidate all
    private long dirtyFlags = -1L;

    public FragmentClientSiftBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.bottomLayout = (LinearLayout) root.findViewById(R.id.bottom_layout);
        this.conditionLayout = (LinearLayout) root.findViewById(R.id.condition_layout);
        this.confirmButton = (TextView) root.findViewById(R.id.confirm_button);
        this.levelTabTv = (TextView) root.findViewById(R.id.level_tab_tv);
        this.loadFailTv = (TextView) root.findViewById(R.id.load_fail_tv);
        this.regionTabTv = (TextView) root.findViewById(R.id.region_tab_tv);
        this.scrollView = (ScrollView) root.findViewById(R.id.scroll_view);
        this.sourceTabTv = (TextView) root.findViewById(R.id.source_tab_tv);
        this.storeTabTv = (TextView) root.findViewById(R.id.store_tab_tv);
        this.tagTabTv = (TextView) root.findViewById(R.id.tag_tab_tv);
        this.resetButton = (TextView) root.findViewById(R.id.reset_button);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.presenter == variableId) {
            setPresenter((SiftFilterContract.SiftFilterPresenter) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setPresenter(@Nullable SiftFilterContract.SiftFilterPresenter presenter) {
        this.presenter = presenter;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.presenter);
        super.requestRebind();
    }

    @Nullable
    public SiftFilterContract.SiftFilterPresenter getPresenter() {
        return presenter;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        SiftFilterContract.SiftFilterPresenter presenter = this.presenter;
        PresenterClickListener onRegionClick = null;
        PresenterClickListener onLevelClick = null;
        PresenterClickListener onTagClick = null;
        PresenterClickListener onSourceClick = null;
        PresenterClickListener onResetClick = null;
        PresenterClickListener onConfirmClick = null;
        PresenterClickListener onCloseClick = null;

        if ((dirtyFlags & 0x3L) != 0) {
            if (presenter != null) {
                onRegionClick = ((regionListener == null) ? (regionListener = new PresenterClickListener(PresenterClickListener.REGION)) : regionListener).setPresenter(presenter);
                onLevelClick = ((levelListener == null) ? (levelListener = new PresenterClickListener(PresenterClickListener.LEVEL)) : levelListener).setPresenter(presenter);
                onTagClick = ((tagListener == null) ? (tagListener = new PresenterClickListener(PresenterClickListener.TAG)) : tagListener).setPresenter(presenter);
                onSourceClick = ((sourceListener == null) ? (sourceListener = new PresenterClickListener(PresenterClickListener.SOURCE)) : sourceListener).setPresenter(presenter);
                onResetClick = ((resetListener == null) ? (resetListener = new PresenterClickListener(PresenterClickListener.RESET)) : resetListener).setPresenter(presenter);
                onConfirmClick = ((confirmListener == null) ? (confirmListener = new PresenterClickListener(PresenterClickListener.CONFIRM)) : confirmListener).setPresenter(presenter);
                onCloseClick = ((closeListener == null) ? (closeListener = new PresenterClickListener(PresenterClickListener.CLOSE)) : closeListener).setPresenter(presenter);
            }
            this.regionTabTv.setOnClickListener(onRegionClick);
            this.levelTabTv.setOnClickListener(onLevelClick);
            this.tagTabTv.setOnClickListener(onTagClick);
            this.sourceTabTv.setOnClickListener(onSourceClick);
            this.resetButton.setOnClickListener(onResetClick);
            this.confirmButton.setOnClickListener(onConfirmClick);
            this.loadFailTv.setOnClickListener(onCloseClick);
        }
    }

    @NonNull
    public static FragmentClientSiftBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentClientSiftBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_client_sift, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentClientSiftBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentClientSiftBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Builds the binding straight from the view without checking its tag, unlike the
        // compiler-generated bind(), which checks that the root carries this layout's tag and
        // throws when it does not.
        return new FragmentClientSiftBinding(bindingComponent, view);
    }

    /** One listener per bound view, forwarding to the presenter method the layout names. */
    public static class PresenterClickListener implements View.OnClickListener {
        static final int REGION = 0;
        static final int LEVEL = 1;
        static final int TAG = 2;
        static final int SOURCE = 3;
        static final int RESET = 4;
        static final int CONFIRM = 5;
        static final int CLOSE = 6;

        private final int target;
        private SiftFilterContract.SiftFilterPresenter value;

        PresenterClickListener(int target) {
            this.target = target;
        }

        public PresenterClickListener setPresenter(SiftFilterContract.SiftFilterPresenter value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            switch (target) {
                case REGION:
                    this.value.onRegionClick(view);
                    break;
                case LEVEL:
                    this.value.onLevelClick(view);
                    break;
                case TAG:
                    this.value.onTagClick(view);
                    break;
                case SOURCE:
                    this.value.onSourceClick(view);
                    break;
                case RESET:
                    this.value.onResetClick(view);
                    break;
                case CONFIRM:
                    this.value.onConfirmClick(view);
                    break;
                case CLOSE:
                    this.value.onCloseClick(view);
                    break;
            }
        }
    }
}
