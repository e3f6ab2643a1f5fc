/*
 * Keeps a bit set of pending changes. setViewModel, the observed response LiveData and
 * invalidateAll each set a bit and ask for a rebind. executeBindings later takes and clears the
 * bits under the object's lock and, if any bit is set, re-reads the response and writes its
 * message into messageText. The LiveData registration in slot 0 is what makes onFieldChange fire
 * when the response changes.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.torvenor.digioupi.BR;
import com.torvenor.digioupi.data.remote.ApiResponse;

import androidx.databinding.adapters.TextViewBindingAdapter;
import res.ViewIds;
import app.upi.ui.UpiViewModel;

/**
 * Binds the loader layout. Only messageText is driven by data, taken from the view model's
 * response message.
 */
public class LoaderBindingImpl extends LoaderBinding {

  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps view ids to slots in the bindings array. Slot 0 (the root) and slot 1 (messageText) are
   * located by tag, so neither appears here.
   */
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static  {
    sViewsWithIds.put(ViewIds.progressBar, 2);
    sViewsWithIds.put(ViewIds.rootLayout, 3);
    sViewsWithIds.put(ViewIds.secondImage, 4);
    sViewsWithIds.put(ViewIds.titleText, 5);
    sViewsWithIds.put(ViewIds.firstImage, 6);
  }

  /**
   * Starts with every bit set so nothing is skipped before the constructor's invalidateAll narrows
   * it to 0x10.
   */
  public long mDirtyFlags = -1L;

  public final ConstraintLayout rootView;

  public LoaderBindingImpl(DataBindingComponent bindingComponent, View root) {
    // mapBindings fills a seven-entry array, indices 0 to 6, and the other constructor casts its
    // entries by position.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  public LoaderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 1 is the number of observed fields; slot 0 is the response LiveData.
    super(bindingComponent, root, 1
        , (ConstraintLayout) bindings[3]
        , (AppCompatImageView) bindings[6]
        , (AppCompatImageView) bindings[4]
        , (ProgressBar) bindings[2]
        , (AppCompatTextView) bindings[1]
        , (AppCompatTextView) bindings[5]
        );
    this.rootView = (ConstraintLayout) bindings[0];
    // Clears the tags used to locate these views during mapping.
    this.rootView.setTag(null);
    this.messageText.setTag(null);
    setRootTag(root);
    // Runs last, after the views are in place. No model has been set yet, so the first
    // executeBindings writes a null message until setViewModel supplies one.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x10 is the full-rebind bit. 0x1 marks a response change and 0x4 a new view model.
        mDirtyFlags = 0x10L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Only field 0, the response LiveData, is registered, so any other id reports no change.
    switch (localFieldId) {
      case 0 :
        return onChangeResponse((LiveData<?>) object, fieldId);
    }
    return false;
  }
  public final boolean onChangeResponse(LiveData<?> ResponseLiveData, int fieldId) {
    // Only BR._all marks the response dirty. A notification for one specific property is ignored
    // and returns false, so no rebind follows.
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(UpiViewModel viewModel) {
      this.viewModel = viewModel;
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      // Notifies listeners of the viewModel property, then requests a rebind so that
      // executeBindings runs and consumes the 0x4 bit.
      notifyPropertyChanged(BR.viewModel);
      super.requestRebind();
  }

  @Override
  public void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      // The flags are copied and then cleared under the lock. A bit that another thread sets after
      // this point survives for the next pass.
      mDirtyFlags = 0L;
    }
    UpiViewModel viewModel = this.viewModel;
    // 0x15 covers all three bits, so any dirty bit re-reads the message.
    long responseFlags = dirtyFlags & 0x15L;
    String responseMessage = null;

    // Example: after setViewModel alone the flags are 0x4, and 0x4 & 0x15 is 0x4, so this branch
    // runs. Flags of 0 give 0 and leave the text untouched.
    if (responseFlags != 0L) {
        LiveData<?> responseLiveData;
        if (viewModel != null) {
            responseLiveData = viewModel.getResponse();
        } else {
            responseLiveData = null;
        }
        // Registering on every pass moves the observer to the current LiveData, and drops it when
        // the model is null.
        updateLiveDataRegistration(0, responseLiveData);

        ApiResponse response;
        if (responseLiveData != null) {
            response = (ApiResponse) responseLiveData.getValue();
        } else {
            response = null;
        }

        // A null model, LiveData or value leaves the message null, and null is what reaches
        // setText.
        if (response != null) {
            responseMessage = response.getMessage();
        }
    }
    // The same mask guards the write, so a pass with no dirty bits leaves messageText as it was.
    if (responseFlags != 0L) {
        TextViewBindingAdapter.setText(this.messageText, responseMessage);
    }
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    // Only BR.viewModel is accepted. Returning false tells the caller this binding does not hold
    // that variable.
    if (BR.viewModel == variableId) {
      setViewModel((UpiViewModel) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }
}
