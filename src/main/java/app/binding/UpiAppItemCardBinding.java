/*
 * Binds one UPI app card on the UpiViewModel screen: it writes the app's name into the card and
 * sends taps on the container layout to the view model's selectApp with the current app. Setters
 * OR a bit into mDirtyFlags under the object lock (0x1 app, 0x2 view model, 0x4 full invalidation)
 * and request a rebind. executeBindings takes and clears those bits before touching any views. No
 * observable is registered, so edits inside an AvailableUpiApp appear only after setUpiApp is
 * called again.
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
import app.upi.ui.UpiViewModel;

import com.torvenor.digioupi.BR;
import com.torvenor.digioupi.data.model.AvailableUpiApp;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;

public class UpiAppItemCardBinding extends UpiAppItemBinding implements ActionClickListener.ActionClickHandler {
    @Nullable
    public static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final View.OnClickListener onClickListener;
    public final MaterialCardView cardView;
    public final LinearLayout appContainer;
    
    public long mDirtyFlags;
    
    static {
        // The icon is the one view mapped by id, into slot 3 of the 4-slot array; slots 0 to 2
        // hold the card, the container and the name.
        sViewsWithIds.put(ViewIds.appIcon, 3);
    }
    
    public UpiAppItemCardBinding(DataBindingComponent bindComponent, View root) {
        this(bindComponent, root, mapBindings(bindComponent, root, 4, includes, sViewsWithIds));
    }
    
    public UpiAppItemCardBinding(DataBindingComponent bindComponent, View root, Object[] bindings) {
        super(bindComponent, root, 0, (ShapeableImageView) bindings[3], (AppCompatTextView) bindings[2]);
        // Sets all bits only until invalidateAll below replaces them with 0x4.
        mDirtyFlags = -1;
        cardView = (MaterialCardView) bindings[0];
        cardView.setTag(null);
        appContainer = (LinearLayout) bindings[1];
        appContainer.setTag(null);
        appName.setTag(null);
        setRootTag(root);
        // onClick ignores the id 1 given here, as the card has a single action.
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
            // 0x4 alone is enough: it attaches the listener and, through mask 5, rewrites the
            // name.
            mDirtyFlags = 4;
        }
        requestRebind();
    }
    
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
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
    public void setViewModel(@Nullable UpiViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // No mask in executeBindings reads bit 0x2; the view model is used only when a tap
            // arrives.
            mDirtyFlags = mDirtyFlags | 2;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }
    
    @Override
    public final void onClick(int id, View view) {
        AvailableUpiApp currentApp = upiApp;
        UpiViewModel appViewModel = viewModel;
        // Both fields are read when the tap happens; a null app is passed on as is, and without a
        // view model nothing runs.
        if (appViewModel != null) {
            appViewModel.selectApp(currentApp, view);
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
        // Example: setUpiApp alone leaves the flags at 1, so 1 & 5 rewrites the name, while the
        // listener, gated on 0x4, is left as is.
        long appFlags = 5 & dirtyFlags;
        // A null app leaves appName null, so the text is set to null rather than left stale.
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
        // Any id other than upiData and viewModel returns false, so the caller knows the variable
        // is not used here.
        if (BR.upiData == variableId) {
            setUpiApp((AvailableUpiApp) variable);
        } else if (BR.viewModel == variableId) {
            setViewModel((UpiViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }
}
