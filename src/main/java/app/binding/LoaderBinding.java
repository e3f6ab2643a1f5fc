/*
 * Declares the loader layout's binding. The constructor receives the six views the subclass pulled
 * from its bindings array and keeps them in final fields. The component, the root and the count of
 * observed fields go on to ViewDataBinding.
 */
package app.binding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.upi.ui.UpiViewModel;

/**
 * Base for the loader binding. It holds the views found at inflation and the view model,
 * and the subclass decides how the model drives them.
 */
public abstract class LoaderBinding extends ViewDataBinding {

  public final ConstraintLayout rootLayout;

  public final AppCompatImageView firstImage;

  public final AppCompatImageView secondImage;

  public final ProgressBar progressBar;

  public final AppCompatTextView messageText;

  public final AppCompatTextView titleText;

  /**
   * Public and mutable. The subclass's setViewModel assigns it and executeBindings reads it, so it
   * is null until a model is set.
   */
  public UpiViewModel viewModel;

  public LoaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, AppCompatImageView firstImage, AppCompatImageView secondImage,
      ProgressBar progressBar, AppCompatTextView messageText, AppCompatTextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.firstImage = firstImage;
    this.secondImage = secondImage;
    this.progressBar = progressBar;
    this.messageText = messageText;
    this.titleText = titleText;
  }

  /**
   * LoaderBindingImpl stores the model, marks it dirty and requests a rebind, so the message text
   * follows the new model.
   */
  public abstract void setViewModel(UpiViewModel viewModel);
}
