/*
 * Adapts a list of EarningData to rows showing an image, a name, a date and a "num(level)" text.
 * The list comes from the two-argument constructor or from setList. The no-argument constructor
 * leaves both context and list null, so one of them must be set before use. Row views are recycled
 * through a ViewHolder kept in each view's tag.
 */
package com.telnovia.cartercoin.share.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telnovia.cartercoin.R;
import com.telnovia.cartercoin.share.fragment.bean.EarningData;

import java.util.List;

public class MyEarningsFragmentAdapter extends BaseAdapter {
	private List<EarningData> list;
	private Context context;
	public MyEarningsFragmentAdapter() {
		super();
	}
	public MyEarningsFragmentAdapter(Context context,List<EarningData> list) {
		this.context=context;
		this.list=list;
	}


	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the rows to redraw.
	 */
	public void setList(List<EarningData> list) {
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item is read before the view is prepared, so a position outside the list fails here.
		EarningData earningData = list.get(position);
		ViewHolder  holder=null;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.fragment_myearnings_item, null);
			holder=new ViewHolder();
			holder.itemImage1=(ImageView) convertView.findViewById(R.id.ItemImage_2);
			holder.itemText1=(TextView) convertView.findViewById(R.id.ItemText1_2);
			holder.itemText2=(TextView) convertView.findViewById(R.id.ItemText2_2);
			holder.itemText3=(TextView) convertView.findViewById(R.id.ItemText3_2);
			convertView.setTag(holder);
		}else{
			holder= (ViewHolder) convertView.getTag();
		}
		String imgUrl = earningData.getImgUrl();

		// The recycled ImageView is Glide's target, so a pending load for the row's earlier item
		// is replaced; default01 shows while loading and on error.
		Glide.with(context)
				.load(imgUrl)
				.placeholder(R.drawable.default01)
				.error(R.drawable.default01)
				.into(holder.itemImage1);

		holder.itemText1.setText(earningData.getName());
		holder.itemText2.setText(earningData.getDate());
		// Joins count and level, for example num "50" and level "2" give "50(2)".
		holder.itemText3.setText(earningData.getNum()+"("+earningData.getLevel()+")");
		return convertView;
	}
	public final class ViewHolder{
		public ImageView itemImage1;
		public TextView itemText1;
		public TextView itemText2;
		public TextView itemText3;
	}

}
