/*
 * A Glide ImageView target that switches the view to a separate scale type when a load fails. The
 * scale type is set before the superclass shows the error drawable. forView uses CENTER for
 * failures.
 */
package com.naver.glink.android.sdk.util;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

public class FailureScaleTypeTarget extends GlideDrawableImageViewTarget {

  ImageView.ScaleType failureScaleType;

  public FailureScaleTypeTarget(ImageView view, ImageView.ScaleType failureScaleType) {
    super(view);
    this.failureScaleType = failureScaleType;
  }

  @NonNull
  public static FailureScaleTypeTarget forView(ImageView imageView) {
    return new FailureScaleTypeTarget(imageView, ImageView.ScaleType.CENTER);
  }

  @Override
  public void onLoadFailed(Exception e, Drawable errorDrawable) {
    getView().setScaleType(failureScaleType);
    super.onLoadFailed(e, errorDrawable);
  }
}
