/*
 * Abstract data-binding base for the reverse penny drop summary layout. It holds final references
 * to its three containers, three icons, three text views and an action text, plus response and
 * viewModel variables whose setters a subclass implements. The constructor forwards the binding
 * component, root and observed-field count to ViewDataBinding and stores the views.
 */
package app.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.torvenor.digioupi.data.model.ReversePennyDropResponse;

import app.upi.pennydrop.ReversePennyDropViewModel;

public abstract class ReversePennyDropSummaryBinding extends ViewDataBinding {

  public final ConstraintLayout rootLayout;

  public final ConstraintLayout detailsLayout;

  public final ConstraintLayout containerLayout;

  public final AppCompatTextView actionText;

  public final AppCompatImageView firstIcon;

  public final AppCompatTextView firstText;

  public final AppCompatImageView secondIcon;

  public final AppCompatTextView secondText;

  public final AppCompatImageView thirdIcon;

  public final AppCompatTextView thirdText;

  /**
   * The implementation's setter stores this value without requesting a rebind.
   */
  public ReversePennyDropResponse response;

  public ReversePennyDropViewModel viewModel;

  /**
   * Views are matched by position, so a subclass must pass them in this parameter order, which
   * differs from the field declaration order.
   */
  public ReversePennyDropSummaryBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout rootLayout, ConstraintLayout detailsLayout,
      AppCompatImageView firstIcon, AppCompatImageView secondIcon, AppCompatImageView thirdIcon,
      ConstraintLayout containerLayout, AppCompatTextView firstText, AppCompatTextView secondText,
      AppCompatTextView actionText, AppCompatTextView thirdText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.detailsLayout = detailsLayout;
    this.firstIcon = firstIcon;
    this.secondIcon = secondIcon;
    this.thirdIcon = thirdIcon;
    this.containerLayout = containerLayout;
    this.firstText = firstText;
    this.secondText = secondText;
    this.actionText = actionText;
    this.thirdText = thirdText;
  }

  public abstract void setResponse(ReversePennyDropResponse response);

  public abstract void setViewModel(ReversePennyDropViewModel viewModel);
}
