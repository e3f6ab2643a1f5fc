/*
 * Declares the binding for a screen with two text inputs, each inside its own input layout, plus
 * an image view, a circular progress indicator, submit and close buttons, and several text and
 * layout views. The constructor takes every view, already located by a subclass, and stores it in
 * a public final field, so callers use the views directly instead of looking them up. The only
 * mutable state is the view model reference, which a subclass assigns and reads when it pushes
 * values into these views.
 */
package app.kyc.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import in.torvenor.sdk.gateway.ui.custom.TorvenorCircularProgress;
import viewmodel.OtpViewModel;

public abstract class KycBinding extends ViewDataBinding {

  public final LinearLayoutCompat actionsLayout;
  public final RelativeLayout contentLayout;
  public final MaterialButton submitButton;
  public final TextInputEditText firstInput;
  public final TextInputEditText secondInput;
  public final TextInputLayout firstInputLayout;
  public final TextInputLayout secondInputLayout;
  public final MaterialTextView descriptionText;
  public final MaterialTextView errorText;
  public final AppCompatImageView imageView;
  public final TorvenorCircularProgress progressIndicator;
  public final AppCompatImageButton closeButton;
  public final NestedScrollView scrollView;
  public final MaterialTextView titleText;
  public final ConstraintLayout rootLayout;
  public final LinearLayout bottomLayout;
  public final MaterialTextView labelText;
  public final MaterialTextView valueText;
  /**
   * Not final, because a subclass replaces it whenever a new model is bound; it may be null before
   * one is set, so code that reads it must check for null.
   */
  public OtpViewModel viewModel;

  /**
   * Parameter order differs from field order, and five parameters share the MaterialTextView type,
   * so a subclass must pass views in exactly this order or same-typed fields will silently hold
   * the wrong widgets.
   */
  public KycBinding(Object bindingComponent, View root, int localFieldCount,
      TextInputEditText firstInputEditText, TextInputLayout firstInputLayout,
      LinearLayoutCompat actionsLayout, AppCompatImageView imageView,
      TextInputEditText secondInputEditText, TextInputLayout secondInputLayout,
      ConstraintLayout rootLayout, MaterialTextView titleText,
      MaterialTextView descriptionText, LinearLayout bottomLayout,
      MaterialTextView errorText, MaterialTextView labelText,
      MaterialTextView valueText, TorvenorCircularProgress progressIndicator,
      MaterialButton submitButton, AppCompatImageButton closeButton,
      RelativeLayout contentLayout, NestedScrollView scrollView) {
    // localFieldCount tells the base binding how many observable slots to reserve, one per
    // observable the subclass registers, for example six.
    super(bindingComponent, root, localFieldCount);
    this.firstInput = firstInputEditText;
    this.firstInputLayout = firstInputLayout;
    this.actionsLayout = actionsLayout;
    this.imageView = imageView;
    this.secondInput = secondInputEditText;
    this.secondInputLayout = secondInputLayout;
    this.rootLayout = rootLayout;
    this.titleText = titleText;
    this.descriptionText = descriptionText;
    this.bottomLayout = bottomLayout;
    this.errorText = errorText;
    this.labelText = labelText;
    this.valueText = valueText;
    this.progressIndicator = progressIndicator;
    this.submitButton = submitButton;
    this.closeButton = closeButton;
    this.contentLayout = contentLayout;
    this.scrollView = scrollView;
  }
}
