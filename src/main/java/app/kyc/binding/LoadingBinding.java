/*
 * Declares the binding for the R.layout.o_kyc_fragment layout, holding a root layout, two fragment
 * containers, a message text and a linear progress indicator, plus the view model. The bind
 * methods attach to a view that has already been inflated, and a concrete class implements
 * setViewModel.
 */
package app.kyc.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textview.MaterialTextView;

import res.R;
import viewmodel.OtpViewModel;

public abstract class LoadingBinding extends ViewDataBinding {

  @NonNull
  public final FragmentContainerView contentFragment;

  @NonNull
  public final FragmentContainerView footerFragment;

  @NonNull
  public final MaterialTextView messageText;

  @NonNull
  public final LinearProgressIndicator progressIndicator;

  @NonNull
  public final RelativeLayout rootLayout;

  public OtpViewModel viewModel;

  public LoadingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FragmentContainerView contentFragment, MaterialTextView messageText,
      LinearProgressIndicator progressIndicator, RelativeLayout rootLayout,
      FragmentContainerView footerFragment) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentFragment = contentFragment;
    this.messageText = messageText;
    this.progressIndicator = progressIndicator;
    this.rootLayout = rootLayout;
    this.footerFragment = footerFragment;
  }

  /**
   * Uses the app-wide default binding component.
   */
  public static LoadingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Looks up the binding registered for the layout id on an existing view; the cast requires that
   * view to have been inflated from that layout.
   */
  public static LoadingBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (LoadingBinding) ViewDataBinding.bind(component, view, R.layout.o_kyc_fragment);
  }

  public abstract void setViewModel(@Nullable OtpViewModel viewModel);
}
