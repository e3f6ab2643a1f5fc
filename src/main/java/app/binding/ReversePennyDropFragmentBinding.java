/*
 * Concrete binding for the reverse penny drop fragment layout that turns the view model's response
 * status and retry flag into visibility for the loader include, the summary include, the status
 * group and the close image. Observable changes and setViewModel set bits in mDirtyFlags and
 * request a rebind. executeBindings then takes and clears those bits, registers for the current
 * response LiveData and retry ObservableBoolean, and applies only the visibilities whose inputs
 * changed. Both includes are contained bindings that share this binding's lifecycle owner and are
 * invalidated, checked and executed along with it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.torvenor.digioupi.BR;
import com.torvenor.digioupi.data.model.ReversePennyDropResponse;
import com.torvenor.digioupi.data.remote.ApiResponse;

import network.ApiStatus;
import app.binding.callbacks.ActionClickListener;
import app.upi.pennydrop.ReversePennyDropViewModel;
import res.PennyDropLayouts;
import res.ViewIds;

/**
 * Drives visibility from the view model's response status and retry flag. Clicks on closeImage
 * are forwarded to cancel.
 */
public class ReversePennyDropFragmentBinding extends ReversePennyDropBinding implements ActionClickListener.ActionClickHandler {

  /**
   * Sized for the 16 binding slots that mapBindings fills: slots 0 to 3 are tagged views, 4 and 5
   * the includes, and 6 to 15 views found by id.
   */
  public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(16);
  public static final SparseIntArray sViewsWithIds;
  static {
    String[] includedLayouts = new String[2];
    includedLayouts[0] = "torvenor_penny_drop_status";
    includedLayouts[1] = "torvenor_penydrop_loader";

    int[] includedIndexes = new int[2];
    includedIndexes[0] = 4;
    includedIndexes[1] = 5;

    int[] includedLayoutRes = new int[2];
    includedLayoutRes[0] = PennyDropLayouts.pennyDropStatus;
    includedLayoutRes[1] = PennyDropLayouts.pennyDropLoader;

    // The 1 is the parent slot (containerLayout) holding both includes. The arrays line up by
    // position: the status include goes to slot 4 and the loader to slot 5.
    sIncludes.setIncludes(1, includedLayouts, includedIndexes, includedLayoutRes);

    // Maps each view id to its binding slot; the constructor reads the views back from these same
    // slots, so an id moved here must move in the constructor's casts too.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(ViewIds.headerText, 6);
    sViewsWithIds.put(ViewIds.actionText, 7);
    sViewsWithIds.put(ViewIds.recyclerView, 8);
    sViewsWithIds.put(ViewIds.fourthIcon, 9);
    sViewsWithIds.put(ViewIds.firstIcon, 10);
    sViewsWithIds.put(ViewIds.divider, 11);
    sViewsWithIds.put(ViewIds.rootLayout, 12);
    sViewsWithIds.put(ViewIds.thirdIcon, 13);
    sViewsWithIds.put(ViewIds.subtitleText, 14);
    sViewsWithIds.put(ViewIds.firstImage, 15);
  }

  /**
   * Bit set of pending changes: 0x1 response LiveData, 0x2 loader, 0x4 summary, 0x8 retry flag,
   * 0x40 view model, 0x80 full rebind. It starts with every bit set until the constructor's
   * invalidateAll replaces it with 0x80, and it is read and written under this object's lock.
   */
  public long mDirtyFlags = -1L;

  public final ScrollView scrollView;

  public final ConstraintLayout containerLayout;

  public final Group statusGroup;

  public final View.OnClickListener mCallback;

  public ReversePennyDropFragmentBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
  }
  public ReversePennyDropFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 4 observed-field slots, numbered as in onFieldChange; each cast pulls a view from the slot
    // that the static tables assigned to it.
    super(bindingComponent, root, 4
        , (ConstraintLayout) bindings[12]
        , (PennyDropLoaderBinding) bindings[5]
        , (ReversePennyDropSummaryBinding) bindings[4]
        , (ImageView) bindings[2]
        , (AppCompatImageView) bindings[10]
        , (AppCompatImageView) bindings[15]
        , (AppCompatImageView) bindings[13]
        , (AppCompatImageView) bindings[9]
        , (RecyclerView) bindings[8]
        , (AppCompatTextView) bindings[7]
        , (AppCompatTextView) bindings[14]
        , (AppCompatTextView) bindings[6]
        , (View) bindings[11]
        );
    // Marking the includes as contained bindings lets this binding drive them, and executeBindings
    // finishes by running their pending bindings.
    setContainedBinding(this.loaderLayout);
    setContainedBinding(this.summaryContent);
    this.closeImage.setTag(null);
    this.scrollView = (ScrollView) bindings[0];
    this.scrollView.setTag(null);
    this.containerLayout = (ConstraintLayout) bindings[1];
    this.containerLayout.setTag(null);
    this.statusGroup = (Group) bindings[3];
    this.statusGroup.setTag(null);
    setRootTag(root);
    // Built with this binding as handler and source id 1, which onClick does not read.
    mCallback = new ActionClickListener(this, 1);
    invalidateAll();
  }

  @Override
  public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
    // Passing the owner to both includes keeps their LiveData observation tied to the same
    // lifecycle as this binding.
    super.setLifecycleOwner(lifecycleOwner);
    this.summaryContent.setLifecycleOwner(lifecycleOwner);
    this.loaderLayout.setLifecycleOwner(lifecycleOwner);
  }
  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Plain assignment is enough here because the full-rebind bit is inside every mask in
        // executeBindings.
        mDirtyFlags = 0x80L;
    }
    this.summaryContent.invalidateAll();
    this.loaderLayout.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    if (this.summaryContent.hasPendingBindings()) {
        return true;
    }
    if (this.loaderLayout.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the slot given to updateRegistration or updateLiveDataRegistration. A change
    // counts only when fieldId is BR._all; then the slot's bit is set and true asks for a rebind.
    switch (localFieldId) {
      case 0 :
        return onChangeResponse((LiveData<?>) object, fieldId);
      case 1 :
        return onChangeLoader((PennyDropLoaderBinding) object, fieldId);
      case 2 :
        return onChangeSummary((ReversePennyDropSummaryBinding) object, fieldId);
      case 3 :
        return onChangeRetryEnabled((ObservableBoolean) object, fieldId);
    }
    return false;
  }
  public final boolean onChangeResponse(LiveData<?> ResponseLiveData, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  /**
   * The 0x2 and 0x4 bits lie outside every mask in executeBindings, so these changes lead only to
   * a pass that runs the includes.
   */
  public final boolean onChangeLoader(PennyDropLoaderBinding Loader, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  public final boolean onChangeSummary(ReversePennyDropSummaryBinding Summary, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  public final boolean onChangeRetryEnabled(ObservableBoolean RetryEnabled, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void setResponse(ReversePennyDropResponse response) {
    // Stores the value without setting a bit or requesting a rebind, and executeBindings does not
    // read this field.
    this.response = response;
  }

  @Override
  public void setViewModel(ReversePennyDropViewModel viewModel) {
      this.viewModel = viewModel;
      synchronized(this) {
          // The view model bit is in the status masks but not in the full-rebind check, so a new
          // view model recomputes every visibility and re-registers the observed fields but leaves
          // the click listener as it is.
          mDirtyFlags |= 0x40L;
      }
      notifyPropertyChanged(BR.viewModel);
      super.requestRebind();
  }

  @Override
  public void executeBindings() {
    long dirtyFlags;
    // Taking and clearing the flags under the lock means a change that arrives during binding sets
    // a fresh bit and triggers another pass instead of being lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0L;
    }
    ReversePennyDropViewModel viewModel = this.viewModel;
    long statusFlags = dirtyFlags & 0xc9L;
    boolean retryEnabled;
    boolean statusIsError;
    boolean statusIsNotLoading;
    int statusGroupVisibility;
    int loaderVisibility;
    int closeImageVisibility;

    if (statusFlags != 0L) {
        ApiStatus status = null;
        LiveData<?> responseLiveData;
        ObservableBoolean retryEnabledField;
        if (viewModel != null) {
            responseLiveData = viewModel.getResponseLiveData();
            retryEnabledField = viewModel.getRetryEnabled();
        } else {
            retryEnabledField = null;
            responseLiveData = null;
        }
        // Registering on every pass follows a replaced view model: slot 0 switches to the current
        // LiveData and slot 3 to the current retry field, and a null value drops the old
        // observation.
        updateLiveDataRegistration(0, responseLiveData);
        updateRegistration(3, retryEnabledField);

        ApiResponse response;
        if (responseLiveData != null) {
            response = (ApiResponse) responseLiveData.getValue();
        } else {
            response = null;
        }
        // A missing retry field counts as retry disabled.
        if (retryEnabledField != null) {
            retryEnabled = retryEnabledField.get();
        } else {
            retryEnabled = false;
        }

        // Without a response the status stays null, which counts as not loading, not an error and
        // not a success.
        if (response != null) {
            status = response.getStatus();
        }

        boolean retryDisabled = !retryEnabled;
        statusIsError = status == ApiStatus.ERROR;
        statusIsNotLoading = status != ApiStatus.LOADING;
        boolean statusIsSuccess = status == ApiStatus.SUCCESS;
        if (statusFlags != 0L) {
            dirtyFlags |= statusIsError ? 8192L : 4096L;
        }
        // the status group is shown only for a success that offers no retry
        boolean showStatusGroup = statusIsSuccess & retryDisabled;
        if ((dirtyFlags & 0xc9L) != 0L) {
            dirtyFlags |= showStatusGroup ? 32768L : 16384L;
        }
        statusGroupVisibility = showStatusGroup ? View.VISIBLE : View.GONE;
        // 0xc1 leaves out the retry bit 0x8, because the loader and the close image depend only
        // on the status.
        long loadingFlags = dirtyFlags & 0xc1L;
        if (loadingFlags != 0L) {
            boolean statusIsLoading = status == ApiStatus.LOADING;
            if (loadingFlags != 0L) {
                dirtyFlags |= statusIsLoading ? 2560L : 1280L;
            }
            // Example: LOADING shows the loader and hides the close image. Any other status,
            // including no response at all, does the reverse.
            loaderVisibility = statusIsLoading ? View.VISIBLE : View.GONE;
            closeImageVisibility = statusIsLoading ? View.GONE : View.VISIBLE;
        } else {
            loaderVisibility = 0;
            closeImageVisibility = 0;
        }
    } else {
        // These zeros are never applied, because the setters below are gated by the same masks,
        // and all of them are clear in this branch.
        retryEnabled = false;
        statusGroupVisibility = 0;
        loaderVisibility = 0;
        closeImageVisibility = 0;
        statusIsError = false;
        statusIsNotLoading = false;
    }
    long summaryFlags = dirtyFlags & 0xc9L;
    int summaryContentVisibility;
    // Example: ERROR shows the summary whatever the retry flag. SUCCESS with retry enabled shows
    // it while the status group stays hidden. SUCCESS without retry hides it and shows the status
    // group. A null status with retry enabled shows it. LOADING always hides it.
    if (summaryFlags != 0L) {
        // the summary is shown once loading ends with an error or with retry enabled
        boolean showSummary = statusIsNotLoading & (statusIsError ? true : retryEnabled);
        if (summaryFlags != 0L) {
            dirtyFlags |= showSummary ? 131072L : 65536L;
        }
        if (!showSummary) {
            summaryContentVisibility = View.GONE;
        } else {
            summaryContentVisibility = View.VISIBLE;
        }
    } else {
        summaryContentVisibility = 0;
    }
    if ((0xc1L & dirtyFlags) != 0L) {
        // The loader include's root view is toggled as a whole, together with the close image,
        // whenever the status inputs changed.
        this.loaderLayout.getRoot().setVisibility(loaderVisibility);
        this.closeImage.setVisibility(closeImageVisibility);
    }
    if ((0xc9L & dirtyFlags) != 0L) {
        // Summary and status group are updated together because both depend on the retry flag as
        // well as the status.
        this.summaryContent.getRoot().setVisibility(summaryContentVisibility);
        this.statusGroup.setVisibility(statusGroupVisibility);
    }
    if ((dirtyFlags & 0x80L) != 0L) {
        // Attached only on a full rebind, since mCallback never changes.
        this.closeImage.setOnClickListener(mCallback);
    }
    // Runs after this binding's own updates so that each include applies its own pending changes.
    executeBindingsOn(summaryContent);
    executeBindingsOn(loaderLayout);
  }

  @Override
  public final void onClick(int sourceId, View view) {
    // sourceId is not checked, so any click routed here cancels; with no view model the click does
    // nothing.
    ReversePennyDropViewModel viewModel = this.viewModel;
    if (viewModel != null) {
        viewModel.cancel();
    }
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    // Only the view model can be set by id; any other id returns false and changes nothing.
    if (BR.viewModel == variableId) {
      setViewModel((ReversePennyDropViewModel) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }
}
