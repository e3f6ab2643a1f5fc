/*
 * Concrete binding for the summary layout that derives the result text, the message text and the
 * visibility of the message, action and result views from the view model. Field changes and
 * setViewModel set bits in mDirtyFlags. executeBindings takes and clears those bits, reads the
 * response LiveData, the getResponse() value and the default message field, reads the status field
 * only when the response is not an error, and applies just the views whose inputs changed.
 * Clicking actionText reaches onClick, which hands the current default message and the clicked
 * view to onRetryClicked.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.torvenor.digioupi.BR;
import com.torvenor.digioupi.data.model.ReversePennyDropResponse;
import com.torvenor.digioupi.data.remote.ApiResponse;

import androidx.databinding.adapters.TextViewBindingAdapter;
import network.ApiStatus;
import app.binding.callbacks.ActionClickListener;
import app.upi.pennydrop.ReversePennyDropViewModel;
import res.ViewIds;

/**
 * Sets the result text, message and retry action from the view model's response LiveData, its
 * status and message fields, and its getResponse() value.
 */
public class ReversePennyDropSummaryBindingImpl extends ReversePennyDropSummaryBinding implements ActionClickListener.ActionClickHandler {

  /**
   * No included layouts; the 10 binding slots come from tagged views (0 to 3) and the ids below (4
   * to 9).
   */
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(ViewIds.detailsLayout, 4);
    sViewsWithIds.put(ViewIds.thirdImage, 5);
    sViewsWithIds.put(ViewIds.rootLayout, 6);
    sViewsWithIds.put(ViewIds.secondImage, 7);
    sViewsWithIds.put(ViewIds.titleText, 8);
    sViewsWithIds.put(ViewIds.firstImage, 9);
  }

  /**
   * Starts with every bit set until the constructor's invalidateAll replaces it with 0x40, and it
   * is read and written under this object's lock.
   */
  public long mDirtyFlags = -1L;

  public final View.OnClickListener mCallback;

  public ReversePennyDropSummaryBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }
  public ReversePennyDropSummaryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 3 observed fields: 0 is the response LiveData, 1 the status field and 2 the message field.
    super(bindingComponent, root, 3
        , (ConstraintLayout) bindings[6]
        , (ConstraintLayout) bindings[4]
        , (AppCompatImageView) bindings[9]
        , (AppCompatImageView) bindings[7]
        , (AppCompatImageView) bindings[5]
        , (ConstraintLayout) bindings[0]
        , (AppCompatTextView) bindings[8]
        , (AppCompatTextView) bindings[2]
        , (AppCompatTextView) bindings[3]
        , (AppCompatTextView) bindings[1]
        );
    this.containerLayout.setTag(null);
    this.secondText.setTag(null);
    this.actionText.setTag(null);
    this.thirdText.setTag(null);
    setRootTag(root);
    // Built with this binding as handler and source id 1, which onClick does not read; it is
    // attached to actionText on a full rebind.
    mCallback = new ActionClickListener(this, 1);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x40 is full rebind. 0x1 marks a response change, 0x2 a status change, 0x4 a message
        // change and 0x20 a new view model.
        mDirtyFlags = 0x40L;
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
    // localFieldId is the slot given to a registration call. Only BR._all changes set that slot's
    // bit and return true to ask for a rebind.
    switch (localFieldId) {
      case 0 :
        return onChangeResponse((LiveData<?>) object, fieldId);
      case 1 :
        return onChangeStatus((ObservableField<?>) object, fieldId);
      case 2 :
        return onChangeMessage((ObservableField<?>) object, fieldId);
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
  public final boolean onChangeStatus(ObservableField<?> Status, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  public final boolean onChangeMessage(ObservableField<?> Message, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void setResponse(ReversePennyDropResponse response) {
    // Stores the value only: no bit is set, no rebind is requested, and executeBindings does not
    // read this field.
    this.response = response;
  }

  @Override
  public void setViewModel(ReversePennyDropViewModel viewModel) {
      this.viewModel = viewModel;
      synchronized(this) {
          // 0x20 is in every mask of executeBindings except the click-listener one, so a new view
          // model recomputes all text and visibility but keeps the listener.
          mDirtyFlags |= 0x20L;
      }
      notifyPropertyChanged(BR.viewModel);
      super.requestRebind();
  }

  @Override
  public void executeBindings() {
    long dirtyFlags;
    // Clearing under the lock lets a change that arrives mid-bind set a fresh bit and cause
    // another pass.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0L;
    }
    ReversePennyDropViewModel viewModel = this.viewModel;
    String resultText = null;
    boolean statusIsError;
    int secondTextVisibility;
    int actionTextVisibility;
    int thirdTextVisibility;
    String messageGet;

    if ((0x67L & dirtyFlags) != 0L) {
        // 0x63 includes the status bit because the response status and that field together decide
        // the result text.
        long responseFlags = dirtyFlags & 0x63L;
        if (responseFlags != 0L) {
            LiveData<?> responseLiveData;
            if (viewModel != null) {
                responseLiveData = viewModel.getResponseLiveData();
            } else {
                responseLiveData = null;
            }
            // Re-registers slot 0 on each pass so that a replaced view model's LiveData is
            // observed; a null value drops the previous registration.
            updateLiveDataRegistration(0, responseLiveData);

            ApiResponse response;
            if (responseLiveData != null) {
                response = (ApiResponse) responseLiveData.getValue();
            } else {
                response = null;
            }

            // A null response or a null status counts as not an error.
            statusIsError = (response != null ? response.getStatus() : null) == ApiStatus.ERROR;
            if (responseFlags != 0L) {
                if (statusIsError) {
                    // 0x200 (no error) decides further down whether the status field is read at
                    // all.
                    dirtyFlags |= 0x400L;
                } else {
                    dirtyFlags |= 0x200L;
                }
            }
        } else {
            statusIsError = false;
        }

        // 0x61 leaves out the status and message bits, because these visibilities depend only on
        // the LiveData response and getResponse().
        long lastResponseFlags = dirtyFlags & 0x61L;
        if (lastResponseFlags != 0L) {
            ApiResponse lastResponse;
            if (viewModel != null) {
                lastResponse = viewModel.getResponse();
            } else {
                lastResponse = null;
            }
            ApiStatus lastStatus;
            if (lastResponse != null) {
                lastStatus = lastResponse.getStatus();
            } else {
                lastStatus = null;
            }

            // Example: LiveData ERROR with getResponse() ERROR shows the action and secondText and
            // hides thirdText. LiveData ERROR with getResponse() RETURNED hides the action and
            // secondText and shows thirdText. Any non-error LiveData status also hides the action
            // and secondText and shows thirdText.
            boolean statusIsNotReturned = lastStatus != ApiStatus.RETURNED;
            boolean lastIsError = lastStatus == ApiStatus.ERROR;
            boolean showAction = statusIsError & statusIsNotReturned;
            boolean bothAreErrors = lastIsError & statusIsError;
            if (lastResponseFlags != 0L) {
                dirtyFlags |= showAction ? 4096L : 2048L;
            }
            if ((dirtyFlags & 0x61L) != 0L) {
                dirtyFlags |= bothAreErrors ? 65792L : 32896L;
            }
            // secondText starts hidden and is shown only when both responses are errors, the
            // reverse of thirdText.
            secondTextVisibility = View.GONE;
            actionTextVisibility = showAction ? View.VISIBLE : View.GONE;
            thirdTextVisibility = bothAreErrors ? View.GONE : View.VISIBLE;
            if (bothAreErrors) {
                secondTextVisibility = View.VISIBLE;
            }
        } else {
            secondTextVisibility = 0;
            actionTextVisibility = 0;
            thirdTextVisibility = 0;
        }

        // 0x64 covers full rebind, view model and message changes; the message field is
        // re-registered in slot 2, and its value becomes secondText's text.
        if ((dirtyFlags & 0x64L) != 0L) {
            ObservableField<?> message;
            if (viewModel != null) {
                message = viewModel.getDefaultMessage();
            } else {
                message = null;
            }
            updateRegistration(2, message);

            if (message != null) {
                messageGet = (String) message.get();
            } else {
                messageGet = null;
            }
        } else {
            // This null is never applied, because the setText below is gated by the same 0x64
            // mask.
            messageGet = null;
        }
    } else {
        messageGet = null;
        secondTextVisibility = 0;
        actionTextVisibility = 0;
        statusIsError = false;
        thirdTextVisibility = 0;
    }

    boolean showFailure;
    boolean statusIsNotSuccess;
    // The status is read and observed only when the response is not an error. With an error the
    // result stays "Failure".
    if ((dirtyFlags & 0x200L) != 0L) {
        ObservableField<?> statusField;
        if (viewModel != null) {
            statusField = viewModel.getStatus();
        } else {
            statusField = null;
        }
        showFailure = true;
        updateRegistration(1, statusField);

        String statusValue;
        if (statusField != null) {
            statusValue = (String) statusField.get();
        } else {
            statusValue = null;
        }
        // The comparison is exact and case-sensitive: "success" yields false here, while
        // "SUCCESS", any other text or a null value yields true and so "Failure".
        statusIsNotSuccess = !(statusValue != null ? statusValue.equals("success") : false);
    } else {
        // Without the 0x200 bit, either the response is an error, so showFailure stays true, or
        // resultFlags is clear and no result is computed.
        showFailure = true;
        statusIsNotSuccess = false;
    }

    long resultFlags = dirtyFlags & 0x63L;
    if (resultFlags != 0L) {
        // without an error the result follows the reported status
        if (!statusIsError) {
            showFailure = statusIsNotSuccess;
        }
        if (resultFlags != 0L) {
            dirtyFlags |= showFailure ? 16384L : 8192L;
        }
        // Example: no error with status "success" gives "Success". No error with a null status
        // gives "Failure". An error gives "Failure".
        resultText = showFailure ? "Failure" : "Success";
    }
    if ((0x64L & dirtyFlags) != 0L) {
        TextViewBindingAdapter.setText(this.secondText, messageGet);
    }
    if ((0x61L & dirtyFlags) != 0L) {
        this.secondText.setVisibility(secondTextVisibility);
        this.actionText.setVisibility(actionTextVisibility);
        this.thirdText.setVisibility(thirdTextVisibility);
    }
    if ((0x40L & dirtyFlags) != 0L) {
        // Attached only on a full rebind, since mCallback never changes.
        this.actionText.setOnClickListener(mCallback);
    }
    if ((dirtyFlags & 0x63L) != 0L) {
        // resultText is assigned under the same 0x63 mask above, so this never writes its initial
        // null.
        TextViewBindingAdapter.setText(this.thirdText, resultText);
    }
  }

  @Override
  public final void onClick(int sourceId, View view) {
    // With no view model or no message field the click is ignored; otherwise the message value,
    // which may be null, is passed with the clicked view to onRetryClicked.
    ReversePennyDropViewModel viewModel = this.viewModel;
    if (viewModel != null) {
        ObservableField<?> message = viewModel.getDefaultMessage();
        if (message != null) {
            viewModel.onRetryClicked((String) message.get(), view);
        }
    }
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    // Only the view model can be set by id; other ids return false.
    if (BR.viewModel == variableId) {
      setViewModel((ReversePennyDropViewModel) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }
}
