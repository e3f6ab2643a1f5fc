/*
 * Abstract data-binding base for the reverse penny drop screen. It declares the screen's views,
 * the included loader and summary bindings, and two bindable variables, response and viewModel,
 * whose setters a subclass implements. Callers get an instance through bind, which resolves the
 * binding for the reverse penny drop layout on an inflated root view. A subclass constructor
 * passes its mapped views up by position.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.torvenor.digioupi.data.model.ReversePennyDropResponse;

import app.upi.pennydrop.ReversePennyDropViewModel;
import res.PennyDropLayouts;

/**
 * Base binding for the reverse penny drop screen. loaderLayout holds the loader include and
 * summaryContent holds the summary include.
 */
public abstract class ReversePennyDropBinding extends ViewDataBinding {

  public final ConstraintLayout rootLayout;

  public final AppCompatTextView actionText;

  public final PennyDropLoaderBinding loaderLayout;

  public final ReversePennyDropSummaryBinding summaryContent;

  public final AppCompatImageView firstIcon;

  public final AppCompatImageView fourthIcon;

  public final View divider;

  public final ImageView closeImage;

  public final AppCompatTextView subtitleText;

  public final AppCompatImageView secondIcon;

  public final RecyclerView recyclerView;

  public final AppCompatImageView thirdIcon;

  public final AppCompatTextView titleText;

  public ReversePennyDropResponse response;

  public ReversePennyDropViewModel viewModel;

  /**
   * Parameters are matched by position, so a subclass must pass its mapped views in exactly this
   * order, which differs from the field declaration order; _localFieldCount sizes the parent's
   * table of observed fields.
   */
  public ReversePennyDropBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, PennyDropLoaderBinding loaderLayout,
      ReversePennyDropSummaryBinding summaryContent, ImageView closeImage,
      AppCompatImageView firstIcon, AppCompatImageView secondIcon, AppCompatImageView thirdIcon,
      AppCompatImageView fourthIcon, RecyclerView recyclerView, AppCompatTextView actionText,
      AppCompatTextView subtitleText, AppCompatTextView titleText, View divider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.loaderLayout = loaderLayout;
    this.summaryContent = summaryContent;
    this.closeImage = closeImage;
    this.firstIcon = firstIcon;
    this.secondIcon = secondIcon;
    this.thirdIcon = thirdIcon;
    this.fourthIcon = fourthIcon;
    this.recyclerView = recyclerView;
    this.actionText = actionText;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
    this.divider = divider;
  }

  /**
   * Uses the component from DataBindingUtil.getDefaultComponent, which is null unless one was set
   * for the whole app.
   */
  public static ReversePennyDropBinding bind(View root) {
    return bind(root, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The layout id picks the concrete binding class that the data-binding library creates for root,
   * and the result is cast to this type.
   */
  public static ReversePennyDropBinding bind(View root, Object component) {
    return (ReversePennyDropBinding) ViewDataBinding.bind(component, root, PennyDropLayouts.reversePennyDrop);
  }

  public abstract void setResponse(ReversePennyDropResponse response);

  public abstract void setViewModel(ReversePennyDropViewModel viewModel);
}
