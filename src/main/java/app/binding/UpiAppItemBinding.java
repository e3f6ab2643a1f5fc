/*
 * Abstract holder for a UPI app list item binding. It keeps the item's icon and name views and
 * declares setters for its AvailableUpiApp and UpiViewModel, which a subclass binds to the views.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import app.upi.ui.UpiViewModel;

import com.torvenor.digioupi.data.model.AvailableUpiApp;
import com.google.android.material.imageview.ShapeableImageView;

public abstract class UpiAppItemBinding extends ViewDataBinding {
    @Nullable
    public UpiViewModel viewModel;
    @Nullable
    public AvailableUpiApp upiApp;
    @NonNull
    public final ShapeableImageView appIcon;
    @NonNull
    public final AppCompatTextView appName;
    
    /**
     * Stores the two views that a subclass casts from its mapped binding array.
     */
    public UpiAppItemBinding(Object obj, View view, int i, ShapeableImageView shapeableImageView, AppCompatTextView appCompatTextView) {
        super(obj, view, i);
        this.appIcon = shapeableImageView;
        this.appName = appCompatTextView;
    }
    
    public abstract void setUpiApp(@Nullable AvailableUpiApp upiApp);
    
    public abstract void setViewModel(@Nullable UpiViewModel viewModel);
}
