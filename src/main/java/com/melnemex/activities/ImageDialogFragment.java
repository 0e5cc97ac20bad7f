/*
 * Shows one product image in a dialog, taken from the "img_path" argument. The one-argument
 * constructor stores the path in the argument bundle, and onCreateView reads it back and inflates
 * the layout once per instance. It then fills the ImageView in one of two ways. Paths starting
 * with "http" go through the shared Universal Image Loader with memory and disk caching. Any other
 * path is turned into a bitmap by Util.stringToBitmap.
 */
package com.melnemex.activities;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.melnemex.R;
import com.melnemex.util.Util;

public class ImageDialogFragment extends DialogFragment{
	private View view;
	private ImageView imgView;
	/**
	 * Process-wide loader; it has to be initialised before displayImage runs, and onCreateView
	 * does that just ahead of the load.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private String img_path;
	
	public ImageDialogFragment(){
	}

	/**
	 * The no-argument constructor sets no bundle, so onCreateView needs an instance built here or
	 * given an "img_path" argument some other way.
	 */
	public ImageDialogFragment(String img_path){
		Bundle args = new Bundle();
		args.putString("img_path", img_path);
		setArguments(args);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in a field and reused if onCreateView runs again on the same
		// instance.
		if(null == view) {
			view = inflater.inflate(R.layout.dialog_product_image, null);
		}

		imgView = view.findViewById(R.id.prod_img);		
		img_path = getArguments().getString("img_path");

		// Clears the old image before loading, applies EXIF orientation, and decodes to RGB_565,
		// which takes 2 bytes per pixel instead of 4 and has no alpha.
		options = new DisplayImageOptions.Builder()	
		.resetViewBeforeLoading(true)
		.showImageOnLoading(0)
		.showImageForEmptyUri(0)
		.showImageOnFail(0)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();

		imageLoader.init(ImageLoaderConfiguration.createDefault(view.getContext()));



		// Remote paths are loaded by URL, anything else is an encoded bitmap string
		if (img_path.startsWith("http")) {		
			imageLoader.displayImage(img_path, imgView, options);
		} else {
			imgView.setImageBitmap(Util.stringToBitmap(img_path));
		}


		return view;
	}


}
