/*
 * Shows a list of username strings as one text row per entry, reusing rows through a ViewHolder
 * tag.
 */
package com.eldevex.jdsdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldevex.jdsdk.utils.ResourceUtils;

import java.util.List;

public class UsernameAdapter extends BaseAdapter {
    private Context context;
    private List<String> items;

    public UsernameAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position and getItemId returns 0, so each name is reachable only
        // through the list passed to the constructor.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // New rows are inflated and their text view is cached in the tag; recycled rows take the
        // holder from the tag.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context,"jd_simple_list_item_1"), null);
            mHolder.textView = convertView.findViewById(ResourceUtils.getViewId(context, "tv_list_username"));
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        mHolder.textView.setText(items.get(position));
        return convertView;
    }

    class ViewHolder {
        TextView textView;
    }
}
