/*
 * Shows five fixed personal-info rows, each labelled by a string resource from tigs. Their values
 * are read from the owning PersonalActivity's userData each time a row is bound, so the
 * constructor context must be a PersonalActivity. Positions 0 to 3 show nickname, user name,
 * address and telephone as text. Position 4 hides the text and shows the QR-code image instead.
 */
package com.brararen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brararen.activity.PersonalActivity;
import com.brararen.activity.R;

public class PersonalAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	/**
	 * Array order is the row order that getView maps to userData fields. The last entry must stay
	 * the QR-code row at position 4.
	 */
	private int tigs[]={R.string.personal_tig2,R.string.personal_tig3,R.string.personal_tig4,R.string.personal_tig5,R.string.personal_tig6};
	private PersonalActivity activity;
	
	class ViewHolder{
		private RelativeLayout itemView;
		private TextView tigView;
		private TextView textView;
		private ImageView qrCode;
	}
	
	public PersonalAdapter(Context context) {
		activity = (PersonalActivity) context;
		layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return tigs.length;
	}

	@Override
	public Object getItem(int position) {
		return tigs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		
		if (convertView == null) {
			holder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.personal_cell, null);
			
			holder.itemView = (RelativeLayout) view.findViewById(R.id.item);
			holder.tigView = (TextView) view.findViewById(R.id.tig);
			holder.textView = (TextView) view.findViewById(R.id.text);
			holder.qrCode = (ImageView) view.findViewById(R.id.qr_code);
			
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		// Stays empty when userData is null and for the QR-code row. Every row therefore
		// overwrites a recycled view's previous value.
		String value = "";
		if (activity.userData != null) {
			if (position == 0) {
				value = activity.userData.getNickName();
			}else if (position == 1) {
				value = activity.userData.getUserName();
			}else if (position == 2) {
				value = activity.userData.getAddress();
			}else if (position == 3) {
				value = activity.userData.getTelephone();
			}
		}
		
		// Both visibilities are set on every bind because a recycled view may come from the other
		// kind of row.
		if (position == 4) {
			holder.qrCode.setVisibility(View.VISIBLE);
			holder.textView.setVisibility(View.GONE);
		}else{
			holder.textView.setVisibility(View.VISIBLE);
			holder.qrCode.setVisibility(View.GONE);
		}
		
		holder.tigView.setText(tigs[position]);
		holder.textView.setText(value);
		// The tag is 1-based: the address row at position 2 gets tag 3.
		holder.itemView.setTag(position+1);
		
		return view;
	}

}
