/*
 * Resolves data-binding classes for the eight layouts of this module. A layout resource id is
 * first turned into a local index 1 to 8 through layoutIds; the root view's tag must then equal
 * that layout's "layout/<name>_0" string exactly before the matching binding is built. getLayoutId
 * performs the reverse lookup from tag to resource id, convertBrIdToString names the four binding
 * variable ids, and collectDependencies adds the base adapters mapper.
 */
package com.torvenor.digioupi;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.binding.AppSelectionItemCardBinding;
import app.binding.MandateStatusBinding;
import app.binding.ReversePennyDropFragmentBinding;
import app.binding.ReversePennyDropSummaryBindingImpl;
import app.binding.LoaderBindingImpl;
import app.binding.StatusLayoutBinding;
import app.binding.PennyDropLoaderBindingImpl;
import app.binding.UpiAppItemCardBinding;

import upi.Layouts;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Capacity 8 matches the eight entries placed in the static block.
   */
  public static final SparseIntArray layoutIds = new SparseIntArray(8);

  // Maps each layout resource id to the index of its binding class
  static {
    layoutIds.put(Layouts.torvenorLoader, 1);
    layoutIds.put(Layouts.torvenorPennyDropLayout, 2);
    layoutIds.put(Layouts.torvenorPennyDropStatus, 3);
    layoutIds.put(Layouts.torvenorPenydropLoader, 4);
    layoutIds.put(Layouts.torvenorStatusLayout, 5);
    layoutIds.put(Layouts.torvenorUpiLayout, 6);
    layoutIds.put(Layouts.pennydropItems, 7);
    layoutIds.put(Layouts.upiItems, 8);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Only the base adapters mapper is listed, so layouts from other modules are not resolved
    // through this one.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for an absent key, and indexes start at 1, so 0 means the
    // layout is not one of these and the method returns null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A layout with this id but a root that has no tag cannot be matched, so this fails hard
      // rather than returning null.
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only its own tag; for example, index 2 with a tag that names another
      // layout throws IllegalArgumentException with the tag received.
      switch (localizedLayoutId) {
        case  1: {
          if ("layout/torvenor_loader_0".equals(tag)) {
            return new LoaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for torvenor_loader is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/torvenor_penny_drop_layout_0".equals(tag)) {
            return new ReversePennyDropFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for torvenor_penny_drop_layout is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/torvenor_penny_drop_status_0".equals(tag)) {
            return new ReversePennyDropSummaryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for torvenor_penny_drop_status is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/torvenor_penydrop_loader_0".equals(tag)) {
            return new PennyDropLoaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for torvenor_penydrop_loader is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/torvenor_status_layout_0".equals(tag)) {
            return new StatusLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for torvenor_status_layout is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/torvenor_upi_layout_0".equals(tag)) {
            return new MandateStatusBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for torvenor_upi_layout is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/pennydrop_items_0".equals(tag)) {
            return new AppSelectionItemCardBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for pennydrop_items is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/upi_items_0".equals(tag)) {
            return new UpiAppItemCardBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for upi_items is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for ids outside layoutIds, because every case in the switch either returns or
    // throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // The multi-root overload checks only that the first root has a tag, then returns null for
    // every layout, these eight included.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // The tag is the root's "layout/<name>_0"; an unknown tag gives 0.
    if (tag == null) {
      return 0;
    }
    // A String switch compares by equals, so the tag must match exactly, including the _0 suffix.
    switch (tag) {
      case "layout/torvenor_loader_0": return Layouts.torvenorLoader;
      case "layout/torvenor_penny_drop_layout_0": return Layouts.torvenorPennyDropLayout;
      case "layout/torvenor_penny_drop_status_0": return Layouts.torvenorPennyDropStatus;
      case "layout/torvenor_penydrop_loader_0": return Layouts.torvenorPenydropLoader;
      case "layout/torvenor_status_layout_0": return Layouts.torvenorStatusLayout;
      case "layout/torvenor_upi_layout_0": return Layouts.torvenorUpiLayout;
      case "layout/pennydrop_items_0": return Layouts.pennydropItems;
      case "layout/upi_items_0": return Layouts.upiItems;
    }
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Unknown ids return null; only the four listed BR ids have names here.
    switch (localId) {
      case BR._all: return "_all";
      case BR.upiData: return "upiData";
      case BR.upiresponse: return "upiresponse";
      case BR.viewModel: return "viewModel";
    }
    return null;
  }
}
