package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.res.BindingVariables;
import app.upi.ui.UpiViewModel;
import com.torvenor.digioupi.data.model.UpiDataResponse;

/**
 * Abstract binding for upiListLayout. statusBinding and upiDataBinding are the bindings of
 * included layouts. Like every view field, they are fixed at construction.
 */
public abstract class UpiListBinding extends ViewDataBinding {

    public final ConstraintLayout rootLayout;
    public final ConstraintLayout contentLayout;
    public final AbstractStatusBinding statusBinding;
    public final UpiDataBinding upiDataBinding;
    public final ImageView logoImage;
    public final Guideline guideline;
    public final AppCompatImageView iconOne;
    public final AppCompatImageView iconTwo;
    public final AppCompatImageView iconThree;
    public final AppCompatImageView iconFour;
    public final RecyclerView upiAppsList;
    public final AppCompatTextView titleText;
    public final AppCompatTextView subtitleText;
    public final AppCompatTextView footerText;
    public final AppCompatTextView continueText;
    public final AppCompatTextView cancelText;
    public final AppCompatTextView helpText;
    public final AppCompatTextView appNameText;
    public final AppCompatTextView amountText;
    public final AppCompatTextView statusText;
    public final AppCompatTextView timeText;
    public final AppCompatTextView referenceText;
    public final View divider;
    /**
     * Both fields are public and mutable. Assigning them directly skips the setters, so nothing
     * marks them dirty or requests a rebind.
     */
    public UpiViewModel viewModel;
    public UpiDataResponse upiResponse;

    public UpiListBinding(Object component, View view, int localFieldCount,
            ConstraintLayout rootLayout,
            ConstraintLayout contentLayout,
            AbstractStatusBinding statusBinding,
            UpiDataBinding upiDataBinding,
            ImageView logoImage,
            Guideline guideline,
            AppCompatImageView iconOne,
            AppCompatImageView iconTwo,
            AppCompatImageView iconThree,
            AppCompatImageView iconFour,
            RecyclerView upiAppsList,
            AppCompatTextView titleText,
            AppCompatTextView subtitleText,
            AppCompatTextView footerText,
            AppCompatTextView continueText,
            AppCompatTextView cancelText,
            AppCompatTextView helpText,
            AppCompatTextView appNameText,
            AppCompatTextView amountText,
            AppCompatTextView statusText,
            AppCompatTextView timeText,
            AppCompatTextView referenceText,
            View divider) {
        // localFieldCount passes through unchanged and sets how many observable slots the concrete
        // binding may register.
        super(component, view, localFieldCount);
        this.rootLayout = rootLayout;
        this.contentLayout = contentLayout;
        this.statusBinding = statusBinding;
        this.upiDataBinding = upiDataBinding;
        this.logoImage = logoImage;
        this.guideline = guideline;
        this.iconOne = iconOne;
        this.iconTwo = iconTwo;
        this.iconThree = iconThree;
        this.iconFour = iconFour;
        this.upiAppsList = upiAppsList;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.footerText = footerText;
        this.continueText = continueText;
        this.cancelText = cancelText;
        this.helpText = helpText;
        this.appNameText = appNameText;
        this.amountText = amountText;
        this.statusText = statusText;
        this.timeText = timeText;
        this.referenceText = referenceText;
        this.divider = divider;
    }

    public static UpiListBinding bind(View view) {
        // Uses the default DataBindingComponent; the two-argument form takes another.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static UpiListBinding bind(View view, Object component) {
        // Binds against upiListLayout. The cast assumes the view was inflated from that layout.
        return (UpiListBinding) ViewDataBinding.bind(component, view, BindingVariables.upiListLayout);
    }

    /**
     * The setters are abstract so the concrete binding can track which variable changed. In
     * StatusLayoutBinding, each setter sets its own dirty bit before requesting a rebind.
     */
    public abstract void setViewModel(UpiViewModel viewModel);

    public abstract void setUpiResponse(UpiDataResponse response);
}
