/*
 * Binds the client filter layout to a filter presenter and turns taps on eight clickable text
 * views into presenter calls. The layout has no observable data, so its only inputs are the
 * presenter and a full-refresh request, tracked as bits 0x1 and 0x2 in dirtyFlags. setPresenter
 * and invalidateAll only set bits and request a rebind. executeBindings then takes a copy of the
 * bits, clears them, and, when either bit is set, points the cached listener objects at the
 * presenter and attaches them to the views. The static inflate and bind factories build an
 * instance from the fragment_client_sift layout after checking the root tag.
 */
package com.cyvemex.activity.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivinex.eke.activity.workspace.SiftFilterContract;
import com.cyvemex.activity.R;

public class SiftFilterBinding extends ViewDataBinding  {
    
    @SuppressWarnings("UnusedDeclaration")
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    
    /**
     * Maps ids to slots 10 to 13 for views found by id; slots 0 to 9 come from binding tags in the
     * layout.
     */
    @SuppressWarnings("UnusedDeclaration")
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_bar, 10);
        sViewsWithIds.put(R.id.group_title_ll, 11);
        sViewsWithIds.put(R.id.condifions_sv, 12);
        sViewsWithIds.put(R.id.condition_container_ll, 13);
    }
    // views
    @NonNull
    public final LinearLayout rootLayout;
    @NonNull
    public final TextView regionText;
    @NonNull
    public final TextView tagText;
    @NonNull
    public final TextView resetText;
    @NonNull
    public final TextView sourceText;
    @NonNull
    public final TextView sourceHintText;
    @NonNull
    public final ScrollView conditionsScroll;
    @NonNull
    public final LinearLayout conditionContainer;
    @NonNull
    public final TextView confirmText;
    @NonNull
    public final TextView levelText;
    @NonNull
    public final TextView closeText;
    @NonNull
    public final LinearLayout groupTitleLayout;
    /**
     * Slot 1, the content wrapper; it is private, so callers have no direct handle to it.
     */
    @NonNull
    private final LinearLayout contentLayout;
    /**
     * A plain View read by id from slot 10; mapBindings leaves it null if no view with that id is
     * found.
     */
    @Nullable
    public final View titleBar;
    // variables
    @Nullable
    private SiftFilterContract.SiftFilterPresenter presenter;
    // listeners
    private SourceClickListener sourceListener;
    /**
     * Each listener field is created on the first pass that has a presenter and is then reused,
     * pointed at each new presenter.
     */
    private CloseClickListener closeListener;
    private TagClickListener tagListener;
    private ResetClickListener resetListener;
    private ConfirmClickListener confirmListener;
    private RegionClickListener regionListener;
    private LevelClickListener levelListener;

    /**
     * Every access happens under the instance lock; the constructor's invalidateAll replaces the
     * all-bits start value with 0x2.
     */
    private long dirtyFlags = -1L;

    public SiftFilterBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observable slots means nothing here is watched for field changes, which is why
        // onFieldChange returns false.
        super(bindingComponent, root, 0);
        // Fills slots 0 to 13; only the tag-found slots 0 to 9 have their binding tags cleared
        // below.
        final Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.regionText = (TextView) bindings[2];
        this.regionText.setTag(null);
        this.tagText = (TextView) bindings[4];
        this.tagText.setTag(null);
        this.resetText = (TextView) bindings[8];
        this.resetText.setTag(null);
        this.sourceText = (TextView) bindings[5];
        this.sourceText.setTag(null);
        this.sourceHintText = (TextView) bindings[6];
        this.sourceHintText.setTag(null);
        this.conditionsScroll = (ScrollView) bindings[12];
        this.conditionContainer = (LinearLayout) bindings[13];
        this.confirmText = (TextView) bindings[9];
        this.confirmText.setTag(null);
        this.levelText = (TextView) bindings[3];
        this.levelText.setTag(null);
        this.closeText = (TextView) bindings[7];
        this.closeText.setTag(null);
        this.groupTitleLayout = (LinearLayout) bindings[11];
        this.contentLayout = (LinearLayout) bindings[1];
        this.contentLayout.setTag(null);
        this.titleBar = (View) bindings[10];
        // Marks the root view so that DataBindingUtil can map it back to this binding.
        setRootTag(root);
        // Queues the first pass, which attaches listeners if a presenter has already been set by
        // then.
        invalidateAll();
    }
    
    /**
     * Sets 0x2, which the 0x3 mask in executeBindings treats the same as a new presenter, so all
     * listeners are attached again.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x2L;
        }
        requestRebind();
    }
    
    /**
     * Returns true while either bit is set, from a setter call until the scheduled pass clears it.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Accepts only variable id 1; any other id returns false and leaves the binding unchanged, and
     * a wrong type for id 1 fails at the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (1 == variableId) {
            setPresenter((SiftFilterContract.SiftFilterPresenter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }
    
    /**
     * Registers no observer on the presenter, so only calling this again refreshes the listeners.
     */
    public void setPresenter(@Nullable SiftFilterContract.SiftFilterPresenter presenter) {
        this.presenter = presenter;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public @Nullable SiftFilterContract.SiftFilterPresenter getPresenter() {
        return presenter;
    }
    /**
     * No observable was registered, so the library has no field change to route here.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Runs on the pass that requestRebind schedules; its only work is to attach click listeners.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing under the lock lets a setter that runs during this pass set fresh
        // bits for the next pass.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        SiftFilterContract.SiftFilterPresenter presenter = this.presenter;
        SourceClickListener presenterOnSourceClick = null;
        CloseClickListener presenterOnCloseClick = null;
        TagClickListener presenterOnTagClick = null;
        ResetClickListener presenterOnResetClick = null;
        ConfirmClickListener presenterOnConfirmClick = null;
        RegionClickListener presenterOnRegionClick = null;
        LevelClickListener presenterOnLevelClick = null;

        // Example: setPresenter(p) leaves the flags at 0x1, and 0x1 & 0x3 is 1, so all seven
        // listeners are fetched or created and pointed at p; with p null they all stay null.
        if ((dirtyFlags & 0x3L) != 0) {

                if (presenter != null) {
                    // read (presenter)::onSourceClick
                    presenterOnSourceClick = (((sourceListener == null) ? (sourceListener = new SourceClickListener()) : sourceListener).setPresenter(presenter));
                    // read (presenter)::onCloseClick
                    presenterOnCloseClick = (((closeListener == null) ? (closeListener = new CloseClickListener()) : closeListener).setPresenter(presenter));
                    // read (presenter)::onTagClick
                    presenterOnTagClick = (((tagListener == null) ? (tagListener = new TagClickListener()) : tagListener).setPresenter(presenter));
                    // read (presenter)::onResetClick
                    presenterOnResetClick = (((resetListener == null) ? (resetListener = new ResetClickListener()) : resetListener).setPresenter(presenter));
                    // read (presenter)::onConfirmClick
                    presenterOnConfirmClick = (((confirmListener == null) ? (confirmListener = new ConfirmClickListener()) : confirmListener).setPresenter(presenter));
                    // read (presenter)::onRegionClick
                    presenterOnRegionClick = (((regionListener == null) ? (regionListener = new RegionClickListener()) : regionListener).setPresenter(presenter));
                    // read (presenter)::onLevelClick
                    presenterOnLevelClick = (((levelListener == null) ? (levelListener = new LevelClickListener()) : levelListener).setPresenter(presenter));
                }
        }
        // Eight views receive seven listeners; passing null removes a view's listener, so a null
        // presenter makes every view ignore taps.
        if ((dirtyFlags & 0x3L) != 0) {
            this.regionText.setOnClickListener(presenterOnRegionClick);
            this.tagText.setOnClickListener(presenterOnTagClick);
            this.resetText.setOnClickListener(presenterOnResetClick);
            this.sourceText.setOnClickListener(presenterOnSourceClick);
            // The source hint shares the source listener, so a tap on either view calls
            // onSourceClick.
            this.sourceHintText.setOnClickListener(presenterOnSourceClick);
            this.confirmText.setOnClickListener(presenterOnConfirmClick);
            this.levelText.setOnClickListener(presenterOnLevelClick);
            this.closeText.setOnClickListener(presenterOnCloseClick);
        }
    }
    
    @NonNull
    public static SiftFilterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component and delegates to the four-argument overload.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SiftFilterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil builds the binding for this layout and adds the inflated view to root
        // when attachToRoot is true.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_client_sift, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static SiftFilterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SiftFilterBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the returned root view is detached.
        return bind(inflater.inflate(R.layout.fragment_client_sift, null, false), bindingComponent);
    }
    @NonNull
    public static SiftFilterBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SiftFilterBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The layout root carries this tag; a view from any other layout fails here with a
        // RuntimeException.
        if (!"layout/fragment_client_sift_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SiftFilterBinding(bindingComponent, view);
    }
    /**
     * Attached to both the source text and the source hint, and forwards their taps to
     * onSourceClick.
     */
    public static class SourceClickListener implements View.OnClickListener{
        private SiftFilterContract.SiftFilterPresenter handler;
        public SourceClickListener setPresenter(SiftFilterContract.SiftFilterPresenter handler) {
            this.handler = handler;
            // Returns null for a null presenter; executeBindings calls this only with a non-null
            // presenter, so onClick always has a handler.
            return handler == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {

            this.handler.onSourceClick(arg0);
        }
    }
    /**
     * Attached to the close text and forwards its taps to onCloseClick.
     */
    public static class CloseClickListener implements View.OnClickListener{
        private SiftFilterContract.SiftFilterPresenter handler;
        public CloseClickListener setPresenter(SiftFilterContract.SiftFilterPresenter handler) {
            this.handler = handler;
            return handler == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {

            this.handler.onCloseClick(arg0);
        }
    }
    /**
     * Attached to the tag text and forwards its taps to onTagClick.
     */
    public static class TagClickListener implements View.OnClickListener{
        private SiftFilterContract.SiftFilterPresenter handler;
        public TagClickListener setPresenter(SiftFilterContract.SiftFilterPresenter handler) {
            this.handler = handler;
            return handler == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {

            this.handler.onTagClick(arg0);
        }
    }
    /**
     * Attached to the reset text and forwards its taps to onResetClick.
     */
    public static class ResetClickListener implements View.OnClickListener{
        private SiftFilterContract.SiftFilterPresenter handler;
        public ResetClickListener setPresenter(SiftFilterContract.SiftFilterPresenter handler) {
            this.handler = handler;
            return handler == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {

            this.handler.onResetClick(arg0);
        }
    }
    /**
     * Attached to the confirm text and forwards its taps to onConfirmClick.
     */
    public static class ConfirmClickListener implements View.OnClickListener{
        private SiftFilterContract.SiftFilterPresenter handler;
        public ConfirmClickListener setPresenter(SiftFilterContract.SiftFilterPresenter handler) {
            this.handler = handler;
            return handler == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {

            this.handler.onConfirmClick(arg0);
        }
    }
    /**
     * Attached to the region text and forwards its taps to onRegionClick.
     */
    public static class RegionClickListener implements View.OnClickListener{
        private SiftFilterContract.SiftFilterPresenter handler;
        public RegionClickListener setPresenter(SiftFilterContract.SiftFilterPresenter handler) {
            this.handler = handler;
            return handler == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {

            this.handler.onRegionClick(arg0);
        }
    }
    /**
     * Attached to the level text and forwards its taps to onLevelClick.
     */
    public static class LevelClickListener implements View.OnClickListener{
        private SiftFilterContract.SiftFilterPresenter handler;
        public LevelClickListener setPresenter(SiftFilterContract.SiftFilterPresenter handler) {
            this.handler = handler;
            return handler == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {

            this.handler.onLevelClick(arg0);
        }
    }
}
