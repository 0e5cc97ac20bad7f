/*
 * Fills a list from two parallel arrays, setting the icon and text of each row by position on a
 * recycled help_row view. The row count comes from texts, so icons needs at least as many entries
 * or getView throws ArrayIndexOutOfBoundsException.
 */
package com.melnemex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnemex.R;

/**
 * Help rows: texts[i] beside icons[i]. The rows do nothing when tapped.
 */
public class HelpAdapter extends BaseAdapter {
	private Activity mContext;
	private LayoutInflater inflater = null;
	private String[] texts;
	private int[] icons;

	public HelpAdapter(Activity mContext, String[] texts, int[] icons) {
		this.mContext = mContext;
		this.texts = texts;
		this.icons = icons;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return texts.length;
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return only null and 0; nothing here looks rows up by item.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is; both fields are set again below so that no old
		// content remains.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.help_row, parent, false);
		}
		ImageView img = convertView.findViewById(R.id.img);
		TextView tvTitle = convertView.findViewById(R.id.tvTitle);
		img.setImageResource(icons[position]);
		tvTitle.setText(texts[position]);
		return convertView;
	}
}
