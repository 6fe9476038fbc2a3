/*
 * Binds the sale workspace layout to a TaskMenuPresenter and a WorkBenchInfo. Each setter stores
 * its value, sets a dirty bit and requests a rebind. executeBindings later reads and clears those
 * bits to decide which views to refresh. A presenter change rewires six click listeners and passes
 * the presenter to the included title binding, while a WorkBenchInfo change recomputes four text
 * values. Changes reported by the observed WorkBenchInfo arrive through onFieldChange and set the
 * same bit as its setter, and the static inflate and bind methods are the ways an instance gets
 * created.
 */
package com.cyvemex.activity.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brivinex.eke.activity.common.util.PriceFormat;
import com.brivinex.eke.activity.model.vo.WorkBenchInfo;
import com.brivinex.eke.activity.view.widget.SlidingTabLayout;
import com.brivinex.eke.activity.workspace.TaskMenuContract.TaskMenuPresenter;
import com.cyvemex.activity.R;

import java.math.BigDecimal;

/**
 * Holds the mapped views, the two bound variables and reusable click-listener holders, all kept in
 * step by the dirty flags.
 */
public class SaleWorkSpaceBinding extends ViewDataBinding {
  
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // There are seventeen binding slots in all; the root in slot 0 includes the title layout,
    // whose binding lands in slot 11.
    sIncludes = new ViewDataBinding.IncludedLayouts(17);
    sIncludes.setIncludes(
        0,
        new String[] {"fragment_workspace_title"},
        new int[] {11},
        new int[] {R.layout.fragment_workspace_title});
    // Views that have ids but no bound values get fixed slots 12 to 16, so the constructor can
    // pick them out of the mapped array by index.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.seller_guide_relative_layout, 12);
    sViewsWithIds.put(R.id.task_container_ll, 13);
    sViewsWithIds.put(R.id.my_task_vf, 14);
    sViewsWithIds.put(R.id.my_store_card_vp, 15);
    sViewsWithIds.put(R.id.sliding_tabs, 16);
  }
  // views
  @NonNull
  private final LinearLayout containerLayout;
  @NonNull
  private final LinearLayout guideLayout;
  @NonNull
  private final TextView guideText;
  @Nullable
  public final WorkspaceTitleBinding titleBinding;
  @NonNull
  private final LinearLayout taskLayout;
  @NonNull
  private final TextView taskCountText;
  @NonNull
  private final LinearLayout myTaskLayout;
  @NonNull
  private final TextView paymentText;
  @NonNull
  public final ViewPager storeCardPager;
  @NonNull
  public final ViewFlipper taskFlipper;
  @NonNull
  public final ImageView avatarImage;
  @NonNull
  public final RelativeLayout guideRelativeLayout;
  @NonNull
  public final TextView titleText;
  @NonNull
  public final SlidingTabLayout slidingTabs;
  @NonNull
  public final LinearLayout taskContainer;
  @NonNull
  public final RelativeLayout moreLayout;
  @NonNull
  public final TextView taskTotalText;
  // variables
  @Nullable
  private TaskMenuPresenter presenter;
  @Nullable
  private WorkBenchInfo workBenchInfo;
  /**
   * These holders start null and are created on first use in executeBindings, then reused on every
   * later pass with only their presenter swapped.
   */
  private SaleWorkSpaceBinding.OnTaskClickListener taskClickListener;
  private SaleWorkSpaceBinding.OnMoreClickListener moreClickListener;
  private SaleWorkSpaceBinding.OnTitleClickListener titleClickListener;
  private SaleWorkSpaceBinding.OnAvatarClickListener avatarClickListener;
  private SaleWorkSpaceBinding.OnGuideClickListener guideClickListener;
  private SaleWorkSpaceBinding.OnMyTaskClickListener myTaskClickListener;
  // dirty bits: 0x1 title binding, 0x2 workBenchInfo, 0x4 presenter, 0x8 everything
  private long mDirtyFlags = -1L;

  /**
   * The 2 passed to super is the number of observable slots: slot 0 is the title binding and slot
   * 1 is the WorkBenchInfo, matching the cases in onFieldChange.
   */
  public SaleWorkSpaceBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 2);
    final Object[] bindings = mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds);
    this.containerLayout = (LinearLayout) bindings[0];
    // Each view that receives bound values or listeners has its mapping tag reset to null; the
    // id-only views in slots 12 to 16 keep theirs.
    this.containerLayout.setTag(null);
    this.guideLayout = (LinearLayout) bindings[3];
    this.guideLayout.setTag(null);
    this.guideText = (TextView) bindings[4];
    this.guideText.setTag(null);
    this.taskLayout = (LinearLayout) bindings[5];
    this.taskLayout.setTag(null);
    this.taskCountText = (TextView) bindings[6];
    this.taskCountText.setTag(null);
    this.myTaskLayout = (LinearLayout) bindings[7];
    this.myTaskLayout.setTag(null);
    this.paymentText = (TextView) bindings[8];
    this.paymentText.setTag(null);
    this.storeCardPager = (ViewPager) bindings[15];
    this.taskFlipper = (ViewFlipper) bindings[14];
    this.avatarImage = (ImageView) bindings[2];
    this.avatarImage.setTag(null);
    this.guideRelativeLayout = (RelativeLayout) bindings[12];
    this.titleText = (TextView) bindings[1];
    this.titleText.setTag(null);
    this.slidingTabs = (SlidingTabLayout) bindings[16];
    this.taskContainer = (LinearLayout) bindings[13];
    this.moreLayout = (RelativeLayout) bindings[9];
    this.moreLayout.setTag(null);
    this.taskTotalText = (TextView) bindings[10];
    this.taskTotalText.setTag(null);
    this.titleBinding = (WorkspaceTitleBinding) bindings[11];
    // Linking the title binding as a contained binding routes its rebind requests through this
    // binding.
    setContainedBinding(this.titleBinding);
    setRootTag(root);
    // Marking everything dirty here makes the first pass bind every view, even before any variable
    // is set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x8 is the catch-all bit: both masks in executeBindings (0xc and 0xa) include it, so
        // every section runs on the next pass.
        mDirtyFlags = 0x8L;
    }
    titleBinding.invalidateAll();
    requestRebind();
  }

  /**
   * Work is pending if this binding has any dirty bit set, or if the included title binding still
   * has its own work.
   */
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    if (titleBinding.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  /**
   * Dispatches by variable id: 1 goes to setPresenter and 15 to setWorkBenchInfo. Any other id
   * returns false, so the caller can tell the variable does not belong to this layout.
   */
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    if (1 == variableId) {
      setPresenter((TaskMenuPresenter) variable);
    }
    else if (15 == variableId) {
      setWorkBenchInfo((WorkBenchInfo) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  /**
   * The presenter is not observed. It only sets bit 0x4, which the 0xc mask in executeBindings
   * checks before rebuilding the listeners.
   */
  public void setPresenter(@Nullable TaskMenuPresenter presenter) {
    this.presenter = presenter;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }
  @Nullable
  public TaskMenuPresenter getPresenter() {
    return presenter;
  }
  public void setWorkBenchInfo(@Nullable WorkBenchInfo workBenchInfo) {
    // Observes the new WorkBenchInfo in slot 1 and drops the previous one, so its later change
    // notifications reach onFieldChange as localFieldId 1; passing null just stops observing.
    updateRegistration(1, workBenchInfo);
    this.workBenchInfo = workBenchInfo;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(15);
    super.requestRebind();
  }
  @Nullable
  public WorkBenchInfo getWorkBenchInfo() {
    return workBenchInfo;
  }

  /**
   * localFieldId is the observable slot. Returning true asks the base class for a rebind, and
   * returning false ignores the change.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeTitleBinding((WorkspaceTitleBinding) object, fieldId);
      case 1 :
        return onChangeWorkBenchInfo((WorkBenchInfo) object, fieldId);
    }
    return false;
  }
  private boolean onChangeTitleBinding(WorkspaceTitleBinding TitleBinding, int fieldId) {
    // Only fieldId 0 sets bit 0x1; any other field id is ignored and returns false.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeWorkBenchInfo(WorkBenchInfo workBenchInfo, int fieldId) {
    // fieldId 0 sets 0x2, the same bit setWorkBenchInfo sets, so both paths recompute the same
    // four texts.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  /**
   * Copies and clears the dirty flags under the lock, so a change made during this pass sets fresh
   * bits for the next pass instead of being lost.
   */
  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Every value starts at 0 or null; when workBenchInfo is null, these defaults are what get
    // formatted and shown.
    int taskTotalWorkBenchInfoTaskTotal = 0;
    TaskMenuPresenter presenter = this.presenter;
    BigDecimal paymentWorkBenchInfoPayment = null;
    SaleWorkSpaceBinding.OnTaskClickListener taskClickListenerOnRefundClickWithPresenter = null;
    WorkBenchInfo workBenchInfo = this.workBenchInfo;
    long bindMemberWorkBenchInfoBindMember = 0;
    SaleWorkSpaceBinding.OnMoreClickListener moreClickListenerOnGrabClickWithPresenter = null;
    SaleWorkSpaceBinding.OnTitleClickListener titleClickListenerOnShipmentClickWithPresenter = null;
    SaleWorkSpaceBinding.OnAvatarClickListener avatarClickListenerOnActivityShareClickWithPresenter = null;
    SaleWorkSpaceBinding.OnGuideClickListener guideClickListenerOnSellerGuideClickWithPresenter = null;
    SaleWorkSpaceBinding.OnMyTaskClickListener myTaskClickListenerOnProductClickWithPresenter = null;
    java.lang.String paymentFormatPrice = null;
    long totalWorkBenchInfoTotal = 0;
    java.lang.String bindMemberStringValueOf = null;
    java.lang.String totalStringValueOf = null;
    java.lang.String taskTotalMyTaskTitle = null;

    // 0xc is the presenter bit (0x4) or the catch-all (0x8). For example, after only setPresenter,
    // dirtyFlags is 0x4: 0x4 & 0xc is nonzero, so the listeners are rebuilt, while 0x4 & 0xa is 0,
    // so the texts are left alone.
    if ((dirtyFlags & 0xcL) != 0) {



        // With a null presenter, all six blocks are skipped and their locals stay null, so the
        // click listeners on those views are cleared below.
        if (presenter != null) {
            // read presenter::onRefundClick
            taskClickListenerOnRefundClickWithPresenter = (((taskClickListener == null) ? (taskClickListener = new SaleWorkSpaceBinding.OnTaskClickListener()) : taskClickListener).withPresenter(presenter));
        }


        if (presenter != null) {
            // read presenter::onGrabClick
            moreClickListenerOnGrabClickWithPresenter = (((moreClickListener == null) ? (moreClickListener = new SaleWorkSpaceBinding.OnMoreClickListener()) : moreClickListener).withPresenter(presenter));
        }


        if (presenter != null) {
            // read presenter::onShipmentClick
            titleClickListenerOnShipmentClickWithPresenter = (((titleClickListener == null) ? (titleClickListener = new SaleWorkSpaceBinding.OnTitleClickListener()) : titleClickListener).withPresenter(presenter));
        }


        if (presenter != null) {
            // read presenter::onActivityShareClick
            avatarClickListenerOnActivityShareClickWithPresenter = (((avatarClickListener == null) ? (avatarClickListener = new SaleWorkSpaceBinding.OnAvatarClickListener()) : avatarClickListener).withPresenter(presenter));
        }


        if (presenter != null) {
            // read presenter::onSellerGuideClick
            guideClickListenerOnSellerGuideClickWithPresenter = (((guideClickListener == null) ? (guideClickListener = new SaleWorkSpaceBinding.OnGuideClickListener()) : guideClickListener).withPresenter(presenter));
        }


        if (presenter != null) {
            // read presenter::onProductClick
            myTaskClickListenerOnProductClickWithPresenter = (((myTaskClickListener == null) ? (myTaskClickListener = new SaleWorkSpaceBinding.OnMyTaskClickListener()) : myTaskClickListener).withPresenter(presenter));
        }
    }
    // 0xa is the WorkBenchInfo bit (0x2) or the catch-all (0x8), so after only setWorkBenchInfo
    // the listener blocks are skipped.
    if ((dirtyFlags & 0xaL) != 0) {



            // When workBenchInfo is null, the reads are skipped but the formatters still run on 0
            // and null; for example, bindMember stays 0 and is shown as "0".
            if (workBenchInfo != null) {
                // read workBenchInfo.taskTotal
                taskTotalWorkBenchInfoTaskTotal = workBenchInfo.getTaskTotal();
                // read workBenchInfo.payment
                paymentWorkBenchInfoPayment = workBenchInfo.getPayment();
                // read workBenchInfo.bindMember
                bindMemberWorkBenchInfoBindMember = workBenchInfo.getBindMember();
                // read workBenchInfo.total
                totalWorkBenchInfoTotal = workBenchInfo.getTotal();
            }
        // read PriceFormat.myTaskTitle(workBenchInfo.taskTotal)
        taskTotalMyTaskTitle = PriceFormat.myTaskTitle(taskTotalWorkBenchInfoTaskTotal);
        // read PriceFormat.formatPrice(workBenchInfo.payment)
        paymentFormatPrice = PriceFormat.formatPrice(paymentWorkBenchInfoPayment);
        // read String.valueOf(workBenchInfo.bindMember)
        bindMemberStringValueOf = String.valueOf(bindMemberWorkBenchInfoBindMember);
        // read String.valueOf(workBenchInfo.total)
        totalStringValueOf = String.valueOf(totalWorkBenchInfoTotal);
    }
    // Listeners are applied only after all values are computed, and a null local removes the
    // view's click listener.
    if ((dirtyFlags & 0xcL) != 0) {

        this.guideLayout.setOnClickListener(guideClickListenerOnSellerGuideClickWithPresenter);
        this.taskLayout.setOnClickListener(taskClickListenerOnRefundClickWithPresenter);
        this.myTaskLayout.setOnClickListener(myTaskClickListenerOnProductClickWithPresenter);
        this.avatarImage.setOnClickListener(avatarClickListenerOnActivityShareClickWithPresenter);
        this.titleText.setOnClickListener(titleClickListenerOnShipmentClickWithPresenter);
        this.moreLayout.setOnClickListener(moreClickListenerOnGrabClickWithPresenter);
        // Passing the presenter down sets the title binding's own dirty bit, which
        // executeBindingsOn below then consumes.
        this.titleBinding.setPresenter(presenter);
    }
    if ((dirtyFlags & 0xaL) != 0) {

        // total goes to guideText, bindMember to taskCountText, the formatted payment to
        // paymentText and the task-title string to taskTotalText.
        TextViewBindingAdapter.setText(this.guideText, totalStringValueOf);
        TextViewBindingAdapter.setText(this.taskCountText, bindMemberStringValueOf);
        TextViewBindingAdapter.setText(this.paymentText, paymentFormatPrice);
        TextViewBindingAdapter.setText(this.taskTotalText, taskTotalMyTaskTitle);
    }
    // Lets the included title binding run its own pending changes as part of this pass, including
    // the presenter set just above.
    executeBindingsOn(this.titleBinding);
  }
  // Listener Stub Implementations
  public static class OnTaskClickListener implements android.view.View.OnClickListener{
    /**
     * Set by withPresenter and replaced on every pass that rebuilds the listeners.
     */
    private TaskMenuPresenter presenter;
    /**
     * Stores the presenter and returns this holder, or returns null when value is null, so a null
     * presenter yields no listener.
     */
    public SaleWorkSpaceBinding.OnTaskClickListener withPresenter(TaskMenuPresenter value) {
      this.presenter = value;
      return value == null ? null : this;
    }
    /**
     * Forwards the click to the presenter's onRefundClick along with the clicked view.
     */
    @Override
    public void onClick(android.view.View arg0) {
      this.presenter.onRefundClick(arg0); 
    }
  }
  public static class OnMoreClickListener implements android.view.View.OnClickListener{
    private TaskMenuPresenter presenter;
    public SaleWorkSpaceBinding.OnMoreClickListener withPresenter(TaskMenuPresenter value) {
      this.presenter = value;
      return value == null ? null : this;
    }
    @Override
    public void onClick(android.view.View arg0) {
      // Forwards the click to onGrabClick, which backs moreLayout.
      this.presenter.onGrabClick(arg0); 
    }
  }
  public static class OnTitleClickListener implements android.view.View.OnClickListener{
    private TaskMenuPresenter presenter;
    public SaleWorkSpaceBinding.OnTitleClickListener withPresenter(TaskMenuPresenter value) {
      this.presenter = value;
      return value == null ? null : this;
    }
    @Override
    public void onClick(android.view.View arg0) {
      // Forwards the click to onShipmentClick, which backs titleText.
      this.presenter.onShipmentClick(arg0); 
    }
  }
  public static class OnAvatarClickListener implements android.view.View.OnClickListener{
    private TaskMenuPresenter presenter;
    public SaleWorkSpaceBinding.OnAvatarClickListener withPresenter(TaskMenuPresenter value) {
      this.presenter = value;
      return value == null ? null : this;
    }
    @Override
    public void onClick(android.view.View arg0) {
      // Forwards the click to onActivityShareClick, which backs avatarImage.
      this.presenter.onActivityShareClick(arg0); 
    }
  }
  public static class OnGuideClickListener implements android.view.View.OnClickListener{
    private TaskMenuPresenter presenter;
    public SaleWorkSpaceBinding.OnGuideClickListener withPresenter(TaskMenuPresenter value) {
      this.presenter = value;
      return value == null ? null : this;
    }
    @Override
    public void onClick(android.view.View arg0) {
      // Forwards the click to onSellerGuideClick, which backs guideLayout.
      this.presenter.onSellerGuideClick(arg0); 
    }
  }
  public static class OnMyTaskClickListener implements android.view.View.OnClickListener{
    private TaskMenuPresenter presenter;
    public SaleWorkSpaceBinding.OnMyTaskClickListener withPresenter(TaskMenuPresenter value) {
      this.presenter = value;
      return value == null ? null : this;
    }
    @Override
    public void onClick(android.view.View arg0) {
      // Forwards the click to onProductClick, which backs myTaskLayout.
      this.presenter.onProductClick(arg0); 
    }
  }
  @NonNull
  public static SaleWorkSpaceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
     // Uses the default DataBindingComponent.
     return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static SaleWorkSpaceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    // DataBindingUtil inflates the layout and creates its binding; the cast relies on that layout
    // mapping to this class.
    return (SaleWorkSpaceBinding)DataBindingUtil.inflate(inflater, com.cyvemex.activity.R.layout.fragment_sale_work_space, root, attachToRoot, bindingComponent);
  }
  @NonNull
  public static SaleWorkSpaceBinding inflate(@NonNull LayoutInflater inflater) {
   return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static SaleWorkSpaceBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
    // Inflates without a parent or attachment, then checks the root tag and constructs the binding
    // through bind.
    return bind(inflater.inflate(com.cyvemex.activity.R.layout.fragment_sale_work_space, null, false), bindingComponent);
  }
  @NonNull
  public static SaleWorkSpaceBinding bind(@NonNull View view) {
     return bind(view, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static SaleWorkSpaceBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    // The root view's tag must equal this layout's tag string; any other tag, including null,
    // throws before construction.
    if (!"layout/fragment_sale_work_space_0".equals(view.getTag())) {
              throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
            }
    return new SaleWorkSpaceBinding(bindingComponent, view);
  }
}
