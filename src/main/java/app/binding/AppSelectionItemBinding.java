/*
 * Abstract holder for one app-selection list item binding. It keeps the app icon and name views as
 * final fields and declares setters for the item's UPI app and its ReversePennyDropViewModel,
 * which a subclass binds.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import app.upi.pennydrop.ReversePennyDropViewModel;

import com.torvenor.digioupi.data.model.AvailableUpiApp;
import com.google.android.material.imageview.ShapeableImageView;

public abstract class AppSelectionItemBinding extends ViewDataBinding {
    @Nullable
    public ReversePennyDropViewModel viewModel;
    @Nullable
    public AvailableUpiApp upiApp;
    @NonNull
    public final ShapeableImageView appIcon;
    @NonNull
    public final AppCompatTextView appName;
    
    /**
     * Both views are marked non-null; a subclass casts them from its mapped binding array.
     */
    public AppSelectionItemBinding(Object obj, View view, int i, ShapeableImageView appIcon, AppCompatTextView appName) {
        super(obj, view, i);
        this.appIcon = appIcon;
        this.appName = appName;
    }
    
    public abstract void setUpiApp(@Nullable AvailableUpiApp upiApp);
    
    public abstract void setViewModel(@Nullable ReversePennyDropViewModel viewModel);
}
