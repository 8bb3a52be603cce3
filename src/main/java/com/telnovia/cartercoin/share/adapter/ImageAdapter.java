/*
 * Binds a list of icon-and-label items to grid cells, reusing each recycled cell's views through a
 * ViewHolder kept in the view tag. The list is read on every call, so changes to it show once the
 * grid redraws.
 */
package com.telnovia.cartercoin.share.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovia.cartercoin.R;
import com.telnovia.cartercoin.share.fragment.bean.NewTools;

import java.util.ArrayList;

/**
 * “我的”界面九宫格适配器：每格一个图标和一行文字。
 */
public class ImageAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<NewTools> list;

    public ImageAdapter(Context context, ArrayList<NewTools> list) {
        this.context = context;
        this.list = list;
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
        // The position doubles as the id, so ids do not follow items when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only new cells inflate and look up their views; recycled cells take the holder back from
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_image_adapter, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.item_image);
            holder.text = (TextView) convertView.findViewById(R.id.item_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getImage is a drawable resource id, so it is set with setImageResource.
        holder.image.setImageResource(list.get(position).getImage());
        holder.text.setText(list.get(position).getText());
        return convertView;
    }

    public final class ViewHolder {
        public ImageView image;
        public TextView text;
    }
}
