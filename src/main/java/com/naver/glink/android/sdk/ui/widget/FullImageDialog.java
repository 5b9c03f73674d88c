/*
 * Shows a full-screen pager of images loaded from URLs, with an "n/total" title, a close button
 * and a top bar that taps toggle. imageCount is fixed at creation and serves as both the page
 * count and the title total; an empty or null list stops the dialog from showing. Each page loads
 * its image through Glide with progress, error and retry views. Each page's PhotoViewAttacher is
 * stored on the page view's tag so destroyItem can clean it up. topLayout is cleared in
 * onDestroyView, and the asynchronous callbacks check it before use.
 */
package com.naver.glink.android.sdk.ui.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.naver.glink.android.sdk.R;

import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class FullImageDialog extends DialogFragment {

  private List<String> imageUrls;
  /**
   * Stays 0 when the list is null, which makes onCreateDialog abort.
   */
  private int imageCount;
  private int startPosition;
  private View topLayout;

  public static FullImageDialog newInstance(int startPosition, List<String> urls) {
    Bundle args = new Bundle();
    FullImageDialog fragment = new FullImageDialog();
    fragment.setArguments(args);
    fragment.imageUrls = urls;
    if (urls != null) {
      fragment.imageCount = urls.size();
    }
    fragment.startPosition = startPosition;

    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // The no-title feature is requested before any content is set on the window, as requestFeature
    // requires.
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    // With no images the fragment stops acting as a dialog and removes itself, and returns no
    // dialog.
    if (imageCount == 0) {
      setShowsDialog(false);
      dismissAllowingStateLoss();
      return null;
    }
    return dialog;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Null when onCreateDialog aborted for an empty list.
    if (getDialog() == null) {
      return;
    }
    WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.MATCH_PARENT;
    getDialog().getWindow().setAttributes(params);
    getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getDialog().getWindow().setBackgroundDrawableResource(R.color.viewer_bg);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_full_image, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    topLayout = view.findViewById(R.id.full_image_top_layout);

    final TextView titleView = (TextView) view.findViewById(R.id.full_image_title);
    // The title is 1-based: startPosition 2 with 5 images shows "3/5".
    titleView.setText((startPosition + 1) + "/" + imageCount);

    final ViewPager pager = (ViewPager) view.findViewById(R.id.full_image_pager);
    pager.setAdapter(new ImagePagerAdapter());
    pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        titleView.setText((position + 1) + "/" + imageCount);
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });
    view.findViewById(R.id.full_image_close).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        dismissAllowingStateLoss();
      }
    });

    // An out-of-range start falls back to the first page; startPosition 7 with 5 images shows
    // "1/5".
    if (startPosition >= imageCount) {
      titleView.setText(1 + "/" + imageCount);
      pager.setCurrentItem(0);
    } else {
      pager.setCurrentItem(startPosition);
    }
  }

  @Override
  public void onDestroyView() {
    topLayout = null;
    super.onDestroyView();
  }

  private class ImagePagerAdapter extends PagerAdapter {

    @Override
    public int getCount() {
      return imageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // The page key is the root view itself, as returned by instantiateItem.
      return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      ((PhotoViewAttacher) ((View) object).getTag()).cleanup();
      container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
      // Inflated without attaching, then added to the pager with full-size layout params.
      View root = getActivity().getLayoutInflater().inflate(R.layout.item_full_image, container, false);
      final ImageView imageView = (ImageView) root.findViewById(R.id.full_image);
      final ProgressBar progress = (ProgressBar) root.findViewById(R.id.full_image_progress);
      final View errorView = root.findViewById(R.id.viewer_error_view);
      View retryButton = root.findViewById(R.id.retry);
      container.addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

      final RequestListener<String, GlideDrawable> listener = new RequestListener<String, GlideDrawable>() {
        @Override
        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
          progress.setVisibility(View.GONE);
          errorView.setVisibility(View.VISIBLE);
          // On failure the top bar is forced visible so the close button can be reached, unless
          // the dialog has already closed.
          if (topLayout != null) {
            topLayout.setVisibility(View.VISIBLE);
          }
          // Returning false leaves Glide's own failure handling of the target in place.
          return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
          progress.setVisibility(View.GONE);
          errorView.setVisibility(View.GONE);
          // Returning false lets Glide set the drawable on the image view as usual.
          return false;
        }
      };
      // DiskCacheStrategy.SOURCE caches the downloaded original on disk, so a retry or revisit can
      // reuse it.
      Glide.with(getActivity())
          .load(imageUrls.get(position))
          .diskCacheStrategy(DiskCacheStrategy.SOURCE)
          .listener(listener)
          .into(imageView);

      PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
      root.setTag(attacher);
      attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
        // Each page keeps its own flag starting at false, so the first tap on any page makes the
        // top bar visible.
        private boolean controlsShown = false;
        @Override
        public void onViewTap(View view, float x, float y) {
          // Taps that arrive after the view has been destroyed are ignored.
          if (topLayout == null) {
            return;
          }
          if (controlsShown) {
            topLayout.setVisibility(View.GONE);
          } else {
            topLayout.setVisibility(View.VISIBLE);
          }
          controlsShown = !controlsShown;
        }
      });

      retryButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // Retry shows the progress indicator again and reuses the same listener, so success
          // hides the error view and the progress indicator.
          progress.setVisibility(View.VISIBLE);
          Glide.with(getActivity())
              .load(imageUrls.get(position))
              .diskCacheStrategy(DiskCacheStrategy.SOURCE)
              .listener(listener)
              .into(imageView);
        }
      });

      return root;
    }

  }
}
