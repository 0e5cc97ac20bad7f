/*
 * Lists damage cells, each showing the damage's image, its 1-based pinpoint number and how many
 * pictures it has. The data sits in one static list, shared by every instance and by the static
 * accessors; each constructor call replaces it. Views are recycled through a ButterKnife
 * ViewHolder stored in the row's tag. A path starting with "http" is loaded by the image loader,
 * and any other path is decoded by a loadImage task. Tapping a cell stores the whole list as JSON
 * in the "damages" preference and opens DamageDetailsActivity with the tapped position.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.melnemex.R;
import com.melnemex.activities.DamageDetailsActivity;
import com.melnemex.model.Damage;
import com.melnemex.util.Util;

import java.util.ArrayList;

public class DamageAdapter extends BaseAdapter {
	private static final String TAG = DamageAdapter.class.getSimpleName();
	private Activity mContext;
	/**
	 * The inflater of this adapter's own activity.
	 */
	private LayoutInflater inflater = null;
	/**
	 * Static, so building a new adapter or calling setDamages changes the list that getCount,
	 * getView and getDamages use for every instance.
	 */
	public static ArrayList<Damage> damages = new ArrayList<Damage>();
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public static ArrayList<Damage> getDamages() {
		return damages;
	}

	public static void setDamages(ArrayList<Damage> damages) {
		DamageAdapter.damages = damages;
	}

	public DamageAdapter(Activity mContext, ArrayList<Damage> damages) {
		this.mContext = mContext;
		DamageAdapter.damages = damages;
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
	public Object getItem(int position) {
		// Rows are read straight from damages by position in getView; this adapter returns no item
		// object and id 0 for every row.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated and bound only when no recycled view is offered; otherwise its holder
		// comes back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.damage_raw, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The listener below captures this final copy, because an anonymous class can only use
		// effectively final locals.
		final ViewHolder finalHolder = holder;

		// Make the cell square, using its measured width as height
		holder.rlMain.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						finalHolder.rlMain.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						int width = finalHolder.rlMain.getMeasuredWidth();
						int height = finalHolder.rlMain.getMeasuredHeight();

						// The cell gets new RelativeLayout params of width by width, e.g. a 180 px
						// wide cell becomes 180 x 180; any other settings of the old params are
						// not carried over.
						android.view.ViewGroup.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(
								width,
								width);

						finalHolder.rlMain.setLayoutParams(layoutParams);
					}
				});

		Damage damage = damages.get(position);
		String damageImagePath = damage.getDamage_image_path();
		Log.d("damageImagePath", ">>" + damageImagePath);
		// Paths starting with "http" go through the image loader. Any other path is turned into a
		// bitmap by Util.stringToBitmap on a background thread. A null path throws here. The view
		// keeps the path it shows, so a late load for an earlier row of a recycled view is dropped.
		holder.img.setTag(damageImagePath);
		if (damageImagePath.startsWith("http")) {

			imageLoader.displayImage(damageImagePath, holder.img, options);
		} else {
			// Stops a pending loader task for this recycled view, so a remote image from an
			// earlier row cannot land on top of the local bitmap.
			imageLoader.cancelDisplayTask(holder.img);
			new loadImage(holder.img, damageImagePath).execute();
		}

		// Numbering is 1-based, e.g. position 0 shows the pinpoint label followed by 1.
		holder.tvPinpoint.setText(mContext.getResources().getString(
				R.string.pinpoint)
				+ " " + (position + 1));

		// A null picture list is shown as a count of 0.
		if (damage.getDamage_picture() != null)
			holder.tvImages.setText(mContext.getResources().getString(
					R.string.images)
					+ " : " + damage.getDamage_picture().size());
		else
			holder.tvImages.setText(mContext.getResources().getString(
					R.string.images)
					+ " : " + 0);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						DamageDetailsActivity.class);
				// A new Damage serves only as a wrapper for the full list; the detail screen
				// receives the list through the preference and the selected row through "pos".
				Damage damage = new Damage();
				damage.setDamagesList(damages);
				String damageString = new Gson().toJson(damage);
				Util.writeSharedPreference(mContext, "damages",
						damageString);
				intent.putExtra("pos", position);
				mContext.startActivity(intent);
				mContext.overridePendingTransition(R.anim.enter_from_left,
						R.anim.hold_bottom);
			}
		});

		return convertView;
	}

	public class ViewHolder {
		@BindView(R.id.img)
		ImageView img;
		@BindView(R.id.rlMain)
		RelativeLayout rlMain;

		@BindView(R.id.tvPinpoint)
		TextView tvPinpoint;

		@BindView(R.id.tvImages)
		TextView tvImages;

		public ViewHolder(View convertView) {
			ButterKnife.bind(this, convertView);
		}
	}

	/**
	 * Decodes a local path off the main thread and sets the bitmap only if the view's tag still
	 * holds that path.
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

			if (imagePath.equals(imageView.getTag()))
				imageView.setImageBitmap(result);
		}
	}
}
