/*
 * Holds the typed view references for the UPI app list screen and the two variables bound to it.
 * The static bind methods hand a view to the data binding framework with the upiListLayout ID and
 * cast the binding it returns. The included status layout is exposed as UpiDataBinding, whose
 * abstract setters let callers push a view model and a response into it.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.res.UpiLayouts;
import app.upi.ui.UpiViewModel;
import com.torvenor.digioupi.data.model.UpiDataResponse;

/**
 * Abstract binding for upiListLayout. loaderLayout and statusLayout are the bindings of
 * included layouts. Like every view field, they are fixed at construction.
 */
public abstract class UpiListBinding extends ViewDataBinding {

    public final ConstraintLayout rootLayout;
    public final ConstraintLayout cancelLayout;
    public final LoaderBinding loaderLayout;
    /**
     * Typed as UpiDataBinding, so its setViewModel and setUpiResponse can be called without
     * knowing the concrete class, such as StatusLayoutBinding.
     */
    public final UpiDataBinding statusLayout;
    public final ImageView headerLayout;
    public final Guideline guideline;
    public final AppCompatImageView iconOne;
    public final AppCompatImageView iconTwo;
    public final AppCompatImageView iconThree;
    public final AppCompatImageView iconFour;
    public final RecyclerView upiAppList;
    public final AppCompatTextView titleText;
    public final AppCompatTextView subtitleText;
    public final AppCompatTextView purposeText;
    public final AppCompatTextView continueText;
    public final AppCompatTextView cancelText;
    public final AppCompatTextView helpText;
    public final AppCompatTextView descriptionText;
    public final AppCompatTextView amountText;
    public final AppCompatTextView statusText;
    public final AppCompatTextView timeText;
    public final AppCompatTextView referenceText;
    public final View separatorView;
    /**
     * Not final: the abstract setters below are the way to change them. In StatusLayoutBinding's
     * pattern, a setter also marks a dirty bit and requests a rebind.
     */
    public UpiViewModel viewModel;
    public UpiDataResponse upiResponse;

    public UpiListBinding(Object component, View view, int localFieldCount,
            ConstraintLayout rootLayout,
            ConstraintLayout cancelLayout,
            LoaderBinding loaderLayout,
            UpiDataBinding statusLayout,
            ImageView headerLayout,
            Guideline guideline,
            AppCompatImageView iconOne,
            AppCompatImageView iconTwo,
            AppCompatImageView iconThree,
            AppCompatImageView iconFour,
            RecyclerView upiAppList,
            AppCompatTextView titleText,
            AppCompatTextView subtitleText,
            AppCompatTextView purposeText,
            AppCompatTextView continueText,
            AppCompatTextView cancelText,
            AppCompatTextView helpText,
            AppCompatTextView descriptionText,
            AppCompatTextView amountText,
            AppCompatTextView statusText,
            AppCompatTextView timeText,
            AppCompatTextView referenceText,
            View separatorView) {
        // localFieldCount is passed on to ViewDataBinding, which sizes its table of observed
        // fields from it.
        super(component, view, localFieldCount);
        this.rootLayout = rootLayout;
        this.cancelLayout = cancelLayout;
        this.loaderLayout = loaderLayout;
        this.statusLayout = statusLayout;
        this.headerLayout = headerLayout;
        this.guideline = guideline;
        this.iconOne = iconOne;
        this.iconTwo = iconTwo;
        this.iconThree = iconThree;
        this.iconFour = iconFour;
        this.upiAppList = upiAppList;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.purposeText = purposeText;
        this.continueText = continueText;
        this.cancelText = cancelText;
        this.helpText = helpText;
        this.descriptionText = descriptionText;
        this.amountText = amountText;
        this.statusText = statusText;
        this.timeText = timeText;
        this.referenceText = referenceText;
        this.separatorView = separatorView;
    }

    /**
     * Uses the default DataBindingComponent set on DataBindingUtil, if any, so binding adapters
     * from that component apply.
     */
    public static UpiListBinding bind(View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static UpiListBinding bind(View view, Object component) {
        // The layout ID picks which binding class the framework creates. The cast throws
        // ClassCastException if the binding returned for this layout is not a UpiListBinding.
        return (UpiListBinding) ViewDataBinding.bind(component, view, UpiLayouts.upiListLayout);
    }

    public abstract void setViewModel(UpiViewModel viewModel);

    public abstract void setUpiResponse(UpiDataResponse response);
}
