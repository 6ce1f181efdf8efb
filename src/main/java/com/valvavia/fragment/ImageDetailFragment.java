/*
 * Shows one image, given as a web URL or a local file path, in a view that can be zoomed and
 * panned. newInstance puts the source in the argument bundle, and onCreate reads it back.
 * onCreateView inflates a layout that is looked up by name and wires up the image view, progress
 * bar and PhotoViewAttacher. onActivityCreated then hands the source to ImageLoader. Its listener
 * shows the progress bar while loading, shows a toast on failure, and refreshes the attacher once
 * the image arrives, so it depends on the fields that onCreateView set.
 */
package com.valvavia.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import uk.co.senab.photoview.PhotoViewAttacher;
import com.valvavia.utils.ResourceIDFinder;
import com.valvavia.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * 图片展示界面
 * 
 */
public class ImageDetailFragment extends Fragment {
	private String mImageUrl;
	private ImageView mImageView;
	private ProgressBar progressBar;
	private PhotoViewAttacher mAttacher;

	private String layoutName = "image_detail_fragment";
	private View rootView;

	/**
	 * The URL travels in the arguments under the "url" key, so Android can rebuild the fragment
	 * with the same value after it is recreated.
	 */
	public static ImageDetailFragment newInstance(
			String imageUrl) {
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		args.putString("url", imageUrl);
		f.setArguments(args);

		return f;
	}

	/**
	 * Empty constructor as per the Fragment documentation
	 */
	public ImageDetailFragment() {
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the fragment was created without arguments, the URL stays null.
		mImageUrl = getArguments() != null ? getArguments().getString("url")
				: null;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {


        // The layout and view IDs are resolved from resource names at run time, so a missing
        // resource shows up as a bad ID, which the checks below catch.
        ResourceIDFinder.init(getActivity());
        int layoutID = ResourceIDFinder.getResLayoutID(layoutName);
        // If the layout does not resolve, nothing is inflated and rootView is returned as it
        // stands.
        if(layoutID > 0){
        
			rootView = inflater.inflate(layoutID, container, false);

			int mImageViewID = ResourceIDFinder.getResIdID("image");
			if(mImageViewID == 0){
				// A missing view ID produces a toast naming the layout, the ID and the expected
				// view type. Returning null here leaves mAttacher unset.
				Utils.showIDToast(getActivity(), layoutName, "image", "ImageView");
				return null;
			}

			mImageView = (ImageView) rootView.findViewById(mImageViewID);


			int progressBarID = ResourceIDFinder.getResIdID("loading");
			if(progressBarID == 0){
				Utils.showIDToast(getActivity(), layoutName, "loading", "ProgressBar");
				return null;
			}

			progressBar = (ProgressBar) rootView.findViewById(progressBarID);

			// The attacher attaches to the image view and delivers photo taps to the listener
			// below.
			mAttacher = new PhotoViewAttacher(mImageView);

			mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

						@Override
						public void onPhotoTap(View view, float x, float y) {
							// A tap on the photo finishes the whole host activity, not just this
							// fragment.
							getActivity().finish();
						}
					});
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onCreateView stops before the attacher when the layout or a view ID does not resolve, and
		// then there is no view to load into.
		if (mAttacher == null) {
			return;
		}
		// Any source starting with "http" (which covers "https") is passed to the loader
		// unchanged. Anything else is treated as a local path.
		if (mImageUrl.startsWith("http")) {
			ImageLoader.getInstance().displayImage(mImageUrl, mImageView,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(final String imageUri,
								final View view) {
							progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(final String imageUri,
								final View view, final FailReason failReason) {
							String message = null;
							// Each known failure type is given its own user message. Any other
							// type leaves message null.
							switch (failReason.getType()) {
							case IO_ERROR:
								message = "下载错误";
								break;
							case DECODING_ERROR:
								message = "图片无法显示";
								break;
							case NETWORK_DENIED:
								message = "网络有问题，无法下载";
								break;
							case OUT_OF_MEMORY:
								message = "图片太大无法显示";
								break;
							case UNKNOWN:
								message = "未知的错误";
								break;
							default:
								break;
							}
							// After the user has left the screen there is no activity to show it in.
							if (getActivity() != null) {
								Toast.makeText(getActivity(), message,
										Toast.LENGTH_SHORT).show();
							}
							// The progress bar is hidden whether or not the toast could be shown.
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(final String imageUri,
								final View view, final Bitmap loadedImage) {
							progressBar.setVisibility(View.GONE);
							// The attacher is refreshed after the bitmap reaches the view, so its
							// zoom and pan are computed for the new image rather than the empty
							// view.
							mAttacher.update();
						}
					});
		} else {
			ImageLoader.getInstance().displayImage("file://" + mImageUrl,
					mImageView, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(final String imageUri,
								final View view) {
							progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(final String imageUri,
								final View view, final FailReason failReason) {
							String message = null;
							switch (failReason.getType()) {
							case IO_ERROR:
								message = "下载错误";
								break;
							case DECODING_ERROR:
								message = "图片无法显示";
								break;
							case NETWORK_DENIED:
								message = "网络有问题，无法下载";
								break;
							case OUT_OF_MEMORY:
								message = "图片太大无法显示";
								break;
							case UNKNOWN:
								message = "未知的错误";
								break;
							default:
								break;
							}
							// After the user has left the screen there is no activity to show it in.
							if (getActivity() != null) {
								Toast.makeText(getActivity(), message,
										Toast.LENGTH_SHORT).show();
							}

							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(final String imageUri,
								final View view, final Bitmap loadedImage) {
							progressBar.setVisibility(View.GONE);
							mAttacher.update();
						}
					});
		}
	}
}
