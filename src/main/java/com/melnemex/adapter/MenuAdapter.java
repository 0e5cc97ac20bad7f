package com.melnemex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnemex.R;
import com.melnemex.activities.DeliveryNoteMenuActivity;
import com.melnemex.activities.HomeActivity;
import com.melnemex.activities.LanguageTransparentActivity;
import com.melnemex.activities.LoginActivity;
import com.melnemex.activities.PackagingListCheckActivity;
import com.melnemex.activities.ReorderActivity;
import com.melnemex.activities.TransportDamageActivity;
import com.melnemex.util.Constant;
import com.melnemex.util.Util;

import java.util.ArrayList;

/**
 * Rows of the public menu. Before login (fromSplash) it offers Login and Language. After login
 * (fromHome) it offers Home, the screens that work on the stored product or delivery note while
 * one is stored, and Language. A tap opens the row's screen.
 */
public class MenuAdapter extends BaseAdapter {
	private Activity mContext;
	private LayoutInflater inflater = null;
	private ArrayList<Integer> labels = new ArrayList<>();
	private ArrayList<Class> screens = new ArrayList<>();

	public MenuAdapter(Activity mContext, int from) {
		this.mContext = mContext;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (from == Constant.fromHome) {
			add(R.string.menu_home, HomeActivity.class);
			if (Util.readSharedPreference(mContext, "product").length() > 0) {
				// Without extras TransportDamageActivity runs the packaging check (mode 7).
				add(R.string.menu_packaging_check, TransportDamageActivity.class);
				add(R.string.menu_packaging_list, PackagingListCheckActivity.class);
				add(R.string.menu_reorder, ReorderActivity.class);
			}
			if (Util.readSharedPreference(mContext, "delivery_note_number").length() > 0) {
				add(R.string.menu_delivery_note, DeliveryNoteMenuActivity.class);
			}
		} else {
			add(R.string.menu_login, LoginActivity.class);
		}
		add(R.string.menu_language, LanguageTransparentActivity.class);
	}

	private void add(int label, Class screen) {
		labels.add(label);
		screens.add(screen);
	}

	@Override
	public int getCount() {
		return labels.size();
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
			convertView = inflater.inflate(R.layout.menu_row, parent, false);
		}
		TextView tvTitle = convertView.findViewById(R.id.tvTitle);
		// Read through the application context, whose configuration carries the language chosen
		// in LanguageTransparentActivity.
		tvTitle.setText(mContext.getApplicationContext().getResources().getString(labels.get(position)));

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Class screen = screens.get(position);
				mContext.startActivity(new Intent(mContext, screen));
				if (screen == LanguageTransparentActivity.class) {
					mContext.overridePendingTransition(R.anim.enter_from_bottom, R.anim.hold_bottom);
				} else {
					mContext.overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
				}
			}
		});
		return convertView;
	}
}
