/*
 * Binds the workspace title layout to a TaskMenuPresenter by turning it into click listeners on
 * three views. setPresenter stores the presenter, sets a dirty bit and requests a rebind.
 * executeBindings then reads and clears the bits and, when any are set, rebuilds or clears the
 * avatar, role-layout and badge listeners. Nothing is observed, so onFieldChange never asks for a
 * rebind. The static inflate and bind methods create instances and reject a view whose tag does
 * not match this layout.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.workspace.TaskMenuContract.TaskMenuPresenter;
import com.cyvemex.activity.R;

public class WorkspaceTitleBinding extends ViewDataBinding {
  
  /**
   * No other layouts are included here.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Views that have ids but no bound listeners take slots 4 to 8 in the mapped array.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.role_text_view, 4);
    sViewsWithIds.put(R.id.online_text_view, 5);
    sViewsWithIds.put(R.id.right_image_view, 6);
    sViewsWithIds.put(R.id.unread_flag_text_view, 7);
    sViewsWithIds.put(R.id.right_text_view, 8);
  }
  // views
  @NonNull
  public final ImageView avatarImage;
  @NonNull
  public final RelativeLayout roleLayout;
  @NonNull
  public final TextView onlineText;
  @NonNull
  public final ImageView rightImage;
  @NonNull
  public final TextView rightText;
  @NonNull
  public final TextView roleText;
  @NonNull
  public final RelativeLayout rootLayout;
  @NonNull
  public final TextView unreadFlagText;
  @NonNull
  public final TextView badgeText;
  // variables
  @Nullable
  private TaskMenuPresenter presenter;
  /**
   * Created on first use in executeBindings and reused afterwards, with only their presenter
   * swapped.
   */
  private WorkspaceTitleBinding.OnBadgeClickListener badgeListener;
  private WorkspaceTitleBinding.OnRoleLayoutClickListener roleListener;
  private WorkspaceTitleBinding.OnAvatarImageClickListener avatarListener;
  // dirty bits: 0x1 presenter, 0x2 everything
  private long mDirtyFlags = -1L;

  public WorkspaceTitleBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    // Zero observable slots, which matches onFieldChange always returning false.
    super(bindingComponent, root, 0);
    final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
    this.avatarImage = (ImageView) bindings[1];
    // Only the three views that receive listeners, plus the root, have their mapping tags reset to
    // null.
    this.avatarImage.setTag(null);
    this.roleLayout = (RelativeLayout) bindings[3];
    this.roleLayout.setTag(null);
    this.onlineText = (TextView) bindings[5];
    this.rightImage = (ImageView) bindings[6];
    this.rightText = (TextView) bindings[8];
    this.roleText = (TextView) bindings[4];
    this.rootLayout = (RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.unreadFlagText = (TextView) bindings[7];
    this.badgeText = (TextView) bindings[2];
    this.badgeText.setTag(null);
    setRootTag(root);
    // Marks everything dirty so that the first pass sets or clears all three listeners.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 is the catch-all bit, and it is included in the 0x3 mask used by executeBindings.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  /**
   * Only this binding's own flags count, since it contains no included bindings.
   */
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Only variable id 1, the presenter, is accepted; any other id returns false.
   */
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    if (1 == variableId) {
      setPresenter((TaskMenuPresenter) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  /**
   * SaleWorkSpaceBinding calls this during its own pass, setting bit 0x1 here before it runs this
   * binding's pass through executeBindingsOn.
   */
  public void setPresenter(@Nullable TaskMenuPresenter presenter) {
    this.presenter = presenter;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }
  @Nullable
  public TaskMenuPresenter getPresenter() {
    return presenter;
  }

  /**
   * With no observable slots, every field change is ignored.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    TaskMenuPresenter presenter = this.presenter;
    WorkspaceTitleBinding.OnBadgeClickListener badgeListenerOnAssignClickWithPresenter = null;
    WorkspaceTitleBinding.OnRoleLayoutClickListener roleListenerOnOrderClickWithPresenter = null;
    WorkspaceTitleBinding.OnAvatarImageClickListener avatarListenerOnAppointmentClickWithPresenter = null;

    // 0x3 covers the presenter bit (0x1) and the catch-all (0x2); both blocks use the same mask,
    // so they always run together.
    if ((dirtyFlags & 0x3L) != 0) {



        // With a null presenter, all three blocks are skipped and their locals stay null, which
        // removes the listeners below.
        if (presenter != null) {
            // read presenter::onAssignClick
            badgeListenerOnAssignClickWithPresenter = (((badgeListener == null) ? (badgeListener = new WorkspaceTitleBinding.OnBadgeClickListener()) : badgeListener).withPresenter(presenter));
        }


        if (presenter != null) {
            // read presenter::onOrderClick
            roleListenerOnOrderClickWithPresenter = (((roleListener == null) ? (roleListener = new WorkspaceTitleBinding.OnRoleLayoutClickListener()) : roleListener).withPresenter(presenter));
        }


        if (presenter != null) {
            // read presenter::onAppointmentClick
            avatarListenerOnAppointmentClickWithPresenter = (((avatarListener == null) ? (avatarListener = new WorkspaceTitleBinding.OnAvatarImageClickListener()) : avatarListener).withPresenter(presenter));
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {

        // A null local clears the view's click listener; otherwise the reused holder now points at
        // the current presenter.
        this.avatarImage.setOnClickListener(avatarListenerOnAppointmentClickWithPresenter);
        this.roleLayout.setOnClickListener(roleListenerOnOrderClickWithPresenter);
        this.badgeText.setOnClickListener(badgeListenerOnAssignClickWithPresenter);
    }
  }
  // Listener Stub Implementations
  public static class OnBadgeClickListener implements android.view.View.OnClickListener{
    private TaskMenuPresenter presenter;
    /**
     * Stores the presenter and returns this holder, or returns null for a null value so the view
     * gets no listener.
     */
    public WorkspaceTitleBinding.OnBadgeClickListener withPresenter(TaskMenuPresenter value) {
      this.presenter = value;
      return value == null ? null : this;
    }
    @Override
    public void onClick(android.view.View arg0) {
      // Forwards a badge click to onAssignClick along with the clicked view.
      this.presenter.onAssignClick(arg0); 
    }
  }
  public static class OnRoleLayoutClickListener implements android.view.View.OnClickListener{
    private TaskMenuPresenter presenter;
    public WorkspaceTitleBinding.OnRoleLayoutClickListener withPresenter(TaskMenuPresenter value) {
      this.presenter = value;
      return value == null ? null : this;
    }
    @Override
    public void onClick(android.view.View arg0) {
      // Forwards a role-layout click to onOrderClick.
      this.presenter.onOrderClick(arg0); 
    }
  }
  public static class OnAvatarImageClickListener implements android.view.View.OnClickListener{
    private TaskMenuPresenter presenter;
    public WorkspaceTitleBinding.OnAvatarImageClickListener withPresenter(TaskMenuPresenter value) {
      this.presenter = value;
      return value == null ? null : this;
    }
    @Override
    public void onClick(android.view.View arg0) {
      // Forwards an avatar click to onAppointmentClick.
      this.presenter.onAppointmentClick(arg0); 
    }
  }
  @NonNull
  public static WorkspaceTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
     // Uses the default DataBindingComponent.
     return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static WorkspaceTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    // DataBindingUtil inflates the layout and creates its binding; the cast relies on that layout
    // mapping to this class.
    return (WorkspaceTitleBinding)DataBindingUtil.inflate(inflater, com.cyvemex.activity.R.layout.fragment_workspace_title, root, attachToRoot, bindingComponent);
  }
  @NonNull
  public static WorkspaceTitleBinding inflate(@NonNull LayoutInflater inflater) {
   return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static WorkspaceTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
    // Inflates without a parent, then checks the root tag and constructs the binding through bind.
    return bind(inflater.inflate(com.cyvemex.activity.R.layout.fragment_workspace_title, null, false), bindingComponent);
  }
  @NonNull
  public static WorkspaceTitleBinding bind(@NonNull View view) {
     return bind(view, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static WorkspaceTitleBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    // The root view's tag must equal this layout's tag string; otherwise, including when the tag
    // is null, this throws.
    if (!"layout/fragment_workspace_title_0".equals(view.getTag())) {
              throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
            }
    return new WorkspaceTitleBinding(bindingComponent, view);
  }
}
