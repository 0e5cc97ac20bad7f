/*
 * Lists Package rows with an image loaded by Universal Image Loader, a description, an item
 * number, a quantity and an editable present quantity. Each row view keeps a ViewHolder whose
 * single TextWatcher writes edits into packages at the holder's position. getView moves that
 * position whenever a view is reused, and the caller reads the typed quantities back from the list
 * it passed in.
 */
package com.melnemex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.melnemex.R;
import com.melnemex.model.Package;

import java.util.ArrayList;

/**
 * Packaging items to reorder. The quantity typed in a row is written into that row's Package
 * with setQuantityPresent, so the list itself carries the order.
 */
public class ReorderAdapter extends BaseAdapter {
	private Activity mContext;
	private LayoutInflater inflater = null;
	private ArrayList<Package> packages;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public ReorderAdapter(Activity mContext, ArrayList<Package> packages) {
		this.mContext = mContext;
		this.packages = packages;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A resource id of 0 shows no placeholder while loading, for an empty URI or on failure.
		// resetViewBeforeLoading clears a recycled image so the previous row's picture does not
		// linger. RGB_565 uses two bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(0)
				.resetViewBeforeLoading(true)
				.showImageForEmptyUri(0)
				.showImageOnFail(0)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The shared singleton is initialised again each time an adapter is built.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
	}

	@Override
	public int getCount() {
		return packages.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A holder is created only for a freshly inflated view and kept in its tag for reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.reorder_row, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Package pack = packages.get(position);
		imageLoader.displayImage(pack.getImage_path(), holder.img, options);
		holder.tvDesc.setText(pack.getPd_bez());
		holder.tvItem.setText(pack.getPd_num());
		holder.tvQty.setText(pack.getQuantity());
		// Rows are recycled: the watcher writes nowhere while the row is being refilled, then
		// writes into the package this row now shows.
		holder.position = -1;
		holder.etQtyPresent.setText(pack.getQuantityPresent());
		// Example: a view that showed row 2 and now shows row 9 moves from position 2 to -1 and
		// then to 9. Setting row 9's text therefore writes nothing into row 2, and later typing
		// writes into row 9.
		holder.position = position;
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView tvDesc;
		TextView tvItem;
		TextView tvQty;
		EditText etQtyPresent;
		/**
		 * -1 means no row is bound, and the watcher writes only while position is 0 or more.
		 */
		int position = -1;

		ViewHolder(View view) {
			img = view.findViewById(R.id.img);
			tvDesc = view.findViewById(R.id.tvDesc);
			tvItem = view.findViewById(R.id.tvItem);
			tvQty = view.findViewById(R.id.tvQty);
			etQtyPresent = view.findViewById(R.id.etQtyPresent);
			// The watcher is added once, when the view is created, so recycling never stacks
			// watchers on one field.
			etQtyPresent.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Every change stores the whole field text; a cleared field stores an empty
					// string.
					if (position >= 0) {
						packages.get(position).setQuantityPresent(s.toString());
					}
				}
			});
		}
	}
}
