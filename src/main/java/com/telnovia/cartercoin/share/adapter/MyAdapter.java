/*
 * Adapts a list of StreamLog entries to rows of three text views showing price, time and remark.
 * ChangeAdapter replaces the list and notifies the list view. Because data starts as null,
 * ChangeAdapter must be called before the list view asks for the count.
 */
package com.telnovia.cartercoin.share.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovia.cartercoin.R;
import com.telnovia.cartercoin.share.fragment.bean.StreamLog;

import java.util.ArrayList;

/**
 * 象备
 * 
 * 
 */
public class MyAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<StreamLog> data;
	public MyAdapter(Context context){
		this.mInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount(){
		return data.size();
	}
	@Override
	public Object getItem(int position){
		return  data.get(position);
	}
	@Override
	public long getItemId(int position){
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder=null;
		if(convertView==null){
			
			convertView=mInflater.inflate(R.layout.item_cny_log,null);
			holder=new ViewHolder();

			// Children are taken by position, so the item_cny_log root must be a LinearLayout
			// whose first three children are TextViews in the order price, time, remark.
			LinearLayout view = (LinearLayout) convertView;

			holder.price=(TextView) view.getChildAt(0);
			holder.time=(TextView) view.getChildAt(1);
			holder.beizhu=(TextView) view.getChildAt(2);
			convertView.setTag(holder);
		}else{
			// A recycled row reuses the holder stored in its tag, so no lookup is repeated.
			holder=(ViewHolder) convertView.getTag();
		}
		//给控件赋数据
		holder.price.setText(data.get(position).getPrice());
		holder.time.setText(data.get(position).getTime());
		holder.beizhu.setText(data.get(position).getBeiZhu());
		return convertView;
	}
	
	public final class ViewHolder{
		public TextView price;	//数量
		public TextView time;	//时间
		public TextView beizhu;	//备注
	}
	/**
	 * 数据更新
	 * @param datas
	 */
	public void ChangeAdapter(ArrayList<StreamLog> datas){
		// The caller's list is kept by reference, and the list view is told to redraw.
		this.data=datas;
		notifyDataSetChanged();
	}
}
