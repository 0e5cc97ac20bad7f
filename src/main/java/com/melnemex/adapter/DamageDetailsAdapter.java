/*
 * Shows one damage per ViewPager page: its image, a list of its pictures and an image container
 * that opens the pinpoint editor. Each page is inflated fresh in instantiateItem and removed in
 * destroyItem. A path starting with "http" is loaded by the shared image loader, and any other
 * path is decoded by a loadImage task. The picture list gets an ImageAdapter that receives the
 * same progress dialog and product details this adapter was given.
 */
package com.melnemex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.melnemex.R;
import com.melnemex.activities.PinpointDamageActivity;
import com.melnemex.model.Damage;
import com.melnemex.util.Constant;
import com.melnemex.util.NonFocusingScrollView;
import com.melnemex.util.TransparentProgressDialog;
import com.melnemex.util.Util;

import java.util.ArrayList;

import org.json.JSONObject;

public class DamageDetailsAdapter extends PagerAdapter {
	private static final String TAG = DamageDetailsAdapter.class.getSimpleName();
	private Activity mContext;
	/**
	 * The inflater of this adapter's own activity.
	 */
	private LayoutInflater inflater = null;
	ArrayList<Damage> damages;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private TransparentProgressDialog progressDialog;
	/**
	 * Only handed on to each page's ImageAdapter.
	 */
	JSONObject productDetails;

	public DamageDetailsAdapter(Activity mContext, ArrayList<Damage> damages,
			TransparentProgressDialog progressDialog, JSONObject productDetails) {
		this.mContext = mContext;
		this.damages = damages;
		this.progressDialog = progressDialog;
		this.productDetails = productDetails;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(0)
				.resetViewBeforeLoading(true)
				.showImageForEmptyUri(0)
				.showImageOnFail(0)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
	}

	@Override
	public int getCount() {
		return damages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		View itemView = inflater.inflate(R.layout.damage_details_raw,
				container, false);
		NonFocusingScrollView svMain = itemView.findViewById(R.id.svMain);
		final ImageView img = itemView.findViewById(R.id.img);
		ListView lvImages = itemView.findViewById(R.id.lvImages);
		RelativeLayout rlEdit = itemView
				.findViewById(R.id.rlEdit);
		final RelativeLayout rlImg = itemView
				.findViewById(R.id.rlImg);

		// Make the image container square, using the measured image height as width
		img.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						img.getViewTreeObserver().removeOnPreDrawListener(this);
						final int finalHeight = img.getMeasuredHeight();
						img.getMeasuredWidth();

						ViewGroup.LayoutParams params = rlImg.getLayoutParams();
						params.width = finalHeight;
						rlImg.setLayoutParams(params);
						return true;
					}
				});

		Damage damage = damages.get(position);

		String damageImagePath = damage.getDamage_image_path();
		Log.d("damageImagePath", ">>" + damageImagePath);
		// A null path throws here, before the page is added to the container.
		if (damageImagePath.startsWith("http")) {

			imageLoader.displayImage(damageImagePath, img, options);
		} else {
			new loadImage(img, damageImagePath).execute();
		}

		// A null picture list gets an empty list, so every page's ListView has an adapter; the
		// height is adjusted only when pictures exist.
		if (damage.getDamage_picture() != null) {
			lvImages.setAdapter(new ImageAdapter(mContext, damage, damage
					.getDamage_picture(), lvImages, progressDialog,
					productDetails));

			Util.setListViewHeightBasedOnChildren(lvImages);

		}else{
			lvImages.setAdapter(new ImageAdapter(mContext, damage, new ArrayList<>(), lvImages, progressDialog,
					productDetails));
		}
		
		rlImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						PinpointDamageActivity.class);
				intent.putExtra("from", Constant.fromEditDamage);
				// The "index" extra carries the damage's id, not the page position.
				intent.putExtra("index", damages.get(position).getDamage_id());
				mContext.startActivity(intent);
				mContext.overridePendingTransition(R.anim.enter_from_left,
						R.anim.hold_bottom);
			}
		});

		container.addView(itemView);
		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * Decodes a local path off the main thread and sets the result on the main thread; each page
	 * inflates its own ImageView, so the task's target is never shared with another page.
	 */
	private class loadImage extends AsyncTask<Void, Void, Bitmap> {
		private ImageView imageView;
		private String imagePath;

		private loadImage(ImageView img, String damageImagePath) {
			this.imageView = img;
			this.imagePath = damageImagePath;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {

			return Util.stringToBitmap(imagePath);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			imageView.setImageBitmap(result);
		}
	}
}
