/*
 * Abstract data-binding base for the loader layout. It holds final references to two image views,
 * a progress bar, and message and title text views, plus a view model variable whose setter a
 * subclass implements. The constructor hands the binding component, root view and observed-field
 * count to ViewDataBinding and keeps the views it is given.
 */
package app.binding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import app.upi.pennydrop.ReversePennyDropViewModel;

public abstract class PennyDropLoaderBinding extends ViewDataBinding {

  public final AppCompatImageView firstImage;

  public final AppCompatImageView secondImage;

  public final ProgressBar progressBar;

  public final AppCompatTextView messageText;

  public final AppCompatTextView titleText;

  public ReversePennyDropViewModel viewModel;

  public PennyDropLoaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView firstImage, AppCompatImageView secondImage, ProgressBar progressBar,
      AppCompatTextView messageText, AppCompatTextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstImage = firstImage;
    this.secondImage = secondImage;
    this.progressBar = progressBar;
    this.messageText = messageText;
    this.titleText = titleText;
  }

  public abstract void setViewModel(ReversePennyDropViewModel viewModel);
}
