/*
 * Holds the view references and the two bound variables for the status layout's concrete binding.
 * The constructor only stores the views it is given. setViewModel and setUpiResponse are left to
 * subclasses; StatusLayoutBinding implements them by storing the value, marking a dirty bit and
 * requesting a rebind.
 */
package app.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.upi.ui.UpiViewModel;
import com.torvenor.digioupi.data.model.UpiDataResponse;

public abstract class UpiDataBinding extends ViewDataBinding {

    public final ConstraintLayout topLayout;
    public final ConstraintLayout bottomLayout;
    public final AppCompatImageView firstImage;
    public final AppCompatImageView secondImage;
    public final AppCompatImageView thirdImage;
    public final ConstraintLayout rootLayout;
    public final AppCompatTextView titleText;
    public final AppCompatTextView messageText;
    public final AppCompatTextView retryButton;
    public final AppCompatTextView statusLabel;
    /**
     * Not final: written by the subclass setters and read on each binding pass, so they stay null
     * until a setter runs.
     */
    public UpiViewModel viewModel;
    public UpiDataResponse upiResponse;

    public UpiDataBinding(Object component, View view, int localFieldCount,
            ConstraintLayout topLayout,
            ConstraintLayout bottomLayout,
            AppCompatImageView firstImage,
            AppCompatImageView secondImage,
            AppCompatImageView thirdImage,
            ConstraintLayout rootLayout,
            AppCompatTextView titleText,
            AppCompatTextView messageText,
            AppCompatTextView retryButton,
            AppCompatTextView statusLabel) {
        // localFieldCount sizes the base class's table of observed fields; StatusLayoutBinding
        // passes 2.
        super(component, view, localFieldCount);
        this.topLayout = topLayout;
        this.bottomLayout = bottomLayout;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.thirdImage = thirdImage;
        this.rootLayout = rootLayout;
        this.titleText = titleText;
        this.messageText = messageText;
        this.retryButton = retryButton;
        this.statusLabel = statusLabel;
    }

    public abstract void setViewModel(UpiViewModel viewModel);

    public abstract void setUpiResponse(UpiDataResponse response);
}
