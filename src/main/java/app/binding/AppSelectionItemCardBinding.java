/*
 * Binds one selectable UPI app card in the reverse penny drop flow: the card shows the app's name,
 * and taps on the container layout are forwarded to the view model's onAppSelected. Each setter
 * ORs a dirty bit into mDirtyFlags under the object lock (0x1 app, 0x2 view model, 0x4 full
 * invalidation) and requests a rebind. executeBindings later takes and clears the bits and updates
 * only the views those bits feed. Because no observable is registered, edits inside the app object
 * show only after setUpiApp is called again.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.binding.callbacks.ActionClickListener;
import app.res.ViewIds;
import app.upi.pennydrop.ReversePennyDropViewModel;

import com.torvenor.digioupi.BR;
import com.torvenor.digioupi.data.model.AvailableUpiApp;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;

public class AppSelectionItemCardBinding extends AppSelectionItemBinding implements ActionClickListener.ActionClickHandler {
    @Nullable
    public static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * The icon is the only view mapped by id, into slot 3 of the 4-slot binding array; slots 0 to
     * 2 hold the card, the container and the name.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final View.OnClickListener onClickListener;
    public final MaterialCardView cardView;
    public final LinearLayout appContainer;
    
    public long mDirtyFlags;

    static {
        sViewsWithIds.put(ViewIds.appIcon, 3);
    }
    
    public AppSelectionItemCardBinding(DataBindingComponent bindComponent, View root) {
        this(bindComponent, root, mapBindings(bindComponent, root, 4, includes, sViewsWithIds));
    }
    
    public AppSelectionItemCardBinding(DataBindingComponent bindComponent, View root, Object[] bindings) {
        super(bindComponent, root, 0, (ShapeableImageView) bindings[3], (AppCompatTextView) bindings[2]);
        // The -1 holds only until invalidateAll at the end of the constructor sets 0x4.
        mDirtyFlags = -1;
        cardView = (MaterialCardView) bindings[0];
        cardView.setTag(null);
        appContainer = (LinearLayout) bindings[1];
        appContainer.setTag(null);
        appName.setTag(null);
        setRootTag(root);
        // Listener id 1 is not checked in onClick, since the card has a single action.
        onClickListener = new ActionClickListener(this, 1);
        invalidateAll();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs because 0x4 alone is enough: it attaches the listener and,
            // through mask 5, rewrites the name.
            mDirtyFlags = 4;
        }
        requestRebind();
    }
    
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no field change asks for a rebind.
        return false;
    }
    
    @Override
    public void setUpiApp(@Nullable AvailableUpiApp upiApp) {
        this.upiApp = upiApp;
        synchronized (this) {
            mDirtyFlags = mDirtyFlags | 1;
        }
        notifyPropertyChanged(BR.upiData);
        super.requestRebind();
    }
    
    @Override
    public void setViewModel(@Nullable ReversePennyDropViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // No mask in executeBindings reads bit 0x2; the view model is only used when a tap
            // arrives.
            mDirtyFlags = mDirtyFlags | 2;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }
    
    @Override
    public final void onClick(int id, View view) {
        // Both fields are read at tap time; a null app is still passed on, and without a view
        // model the tap does nothing.
        AvailableUpiApp currentApp = upiApp;
        ReversePennyDropViewModel appViewModel = viewModel;
        if (appViewModel != null) {
            appViewModel.onAppSelected(currentApp, view);
        }
    }
    
    @Override
    public void executeBindings() {
        long dirtyFlags;
        String appName = null;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        AvailableUpiApp app = upiApp;
        // Mask 5 joins the app bit 0x1 with invalidation 0x4. Example: after setUpiApp alone the
        // flags are 1, so the name is rewritten but the listener is not attached again.
        long appFlags = 5 & dirtyFlags;
        // With a null app, appName stays null and the text is set to null rather than left stale.
        if (!(appFlags == 0 || app == null)) {
            appName = app.getApp_name();
        }
        if ((dirtyFlags & 4) != 0) {
            appContainer.setOnClickListener(onClickListener);
        }
        if (appFlags != 0) {
            TextViewBindingAdapter.setText(this.appName, appName);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Returns false for any id other than upiData and viewModel, telling the caller this
        // layout does not use the variable.
        if (BR.upiData == variableId) {
            setUpiApp((AvailableUpiApp) variable);
        } else if (BR.viewModel == variableId) {
            setViewModel((ReversePennyDropViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }
}
