/*
 * Exposes the views of a KYC host screen with a top bar, a title, a linear progress bar and two
 * fragment containers, and gives callers a typed binding from an inflated root. The constructor
 * stores views located by a subclass and passes the observable-slot count on to ViewDataBinding.
 * setViewModel stays abstract so that the concrete binding can mark its state dirty and rebind.
 */
package app.ui.kyc;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textview.MaterialTextView;

import res.R;
import viewmodel.OtpViewModel;

/**
 * Holds the views of the o_kyc_fragment layout and the view model that drives them.
 */
public abstract class LoadingBinding extends ViewDataBinding {

    public final FragmentContainerView fragmentContainer;

    public final MaterialTextView screenTitle;

    public final LinearProgressIndicator progressBar;

    public final RelativeLayout topBar;

    public final FragmentContainerView secondaryContainer;

    public OtpViewModel viewModel;

    /**
     * LoadingBindingImpl passes 5 as _localFieldCount, and it also keeps the root layout and a
     * status text view in fields of its own.
     */
    public LoadingBinding(Object _bindingComponent,
                             View _root,
                             int _localFieldCount,
                             FragmentContainerView fragmentContainer,
                             MaterialTextView screenTitle,
                             LinearProgressIndicator progressBar,
                             RelativeLayout topBar,
                             FragmentContainerView secondaryContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.fragmentContainer = fragmentContainer;
        this.screenTitle = screenTitle;
        this.progressBar = progressBar;
        this.topBar = topBar;
        this.secondaryContainer = secondaryContainer;
    }

    public abstract void setViewModel(OtpViewModel viewModel);

    public static LoadingBinding bind(View view) {
        // Uses DataBindingUtil's default component, then follows the same cast path as the
        // two-argument form.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The view must be the root of the o_kyc_fragment layout, because the result is cast to
     * this type.
     */
    public static LoadingBinding bind(View view, Object bindingComponent) {
        return (LoadingBinding)
                ViewDataBinding.bind(bindingComponent, view,
                        R.layout.o_kyc_fragment);
    }
}
