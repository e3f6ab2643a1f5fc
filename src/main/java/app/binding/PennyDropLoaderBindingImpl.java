/*
 * Drives titleText from the response message of a ReversePennyDropViewModel. setViewModel,
 * invalidateAll and a change on the observed response LiveData each set a dirty bit and request a
 * rebind. executeBindings then reads the model's response LiveData, re-registers it in slot 0 and
 * writes its message. The three-argument constructor must receive the array that mapBindings
 * built, since it casts the entries by position.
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

import androidx.databinding.adapters.TextViewBindingAdapter;
import app.res.ViewIds;
import app.upi.pennydrop.ReversePennyDropViewModel;
import com.torvenor.digioupi.BR;
import com.torvenor.digioupi.data.remote.ApiResponse;

/**
 * Binds the response message to titleText. Dirty bits: 1 is the observed response, 4 the view
 * model, 16 a full invalidation; executeBindings acts on mask 21 (1|4|16).
 */
public class PennyDropLoaderBindingImpl extends PennyDropLoaderBinding {

   public static final ViewDataBinding.IncludedLayouts includes = null;
   /**
    * Filled once in the static block, it maps each view id to its index in the bindings array.
    */
   public static final SparseIntArray sViewsWithIds = new SparseIntArray();

   /**
    * The layout's root view, taken from slot 0. It is kept apart from the views passed to the base
    * class.
    */
   public final ConstraintLayout rootLayout;

   /**
    * Every bit starts set, so hasPendingBindings reports true until the first executeBindings
    * pass.
    */
   public long dirtyFlags = -1L;

   static {
      sViewsWithIds.put(ViewIds.progressBar, 2);
      sViewsWithIds.put(ViewIds.secondImage, 3);
      sViewsWithIds.put(ViewIds.messageText, 4);
      sViewsWithIds.put(ViewIds.firstImage, 5);
   }

   public PennyDropLoaderBindingImpl(DataBindingComponent component, View view) {
      // Six slots: slot 0 is the root and slot 1 is titleText, found by tag. Slots 2 to 5 come
      // from sViewsWithIds.
      this(component, view, ViewDataBinding.mapBindings(component, view, 6, includes, sViewsWithIds));
   }

   public PennyDropLoaderBindingImpl(DataBindingComponent component, View view, Object[] bindings) {
      // Passes 1 observed field to the base class, then the views by index: 5 firstImage, 3
      // secondImage, 2 progressBar, 1 titleText and 4 messageText. These are the indices that
      // sViewsWithIds and the tag lookup assigned.
      super(component, view, 1, (AppCompatImageView) bindings[5], (AppCompatImageView) bindings[3], (ProgressBar) bindings[2], (AppCompatTextView) bindings[1], (AppCompatTextView) bindings[4]);
      this.rootLayout = (ConstraintLayout) bindings[0];
      // Clears the tags that let mapBindings find the root and titleText, now that both have been
      // found.
      this.rootLayout.setTag(null);
      this.titleText.setTag(null);
      setRootTag(view);
      // Runs last, so the first pass, driven by bit 16, sets titleText from whatever model exists.
      // That is null before setViewModel is called.
      invalidateAll();
   }

   @Override
   public boolean onFieldChange(int index, Object object, int fieldId) {
      // Index 0 is the only registered observable, the response LiveData, so other indices report
      // no change.
      switch(index) {
         case 0 :
            return onStatusChanged((LiveData) object, fieldId);
      }
      return false;
   }

   @Override
   public void setViewModel(ReversePennyDropViewModel viewModel) {
      this.viewModel = viewModel;
      synchronized (this) {
         // Bit 4 falls inside mask 21, so the rebind that follows refreshes both the registration
         // and titleText.
         dirtyFlags |= 4;
      }
      notifyPropertyChanged(BR.viewModel);
      super.requestRebind();
   }

   public final boolean onStatusChanged(LiveData liveData, int fieldId) {
      // Only whole-object notifications mark the binding dirty. Returning true tells the caller a
      // rebind is needed.
      if (fieldId != BR._all) {
         return false;
      }
      synchronized (this) {
         dirtyFlags |= 1;
      }
      return true;
   }

   @Override
   public void executeBindings() {
      long dirty;
      synchronized (this) {
         // Flags are copied and cleared under the lock. A change arriving mid-pass then sets fresh
         // bits for the next pass instead of being lost.
         dirty = dirtyFlags;
         dirtyFlags = 0;
      }
      ReversePennyDropViewModel viewModel = this.viewModel;
      String messageText = null;
      // Example: a response change alone leaves dirty = 1, and 1 & 21 = 1, so the message is
      // re-read. dirty = 0 skips both blocks, and titleText keeps its text.
      if ((dirty & 21) != 0) {
         LiveData liveData = viewModel != null ? viewModel.getResponseLiveData() : null;
         // Registration slot 0 is refreshed on each relevant pass, so it follows the current view
         // model. With a null view model or no response, titleText is set to null.
         updateLiveDataRegistration(0, liveData);
         ApiResponse apiResponse = liveData != null ? (ApiResponse) liveData.getValue() : null;
         if (apiResponse != null) {
            messageText = apiResponse.getMessage();
         }
      }
      if ((dirty & 21) != 0) {
         TextViewBindingAdapter.setText(this.titleText, messageText);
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
         // This assigns rather than ORs. Bit 16 on its own is inside mask 21, so it forces a full
         // rebind.
         dirtyFlags = 16;
      }
      requestRebind();
   }

   @Override
   public boolean setVariable(int variableId, Object variable) {
      boolean variableSet = true;
      // Any other variable id is left alone and reported as not set by returning false.
      if (BR.viewModel == variableId) {
         setViewModel((ReversePennyDropViewModel) variable);
      } else {
         variableSet = false;
      }
      return variableSet;
   }
}
