/*
 * Resolves data-binding classes for four layouts from the kyc R class. getDataBinder maps a layout
 * resource id to a local index 1 to 4, then checks that the root view's tag is exactly that
 * layout's "layout/<name>_0" string before building the matching binding, and throws on a missing
 * or mismatched tag. getLayoutId performs the reverse mapping from tag to resource id, and
 * convertBrIdToString names only _all and viewModel. The base adapters mapper is its only
 * dependency.
 */
package com.torvenor.kyc_offline;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.kyc.KycInputBindingImpl;
import app.ui.kyc.LoadingBindingImpl;
import app.ui.kyc.OtpBindingImpl;
import app.ui.kyc.ResendOtpBindingImpl;

import java.util.ArrayList;
import java.util.List;

import in.torvenor.sdk.kyc.BR;
import kyc.R;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Capacity 4 matches the four entries placed in the static block.
   */
  public static final SparseIntArray layoutIds = new SparseIntArray(4);

  // Maps each layout resource id to the index of its binding class
  static {
    layoutIds.put(R.layout.aadhaar_screens, 1);
    layoutIds.put(R.layout.o_kyc_fragment, 2);
    layoutIds.put(R.layout.otp_screens, 3);
    layoutIds.put(R.layout.share_code_screens, 4);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // 0 means the id is absent from layoutIds, because indexes start at 1; such ids fall through
    // and get null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each index accepts only its own tag; for example, index 3 with the tag of another layout
      // throws IllegalArgumentException naming the tag received.
      switch (localizedLayoutId) {
        case  1: {
          if ("layout/aadhaar_screens_0".equals(tag)) {
            return new KycInputBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for aadhaar_screens is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/o_kyc_fragment_0".equals(tag)) {
            return new LoadingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for o_kyc_fragment is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/otp_screens_0".equals(tag)) {
            return new OtpBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for otp_screens is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/share_code_screens_0".equals(tag)) {
            return new ResendOtpBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for share_code_screens is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    // Only the first root's tag is checked, and null is returned for every layout.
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
    if (tag == null) {
      return 0;
    }
    // An exact String match is required, and an unknown tag falls through to 0.
    switch (tag) {
      case "layout/aadhaar_screens_0": return R.layout.aadhaar_screens;
      case "layout/o_kyc_fragment_0": return R.layout.o_kyc_fragment;
      case "layout/otp_screens_0": return R.layout.otp_screens;
      case "layout/share_code_screens_0": return R.layout.share_code_screens;
    }
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // _all is tested first, viewModel next, and any other id returns null.
    if (localId == BR._all) {
      return "_all";
    }
    return localId == BR.viewModel ? "viewModel" : null;
  }
}
