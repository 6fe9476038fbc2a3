/*
 * Binds the task-editing layout to a BossAddTaskInfo model and a click handler. It puts model text
 * and a switch image into the views and sends view clicks to the handler. Setters and observed
 * model changes only set bits in dirtyFlags and request a rebind. executeBindings later takes a
 * copy of those bits, clears them, and updates only the views tied to the dirty inputs. Bit 0x1
 * stands for the task info, 0x2 for the click handler and 0x4 for a full refresh, so mask 0x5
 * selects the model-driven updates and 0x6 the handler-driven ones. The static inflate and bind
 * factories build an instance from the fragment_boss_add_task layout, and the four nested listener
 * objects are reused across passes.
 */
package com.cyvemex.activity.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brivinex.eke.activity.model.vo.BossAddTaskInfo;
import com.brivinex.eke.activity.view.widget.InnerGridView;
import com.brivinex.eke.activity.workspace.BossAddTaskContract;
import com.cyvemex.activity.R;

public class BossAddTaskStore extends ViewDataBinding  {
    
    /**
     * Null tells mapBindings that this layout has no included layouts to resolve.
     */
    @SuppressWarnings("UnusedDeclaration")
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    
    /**
     * Maps view ids to binding slots 7 to 12, so mapBindings finds these views by id rather than
     * by a binding tag.
     */
    @SuppressWarnings("UnusedDeclaration")
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.repeat_tr, 7);
        sViewsWithIds.put(R.id.dead_line_time_tr, 8);
        sViewsWithIds.put(R.id.assign_to_sale_tr, 9);
        sViewsWithIds.put(R.id.task_image_no_tv, 10);
        sViewsWithIds.put(R.id.picture_grid_view, 11);
        sViewsWithIds.put(R.id.ask_publish_rl, 12);
    }
    // views
    @NonNull
    public final ImageView uploadPicSwitch;
    @NonNull
    public final RelativeLayout askPublishLayout;
    @NonNull
    public final TableRow assignToSaleRow;
    @NonNull
    public final TextView assignToSaleText;
    @NonNull
    public final TableRow deadLineTimeRow;
    @NonNull
    public final TextView deadLineTimeText;
    /**
     * Slot 0, the layout root; it is private here, so callers reach it through getRoot().
     */
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final InnerGridView pictureGridView;
    @NonNull
    public final TableRow repeatRow;
    @NonNull
    public final TextView repeatText;
    @NonNull
    public final EditText contentEdit;
    @NonNull
    public final TextView taskImageNoText;
    @NonNull
    public final EditText titleEdit;
    // The same views under the names BossAddOrEditTaskFragment uses.
    @NonNull
    public final TableRow repeatLayout;
    @NonNull
    public final TableRow deadlineLayout;
    @NonNull
    public final TextView deadlineText;
    @NonNull
    public final TableRow actorLayout;
    @NonNull
    public final TextView actorText;
    @NonNull
    public final TextView pictureCountText;
    @NonNull
    public final InnerGridView pictureRecyclerView;
    @NonNull
    public final RelativeLayout uploadPicLayout;
    // variables
    @Nullable
    private BossAddTaskInfo taskInfo;
    /**
     * Stays null until setClickHandler or setPresenter runs, and while it is null executeBindings
     * leaves all four click listeners null.
     */
    @Nullable
    private BossAddTaskContract.BossAddTaskClickHandler clickHandler;
    
    /**
     * Created on the first pass that has a handler, then pointed at each new handler instead of
     * being rebuilt; the other three listener fields follow the same pattern.
     */
    private TimeClickListener timeListener;
    
    private UploadPicClickListener uploadPicListener;
    
    private CategoryClickListener categoryListener;
    
    private SubmitClickListener submitListener;

    /**
     * Starts as -1L, with all bits set, but the constructor's invalidateAll replaces it with 0x4
     * before the first pass; every access happens under the instance lock.
     */
    private long dirtyFlags = -1L;

    public BossAddTaskStore(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 1 reserves the one observable slot that updateRegistration(0, ...) uses for
        // the task info.
        super(bindingComponent, root, 1);
        // Collects views into slots 0 to 12: slots 0 to 6 come from binding tags in the layout and
        // slots 7 to 12 from the id table above.
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.uploadPicSwitch = (ImageView) bindings[6];
        // Clears the binding tag now that a field holds the view; only the tag-found slots 0 to 6
        // get this step.
        this.uploadPicSwitch.setTag(null);
        this.askPublishLayout = (RelativeLayout) bindings[12];
        this.assignToSaleRow = (TableRow) bindings[9];
        this.assignToSaleText = (TextView) bindings[4];
        this.assignToSaleText.setTag(null);
        this.deadLineTimeRow = (TableRow) bindings[8];
        this.deadLineTimeText = (TextView) bindings[3];
        this.deadLineTimeText.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.pictureGridView = (InnerGridView) bindings[11];
        this.repeatRow = (TableRow) bindings[7];
        this.repeatText = (TextView) bindings[2];
        this.repeatText.setTag(null);
        this.contentEdit = (EditText) bindings[5];
        this.contentEdit.setTag(null);
        this.taskImageNoText = (TextView) bindings[10];
        this.titleEdit = (EditText) bindings[1];
        this.titleEdit.setTag(null);
        // Each alias points at the same view object as its original field, so a listener or text
        // set through either name lands on one view.
        this.repeatLayout = this.repeatRow;
        this.deadlineLayout = this.deadLineTimeRow;
        this.deadlineText = this.deadLineTimeText;
        this.actorLayout = this.assignToSaleRow;
        this.actorText = this.assignToSaleText;
        this.pictureCountText = this.taskImageNoText;
        this.pictureRecyclerView = this.pictureGridView;
        this.uploadPicLayout = this.askPublishLayout;
        // Marks the root view so that DataBindingUtil can map it back to this binding later.
        setRootTag(root);
        // Queues the first full pass; without it the views would show nothing until a variable is
        // set.
        invalidateAll();
    }
    
    /**
     * Replaces the flags instead of OR-ing them, which drops any pending 0x1 or 0x2 bits; this is
     * harmless because 0x4 falls inside both the 0x5 and 0x6 masks.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x4L;
        }
        requestRebind();
    }
    
    /**
     * Returns true while any input is dirty, including the time between a setter call and the
     * scheduled pass.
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
     * Generic entry point used by the binding library; it returns false for any id other than 9
     * and 1, and a value of the wrong type for a known id fails at the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (9 == variableId) {
            setTaskInfo((BossAddTaskInfo) variable);
        }
        else if (1 == variableId) {
            setClickHandler((BossAddTaskContract.BossAddTaskClickHandler) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }
    
    public void setTaskInfo(@Nullable BossAddTaskInfo TaskInfo) {
        // Moves the change observer to the new model, so later changes on it reach onFieldChange
        // with local id 0; passing null only drops the old registration.
        updateRegistration(0, TaskInfo);
        this.taskInfo = TaskInfo;
        // Setting 0x1 makes the next pass refresh the texts and the switch image but not the
        // listeners, because 0x1 & 0x6 is 0.
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    public @Nullable BossAddTaskInfo getTaskInfo() {
        return taskInfo;
    }
    /**
     * Unlike setTaskInfo, this registers no observer, so only a new call here triggers a listener
     * refresh, not a change inside the handler.
     */
    public void setClickHandler(@Nullable BossAddTaskContract.BossAddTaskClickHandler ClickHandler) {
        this.clickHandler = ClickHandler;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public @Nullable BossAddTaskContract.BossAddTaskClickHandler getClickHandler() {
        return clickHandler;
    }
    // The layout variables under the names BossAddOrEditTaskFragment uses: info is taskInfo (id 9), presenter is
    // clickHandler (id 1).
    public void setInfo(@Nullable BossAddTaskInfo info) {
        setTaskInfo(info);
    }
    public @Nullable BossAddTaskInfo getInfo() {
        return getTaskInfo();
    }
    public void setPresenter(@Nullable BossAddTaskContract.BossAddTaskClickHandler presenter) {
        setClickHandler(presenter);
    }
    /**
     * Called by the library when a registered observable reports a change; the task info in slot 0
     * is the only slot, so any other slot returns false and schedules nothing.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeTaskInfo((BossAddTaskInfo) object, fieldId);
        }
        return false;
    }
    /**
     * Only field id 0 marks the model dirty and returns true, which asks for a rebind; changes
     * reported under any other field id leave the views as they are.
     */
    private boolean onChangeTaskInfo(BossAddTaskInfo TaskInfo, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the pass that requestRebind schedules and applies only the updates whose inputs are
     * dirty.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing under the lock means a setter that runs during this pass sets fresh
        // bits and schedules another pass, so its change is not lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String taskInfoContent = null;
        java.lang.String taskInfoRepeatTimeStr = null;
        boolean taskInfoIsUploadPic = false;
        java.lang.String javaLangStringTaskInfoActorName = null;
        // Reads the fields once into locals, so a single pass works on one consistent pair of
        // inputs.
        com.brivinex.eke.activity.workspace.BossAddTaskContract.BossAddTaskClickHandler clickHandler = this.clickHandler;
        java.lang.String taskInfoTitle = null;
        com.brivinex.eke.activity.model.vo.BossAddTaskInfo taskInfo = this.taskInfo;
        android.graphics.drawable.Drawable uploadPicSwitchAndroidUploadPicIsUploadPicTaskInfoIsUploadPicUploadPicSwitchdrawableSwitchOnUploadPicSwitchdrawableSwitchOff = null;
        com.cyvemex.activity.binding.BossAddTaskStore.TimeClickListener clickHandlerOnTimeClickComEguoEkeActivityListenerOnClickListener = null;
        com.cyvemex.activity.binding.BossAddTaskStore.UploadPicClickListener clickHandlerOnUploadPicClickComEguoEkeActivityListenerOnClickListener = null;
        com.cyvemex.activity.binding.BossAddTaskStore.CategoryClickListener clickHandlerOnCategoryClickComEguoEkeActivityListenerOnClickListener = null;
        com.cyvemex.activity.binding.BossAddTaskStore.SubmitClickListener clickHandlerOnSubmitClickComEguoEkeActivityListenerOnClickListener = null;

        // Example: after setTaskInfo alone the flags are 0x1, and 0x1 & 0x5 is 1, so this block
        // runs; after setClickHandler alone they are 0x2, and 0x2 & 0x5 is 0, so it is skipped.
        if ((dirtyFlags & 0x5L) != 0) {

            // With a null model every text stays null and the upload flag stays false, so the
            // views get empty texts and the switch_off image.
            if (taskInfo != null) {
                // read taskInfo.content
                taskInfoContent = taskInfo.getContent();
                // read taskInfo.repeatTimeStr
                taskInfoRepeatTimeStr = taskInfo.getRepeatTimeStr();
                // read taskInfo.isUploadPic()
                taskInfoIsUploadPic = taskInfo.isUploadPic();
                // read taskInfo.actorName
                javaLangStringTaskInfoActorName = taskInfo.getActorName();
                // read taskInfo.title
                taskInfoTitle = taskInfo.getTitle();
            }

            if ((dirtyFlags & 0x5L) != 0) {
                if (taskInfoIsUploadPic) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
            
            // read taskInfo.isUploadPic() ? @drawable/switch_on : @drawable/switch_off
            uploadPicSwitchAndroidUploadPicIsUploadPicTaskInfoIsUploadPicUploadPicSwitchdrawableSwitchOnUploadPicSwitchdrawableSwitchOff = taskInfoIsUploadPic ? getDrawableFromResource(uploadPicSwitch, R.drawable.switch_on) : getDrawableFromResource(uploadPicSwitch, R.drawable.switch_off);
        }

        // Rebuilds the listeners only when the handler changed or on a full refresh; a null
        // handler leaves all four locals null.
        if ((dirtyFlags & 0x6L) != 0) {

                if (clickHandler != null) {
                    // read (clickHandler)::onTimeClick
                    clickHandlerOnTimeClickComEguoEkeActivityListenerOnClickListener = (((timeListener == null) ? (timeListener = new TimeClickListener()) : timeListener).setClickHandler(clickHandler));
                    // read (clickHandler)::onUploadPicClick
                    clickHandlerOnUploadPicClickComEguoEkeActivityListenerOnClickListener = (((uploadPicListener == null) ? (uploadPicListener = new UploadPicClickListener()) : uploadPicListener).setClickHandler(clickHandler));
                    // read (clickHandler)::onCategoryClick
                    clickHandlerOnCategoryClickComEguoEkeActivityListenerOnClickListener = (((categoryListener == null) ? (categoryListener = new CategoryClickListener()) : categoryListener).setClickHandler(clickHandler));
                    // read (clickHandler)::onSubmitClick
                    clickHandlerOnSubmitClickComEguoEkeActivityListenerOnClickListener = (((submitListener == null) ? (submitListener = new SubmitClickListener()) : submitListener).setClickHandler(clickHandler));
                }
        }
        // A null local removes the view's click listener, so clearing the handler also stops these
        // views from reacting to taps.
        if ((dirtyFlags & 0x6L) != 0) {
            this.uploadPicSwitch.setOnClickListener(clickHandlerOnUploadPicClickComEguoEkeActivityListenerOnClickListener);
            // The actor text forwards taps to onSubmitClick and the repeat text to
            // onCategoryClick, while the time text and the upload switch use onTimeClick and
            // onUploadPicClick.
            this.assignToSaleText.setOnClickListener(clickHandlerOnSubmitClickComEguoEkeActivityListenerOnClickListener);
            this.deadLineTimeText.setOnClickListener(clickHandlerOnTimeClickComEguoEkeActivityListenerOnClickListener);
            this.repeatText.setOnClickListener(clickHandlerOnCategoryClickComEguoEkeActivityListenerOnClickListener);
        }
        // Runs under the same mask as the read block, so every value applied here was computed in
        // this pass.
        if ((dirtyFlags & 0x5L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.uploadPicSwitch, uploadPicSwitchAndroidUploadPicIsUploadPicTaskInfoIsUploadPicUploadPicSwitchdrawableSwitchOnUploadPicSwitchdrawableSwitchOff);
            TextViewBindingAdapter.setText(this.assignToSaleText, javaLangStringTaskInfoActorName);
            TextViewBindingAdapter.setText(this.repeatText, taskInfoRepeatTimeStr);
            // Both edit fields get model text only on a model pass; this binding writes nothing
            // typed by the user back into the model.
            TextViewBindingAdapter.setText(this.contentEdit, taskInfoContent);
            TextViewBindingAdapter.setText(this.titleEdit, taskInfoTitle);
        }
    }
    
    /**
     * Uses the default binding component and delegates to the four-argument overload.
     */
    @NonNull
    public static BossAddTaskStore inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BossAddTaskStore inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil builds the binding for this layout and adds the inflated view to root
        // when attachToRoot is true.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_boss_add_task, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static BossAddTaskStore inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BossAddTaskStore inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the returned root view is detached.
        return bind(inflater.inflate(R.layout.fragment_boss_add_task, null, false), bindingComponent);
    }
    @NonNull
    public static BossAddTaskStore bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BossAddTaskStore bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The layout root carries this tag; any other view, such as the root of a different
        // layout, fails here with a RuntimeException before any view is cast.
        if (!"layout/fragment_boss_add_task_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new BossAddTaskStore(bindingComponent, view);
    }
    /**
     * Each listener class holds one handler and forwards taps to a single handler method, and the
     * binding keeps one instance of each.
     */
    public static class TimeClickListener implements View.OnClickListener{
        private BossAddTaskContract.BossAddTaskClickHandler handler;
        public TimeClickListener setClickHandler(BossAddTaskContract.BossAddTaskClickHandler handler) {
            this.handler = handler;
            // Returns null for a null handler, so a view gets no listener instead of one that
            // would fail on tap.
            return handler == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {

            // The handler is non-null here because executeBindings calls setClickHandler only with
            // a non-null handler, and only then hands this listener to a view.
            this.handler.onTimeClick(arg0);
        }
    }
    /**
     * Attached to the upload switch image; it follows the same null rule as TimeClickListener.
     */
    public static class UploadPicClickListener implements View.OnClickListener{
        private BossAddTaskContract.BossAddTaskClickHandler handler;
        public UploadPicClickListener setClickHandler(BossAddTaskContract.BossAddTaskClickHandler handler) {
            this.handler = handler;
            return handler == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {

            this.handler.onUploadPicClick(arg0);
        }
    }
    /**
     * Attached to the repeat text and forwards its taps to onCategoryClick.
     */
    public static class CategoryClickListener implements View.OnClickListener{
        private BossAddTaskContract.BossAddTaskClickHandler handler;
        public CategoryClickListener setClickHandler(BossAddTaskContract.BossAddTaskClickHandler handler) {
            this.handler = handler;
            return handler == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {

            this.handler.onCategoryClick(arg0);
        }
    }
    /**
     * Attached to the actor text and forwards its taps to onSubmitClick.
     */
    public static class SubmitClickListener implements View.OnClickListener{
        private BossAddTaskContract.BossAddTaskClickHandler handler;
        public SubmitClickListener setClickHandler(BossAddTaskContract.BossAddTaskClickHandler handler) {
            this.handler = handler;
            return handler == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {

            this.handler.onSubmitClick(arg0);
        }
    }
}
