package com.torvenor.kyc_offline;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.kyc.binding.ConsentBinding;
import app.kyc.binding.KycBindingImpl;
import app.kyc.binding.OtpEntryBinding;
import app.kyc.binding.ScreenStateBinding;

import java.util.ArrayList;
import java.util.List;

import kyc.KycLayouts;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Index 0 is reserved for "not found", because SparseIntArray.get defaults to 0. So the four
   * layouts take indices 1 to 4.
   */
  public static final SparseIntArray layoutIds = new SparseIntArray(4);

  // Maps each layout resource id to the index of its binding class
  static {
    layoutIds.put(KycLayouts.aadhaarScreens, 1);
    layoutIds.put(KycLayouts.oKycFragment, 2);
    layoutIds.put(KycLayouts.otpScreens, 3);
    layoutIds.put(KycLayouts.shareCodeScreens, 4);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Ids not registered here return null so another mapper can handle them.
    int localizedLayoutId = layoutIds.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The tag must be exactly the matched layout's "_0" tag. A registered id with any other tag
      // throws IllegalArgumentException instead of returning null.
      switch (localizedLayoutId) {
        case  1: {
          if ("layout/aadhaar_screens_0".equals(tag)) {
            return new KycBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for aadhaar_screens is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/o_kyc_fragment_0".equals(tag)) {
            return new ScreenStateBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for o_kyc_fragment is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/otp_screens_0".equals(tag)) {
            return new OtpEntryBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for otp_screens is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/share_code_screens_0".equals(tag)) {
            return new ConsentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for share_code_screens is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays return null before views[0] is read.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    // None of these layouts is bound from several root views, so the result is null once the tag
    // check passes.
    if (localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}
