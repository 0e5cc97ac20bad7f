/*
 * Shows each PalatteNumber with a check icon that follows isSelected. A tap flips the flag on the
 * shared object and calls notifyDataSetChanged, which redraws the rows so the icons match. The
 * constructor stores the caller's list itself, so the caller reads the selection from that list
 * afterwards.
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
import com.melnemex.model.PalatteNumber;

import java.util.ArrayList;

/**
 * Pallet numbers with a tick each. A tap toggles the selection on the PalatteNumber itself, so
 * the list handed in carries the choice back to the caller.
 */
public class PalatteNumAdapter extends BaseAdapter {
	private Activity mContext;
	private LayoutInflater inflater = null;
	private ArrayList<PalatteNumber> palatteNumbers;

	public PalatteNumAdapter(Activity mContext, ArrayList<PalatteNumber> palatteNumbers) {
		this.mContext = mContext;
		this.palatteNumbers = palatteNumbers;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return palatteNumbers.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.palatte_num_row, parent, false);
		}
		TextView tvPalatteNum = convertView.findViewById(R.id.tvPalatteNum);
		ImageView imgCheck = convertView.findViewById(R.id.imgCheck);

		// final lets the click listener capture this row's object. A recycled view gets a new
		// listener on its next getView, which replaces the old one.
		final PalatteNumber palatteNumber = palatteNumbers.get(position);
		tvPalatteNum.setText(palatteNumber.getPalatteNumber());
		// Both branches set a drawable, because a recycled view would otherwise keep the previous
		// row's tick.
		if (palatteNumber.isSelected()) {
			imgCheck.setBackgroundResource(R.drawable.check__enable);
		} else {
			imgCheck.setBackgroundResource(R.drawable.check__disable);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: an unselected pallet becomes selected on the first tap and unselected
				// again on a second tap.
				palatteNumber.setSelected(!palatteNumber.isSelected());
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
