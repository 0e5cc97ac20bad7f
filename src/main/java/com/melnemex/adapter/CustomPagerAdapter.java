/*
 * Shows one package per ViewPager page, with its image, description, item number, expected
 * quantity and an editable present quantity, and uploads the whole list. The back and confirm
 * buttons on every page move the shared pager. Confirm first writes the typed quantity into the
 * shared Package list. On the last page, or through confirm-all, it starts quantityCheck, which
 * reads that same list on a background thread and posts it to the server. The screen orientation
 * is locked before the task starts and unlocked when it ends. On success the task finishes this
 * activity and any DeliveryProductActivity instance.
 */
package com.melnemex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.melnemex.R;
import com.melnemex.activities.DeliveryProductActivity;
import com.melnemex.model.Package;
import com.melnemex.util.Constant;
import com.melnemex.util.CustomViewPager;
import com.melnemex.util.TransparentProgressDialog;
import com.melnemex.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CustomPagerAdapter extends PagerAdapter {
	Activity mContext;
	LayoutInflater mLayoutInflater;
	/**
	 * The caller's list itself, not a copy; confirm writes the present quantities back into its
	 * Package objects.
	 */
	ArrayList<Package> locallist;
	/**
	 * The process-wide loader singleton, shared with every other adapter that also calls init on
	 * it.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	CustomViewPager pager;
	/**
	 * Recomputed from the pager at the start of each click, so a value kept between clicks is
	 * never relied on.
	 */
	int currentPos = 0;
	/**
	 * May be null; the task checks for null before showing or dismissing it.
	 */
	TransparentProgressDialog progressDialog;

	public CustomPagerAdapter(Activity mContext,
			ArrayList<Package> packages, CustomViewPager pager,
			TransparentProgressDialog progressDialog) {
		this.mContext = mContext;
		this.locallist = packages;
		this.pager = pager;
		this.progressDialog = progressDialog;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Images are cached in memory and on disk and decoded as RGB_565 (2 bytes per pixel
		// instead of 4); resetViewBeforeLoading clears the ImageView before a new load starts.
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
		return locallist.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Inflated without attaching; addView at the end attaches it, and the returned view is the
		// key that isViewFromObject compares by identity.
		View itemView = mLayoutInflater.inflate(R.layout.packaging_list_pager,
				container, false);

		TextView tvPage = itemView.findViewById(R.id.tvPage);
		final ImageView img = itemView.findViewById(R.id.img);
		TextView tvDesc = itemView.findViewById(R.id.tvDesc);
		TextView tvItem = itemView.findViewById(R.id.tvItem);
		TextView tvQty = itemView.findViewById(R.id.tvQty);
		final EditText etQtyPresent = itemView
				.findViewById(R.id.etQtyPresent);
		RelativeLayout rlBack = itemView
				.findViewById(R.id.rlBack);
		RelativeLayout rlConfirm = itemView
				.findViewById(R.id.rlConfirm);
		RelativeLayout rlConfirmAll = itemView
				.findViewById(R.id.rlConfirmAll);
		final RelativeLayout rlImg = itemView
				.findViewById(R.id.rlImg);

		// The first page only dims the back button; it still takes clicks, and its handler does
		// nothing when the current item is 0.
		if (position == 0) {
			rlBack.setAlpha(0.5f);
		} else {
			rlBack.setAlpha(1.0f);
		}

		// Make the image container square, using the measured image height as width
		img.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						// Removing the listener first makes the resize run once, and returning
						// true lets this frame draw.
						img.getViewTreeObserver().removeOnPreDrawListener(
								this);
						final int finalHeight = img.getMeasuredHeight();
						final int finalWidth = img.getMeasuredWidth();
						Log.e("Height: ", finalHeight + " Width: " + finalWidth);

						ViewGroup.LayoutParams params = rlImg.getLayoutParams();
						// The container's width becomes the image's measured height, e.g. a 300 px
						// tall image gives a 300 px wide container.
						params.width = finalHeight;
						rlImg.setLayoutParams(params);
						return true;
					}
				});

		Package pack = locallist.get(position);

		// A 1-based label, e.g. position 2 in a list of 5 shows "3/5".
		tvPage.setText((position + 1) + "/" + getCount());

		imageLoader.displayImage(pack.getImage_path(), img, options);
		tvDesc.setText(pack.getPd_bez());
		tvItem.setText(pack.getPd_num());
		tvQty.setText(pack.getQuantity());
		etQtyPresent.setText(pack.getQuantityPresent());

		rlBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentPos = pager.getCurrentItem();
				if (currentPos > 0) {
					currentPos--;
					pager.setCurrentItem(currentPos);
				}
			}
		});

		rlConfirmAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Util.isOnline(mContext)) {
					Util.lockScreenOrientation(mContext);
					// Confirm-all does not read the typed quantity; the task sends each package's
					// expected quantity as received.
					new quantityCheck(true).execute();
				} else {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.network_error), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		rlConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				currentPos = pager.getCurrentItem();

				// An empty field blocks both saving and moving on, and shows a prompt instead.
				if (etQtyPresent.getText().length() > 0) {

					// Only pages the user confirms get their present quantity replaced; every
					// other package is uploaded with the value it already had.
					locallist.get(position).setQuantityPresent(
							etQtyPresent.getText().toString());

					// With 5 pages, confirming on positions 0 to 3 advances the pager, and
					// confirming on position 4 uploads.
					if (currentPos < getCount() - 1) {
						currentPos++;
						pager.setCurrentItem(currentPos);

					} else {

						if (Util.isOnline(mContext)) {
							Util.lockScreenOrientation(mContext);
							new quantityCheck(false).execute();
						} else {
							Toast.makeText(
									mContext,
									mContext.getResources().getString(
											R.string.network_error),
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.enter_qty_present),
							Toast.LENGTH_SHORT).show();
				}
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
	 * Posts every package in the list in one request; isConfirmAll decides whether the received
	 * quantity is the expected or the present one.
	 */
	private class quantityCheck extends AsyncTask<Void, Void, String> {
		private boolean isConfirmAll;

		private quantityCheck(boolean isConfirmAll) {

			this.isConfirmAll = isConfirmAll;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog != null)
				progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			String response = null;

			String apiKey = ""
					+ Util.readSharedPreference(mContext, "api_key");
			String userId = ""
					+ Util.readSharedPreference(mContext, "user_id");
			String productId = "";
			String serialNumber = "";
			try {
				// If the stored product JSON fails to parse, productId and serialNumber stay empty
				// and the request is still sent.
				JSONObject jobject = new JSONObject(
						Util.readSharedPreference(mContext, "product"));

				productId = "" + jobject.optString("pro_prod_id");
				serialNumber = "" + jobject.optString("serial_number");

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {

				List<NameValuePair> dataToSend = new ArrayList<NameValuePair>();

				dataToSend.add(new BasicNameValuePair("X-API-KEY", ""
						+ apiKey));
				dataToSend.add(new BasicNameValuePair("user_id", ""
						+ userId));
				dataToSend.add(new BasicNameValuePair("product_id",
						"" + productId));
				dataToSend.add(new BasicNameValuePair("serial_number",
						"" + serialNumber));

				// Each package adds three indexed fields, e.g. i = 0 gives
				// packagingList[0][pe_prod_id], [quantity_received] and [quantity], so n packages
				// make 4 + 3n pairs.
				for (int i = 0; i < locallist.size(); i++) {

					Package pack = locallist.get(i);

					dataToSend.add(new BasicNameValuePair(
							"packagingList[" + i + "][pe_prod_id]", ""
									+ pack.getPe_prod_id()));

					// Confirm all reports the full expected quantity as received
					if (isConfirmAll) {
						dataToSend.add(new BasicNameValuePair(
								"packagingList[" + i + "][quantity_received]", ""
										+ pack.getQuantity()));
					} else {

						dataToSend.add(new BasicNameValuePair(
								"packagingList[" + i + "][quantity_received]", ""
										+ pack.getQuantityPresent()));
					}
					dataToSend.add(new BasicNameValuePair(
							"packagingList[" + i + "][quantity]",
							"" + pack.getQuantity()));
				}

				// Any exception leaves response null.
				response = Util.callAPI(Constant.URL
						+ "/api/userapi/packginglistquantitycheck", dataToSend);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Log.e("result", ">>" + result);

			try {

				// A null or non-JSON result goes to the catch, which shows the network error; the
				// orientation is still unlocked afterwards.
				JSONObject jobject = new JSONObject(result);
				// optInt returns 0 for a missing or non-numeric key, so a reply without isError is
				// treated as success.
				int status = jobject.optInt("isError");

				if (status == 0) {

					// Closes the delivery screen through its static reference before this activity
					// finishes.
					if (DeliveryProductActivity.activity != null) {
						DeliveryProductActivity.activity.finish();
					}

					mContext.finish();
					mContext.overridePendingTransition(R.anim.hold_top,
							R.anim.exit_in_left);

				} else {
					// The server message is the name of a string resource
					String msg = jobject.optString("message");
					// getIdentifier returns 0 when no string of that name exists, so an unknown
					// message shows no toast.
					int rid = mContext.getResources().getIdentifier(msg,
							"string", mContext.getPackageName());

					if (rid > 0)
						Toast.makeText(mContext,
								mContext.getResources().getString(rid),
								Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext,
						mContext.getResources().getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
			}

			// Runs after both the success and the error branch, because the catch does not return.
			Util.unlockScreenOrientation(mContext);
		}
	}
}
