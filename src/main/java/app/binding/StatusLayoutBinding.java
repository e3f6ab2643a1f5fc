/*
 * Drives the status screen from two sources: the UpiDataResponse status string, and the view
 * model's response LiveData together with its empty-status text field. Setters and observer
 * callbacks only set bits in dirtyFlags and request a rebind. executeBindings later snapshots
 * those bits, works out the title, message and visibilities, and writes only the views whose
 * inputs changed. The retry button routes through ActionClickListener back to onClick, which hands
 * the current empty-status text to the view model's retryPayment.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import androidx.databinding.adapters.TextViewBindingAdapter;
import app.binding.callbacks.ActionClickListener;
import app.res.ViewIds;
import network.ApiStatus;
import app.upi.ui.UpiViewModel;
import com.torvenor.digioupi.BR;
import com.torvenor.digioupi.data.model.UpiDataResponse;
import com.torvenor.digioupi.data.remote.ApiResponse;

public class StatusLayoutBinding extends UpiDataBinding implements ActionClickListener.ActionClickHandler {

   public static final ViewDataBinding.IncludedLayouts includes = null;
   /**
    * Maps plain view IDs to slots 4 to 9 of the mapped bindings array; slots 0 to 3 hold the views
    * that the bindings write to.
    */
   public static final SparseIntArray sViewsWithIds = new SparseIntArray();

   public final View.OnClickListener clickListener;

   /**
    * Bits: 1 is the response LiveData, 2 the empty-status text, 8 upiResponse, 16 viewModel and 32
    * full invalidation. Masks 57, 49 and 50 combine these. The -1 start value is replaced by the
    * constructor's call to invalidateAll.
    */
   public long dirtyFlags = -1L;

   static {
      sViewsWithIds.put(ViewIds.bottomLayout, 4);
      sViewsWithIds.put(ViewIds.thirdImage, 5);
      sViewsWithIds.put(ViewIds.topLayout, 6);
      sViewsWithIds.put(ViewIds.secondImage, 7);
      sViewsWithIds.put(ViewIds.messageText, 8);
      sViewsWithIds.put(ViewIds.upiFirstImage, 9);
   }

   public StatusLayoutBinding(DataBindingComponent component, View view) {
      this(component, view, ViewDataBinding.mapBindings(component, view, 10, includes, sViewsWithIds));
   }

   public StatusLayoutBinding(DataBindingComponent component, View view, Object[] bindings) {
      // The 2 is the number of observable slots, matching registration 0 (the response LiveData)
      // and registration 1 (the empty-status text).
      super(component, view, 2, (ConstraintLayout) bindings[6], (ConstraintLayout) bindings[4], (AppCompatImageView) bindings[9], (AppCompatImageView) bindings[7], (AppCompatImageView) bindings[5], (ConstraintLayout) bindings[0], (AppCompatTextView) bindings[8], (AppCompatTextView) bindings[2], (AppCompatTextView) bindings[3], (AppCompatTextView) bindings[1]);
      this.rootLayout.setTag(null);
      this.messageText.setTag(null);
      this.retryButton.setTag(null);
      this.statusLabel.setTag(null);
      setRootTag(view);
      this.clickListener = new ActionClickListener(this, 1);
      invalidateAll();
   }

   @Override
   public boolean onFieldChange(int index, Object object, int fieldId) {
      switch(index) {
         case 0 :
            return onStatusChanged((LiveData) object, fieldId);
         case 1 :
            return onMessageChanged((androidx.databinding.ObservableField) object, fieldId);
      }
      return false;
   }

   @Override
   public void setUpiResponse(UpiDataResponse upiResponse) {
      this.upiResponse = upiResponse;
      synchronized (this) {
         dirtyFlags |= 8;
      }
      notifyPropertyChanged(BR.upiresponse);
      super.requestRebind();
   }

   @Override
   public void setViewModel(UpiViewModel viewModel) {
      this.viewModel = viewModel;
      synchronized (this) {
         dirtyFlags |= 16;
      }
      notifyPropertyChanged(BR.viewModel);
      super.requestRebind();
   }

   public final boolean onStatusChanged(LiveData liveData, int fieldId) {
      // Only a whole-object change (BR._all) counts. Any other field ID returns false, so no
      // rebind is triggered.
      if (fieldId != BR._all) {
         return false;
      }
      synchronized (this) {
         dirtyFlags |= 1;
      }
      return true;
   }

   public final boolean onMessageChanged(androidx.databinding.ObservableField observableString, int fieldId) {
      if (fieldId != BR._all) {
         return false;
      }
      synchronized (this) {
         dirtyFlags |= 2;
      }
      return true;
   }

   @Override
   public final void onClick(int sourceId, View view) {
      UpiViewModel viewModel = this.viewModel;
      if (viewModel != null) {
         androidx.databinding.ObservableField emptyStatusText = viewModel.getEmptyStatusText();
         if (emptyStatusText != null) {
            viewModel.retryPayment((String) emptyStatusText.get(), view);
         }
      }
   }

   @Override
   public void executeBindings() {
      long dirty;
      // Snapshot and clear under the lock, so changes that arrive while bindings run set fresh
      // bits for the next pass instead of being lost.
      synchronized (this) {
         dirty = dirtyFlags;
         dirtyFlags = 0;
      }
      UpiDataResponse upiResponse = this.upiResponse;
      UpiViewModel viewModel = this.viewModel;
      boolean partialStatus = false;
      String upiStatus = null;
      // The status string is read when the response, the view model or the whole binding is dirty.
      // Bit 2048 marks partial, and 1024 lets the next checks run.
      if ((dirty & 57) != 0) {
         if (upiResponse != null) {
            upiStatus = upiResponse.getStatus();
         }
         boolean upiPartial = "partial".equals(upiStatus);
         if ((dirty & 57) != 0) {
            dirty |= upiPartial ? 2048 : 1024;
         }
         partialStatus = upiPartial;
      }
      LiveData liveData = null;
      ApiStatus status = null;
      ApiResponse apiResponse = null;
      boolean isError = false;
      String message = null;
      int retryVisibility = View.GONE;
      int statusVisibility = View.GONE;
      // Mask 49 leaves out bit 8 because the LiveData depends only on the view model.
      // Re-registering slot 0 moves observation to the new LiveData when the view model changes.
      if ((dirty & 49) != 0) {
         liveData = viewModel != null ? viewModel.getResponse() : null;
         updateLiveDataRegistration(0, liveData);
         apiResponse = liveData != null ? (ApiResponse) liveData.getValue() : null;
         status = apiResponse != null ? apiResponse.getStatus() : null;
         isError = status == ApiStatus.ERROR;
         if ((dirty & 49) != 0) {
            dirty |= isError ? 655360L : 327680L;
         }
         retryVisibility = isError ? View.VISIBLE : View.GONE;
         statusVisibility = isError ? View.GONE : View.VISIBLE;
      }
      if ((dirty & 50) != 0) {
         androidx.databinding.ObservableField emptyStatusText = viewModel != null ? viewModel.getEmptyStatusText() : null;
         updateRegistration(1, emptyStatusText);
         message = emptyStatusText != null ? (String) emptyStatusText.get() : null;
      }

      // Each status check only runs when none of the earlier ones matched.
      boolean authFailedStatus = (dirty & 1024) != 0 && upiStatus != null && upiStatus.equals("auth_failed");
      boolean partialOrAuthFailed = (dirty & 57) != 0 && (partialStatus || authFailedStatus);
      if ((dirty & 57) != 0) {
         dirty |= (partialOrAuthFailed ? 128 : 64);
      }

      // Example: "cancelled" fails the partial and auth_failed checks, so bit 64 is set and the
      // cancelled check matches, giving 2097152. The revoked and awaiting_ack checks are skipped
      // because 1048576 and 4096 stay clear, and 512 follows.
      boolean cancelled = (dirty & 64) != 0 && upiStatus != null && upiStatus.equals("cancelled");
      boolean failedOrCancelled = (dirty & 57) != 0 && (partialOrAuthFailed || cancelled);
      if ((dirty & 57) != 0) {
         dirty |= (failedOrCancelled ? 2097152 : 1048576);
      }

      boolean revoked = (dirty & 1048576) != 0 && upiStatus != null && upiStatus.equals("revoked");
      boolean revokedOrFailed = (dirty & 57) != 0 && (failedOrCancelled || revoked);
      if ((dirty & 57) != 0) {
         dirty |= (revokedOrFailed ? 8192 : 4096);
      }

      boolean awaitingAck = (dirty & 4096) != 0 && upiStatus != null && upiStatus.equals("awaiting_ack");
      // failureStatus is true for partial, auth_failed, cancelled, revoked or awaiting_ack. Any
      // other status, or null, sets 256.
      boolean failureStatus = (dirty & 57) != 0 && (revokedOrFailed || awaitingAck);
      if ((dirty & 57) != 0) {
         dirty |= (failureStatus ? 512 : 256);
      }

      // The response LiveData is read again only when the status string alone does not decide
      // failure. This way, a change to upiResponse by itself still picks up an error state from
      // the view model.
      if ((dirty & 256) != 0) {
         liveData = viewModel != null ? viewModel.getResponse() : null;
         updateLiveDataRegistration(0, liveData);
         apiResponse = liveData != null ? (ApiResponse) liveData.getValue() : null;
         status = apiResponse != null ? apiResponse.getStatus() : null;
         isError = status == ApiStatus.ERROR;
         if ((dirty & 49) != 0) {
            dirty |= isError ? 655360L : 327680L;
         }
      }

      String statusTitle = null;
      if ((dirty & 57) != 0) {
         // Example: a null status with an ERROR response still gives "Failure", while the same
         // null status with any other response gives "Success".
         boolean failure = failureStatus || isError;
         if ((dirty & 57) != 0) {
            dirty |= failure ? 32768 : 16384;
         }
         statusTitle = failure ? "Failure" : "Success";
      }

      if ((dirty & 50) != 0) {
         TextViewBindingAdapter.setText(this.messageText, message);
      }
      if ((dirty & 49) != 0) {
         this.messageText.setVisibility(retryVisibility);
         this.retryButton.setVisibility(retryVisibility);
         this.statusLabel.setVisibility(statusVisibility);
      }
      // Bit 32 is set only by invalidateAll, so the listener is attached at construction and again
      // on each later full invalidation.
      if ((dirty & 32) != 0) {
         this.retryButton.setOnClickListener(clickListener);
      }
      if ((dirty & 57) != 0) {
         TextViewBindingAdapter.setText(this.statusLabel, statusTitle);
      }
   }

   @Override
   public boolean hasPendingBindings() {
      synchronized (this) {
         return dirtyFlags != 0;
      }
   }

   @Override
   public void invalidateAll() {
      synchronized (this) {
         // Assigns rather than ORs: 32 is in every mask executeBindings uses, so all outputs are
         // recomputed.
         dirtyFlags = 32;
      }
      requestRebind();
   }

   @Override
   public boolean setVariable(int variableId, Object variable) {
      boolean variableSet = true;
      if (BR.viewModel == variableId) {
         setViewModel((UpiViewModel) variable);
      } else if (BR.upiresponse == variableId) {
         setUpiResponse((UpiDataResponse) variable);
      } else {
         variableSet = false;
      }
      return variableSet;
   }
}
