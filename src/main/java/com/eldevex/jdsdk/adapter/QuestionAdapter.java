/*
 * Backs a question list and filters it by text. items holds what is displayed, and originalItems
 * holds the full list given to the constructor. QuestionFilter searches originalItems, and
 * publishResults replaces items with the matches. Each row's text view reports taps by position
 * through the public listener field.
 */
package com.eldevex.jdsdk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.alteto.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.bean.QuestionList.QuestionItem;
import com.eldevex.jdsdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class QuestionAdapter extends BaseAdapter {
    private Context context;
    private List<QuestionItem> items;
    private List<QuestionItem> originalItems;
    private QuestionFilter filter;
    private final Object lock = new Object();

    public QuestionAdapter(Context context, List<QuestionItem> items) {
        this.context = context;
        this.items = items;
        // Both fields start as the same list reference until a filter result replaces items.
        originalItems = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position in the current, possibly filtered, list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // A new row is inflated and its text view is cached in a ViewHolder tag; recycled rows
        // reuse the tag.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context,"jd_question_item_2"), null);
            mHolder.textView = convertView.findViewById(ResourceUtils.getViewId(context,"jd_tv_question"));
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        QuestionItem questionItem = items.get(position);
        mHolder.textView.setText(questionItem.getQuestion());
        // Rebound on every call because a recycled row may now show a different position.
        bindClickListener(mHolder.textView, position);
        return convertView;
    }

    /**
     * The position indexes the current items list, so after filtering it refers to the filtered
     * list, not originalItems.
     */
    private void bindClickListener(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While listener is null, taps are ignored.
                if (listener != null)
                    listener.onItemClick(position);
            }
        });
    }

    public interface OnQuestionClickListener {
        void onItemClick(int position);
    }

    public OnQuestionClickListener listener;



    /**
     * Created once on first use and then reused.
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new QuestionFilter();
        }
        return filter;
    }

    class QuestionFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            List<QuestionItem> results;
            // A null or empty constraint returns originalItems itself rather than a copy.
            if (TextUtils.isEmpty(constraint)) {
                // 没有过滤的内容，则使用源数据
                results = originalItems;
            } else {
                results = new ArrayList<>();
                for (QuestionItem item : originalItems) {
                    // Matches when the question or the answer contains the text. String.contains
                    // is case-sensitive, so "pay" matches "How to pay?" but not "Pay online".
                    if (item.getQuestion().contains(constraint) || item.getAnswer().contains(constraint)) {
                        results.add(item);
                    }
                }
            }
            filterResults.values = results;
            filterResults.count = results.size();
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            items = (List<QuestionItem>) results.values;
            // Zero matches invalidate the data set instead of just notifying a change.
            if (results.count > 0) {
                notifyDataSetChanged();
                LogUtils.logInfo(QuestionAdapter.this.getClass(), "publishResults:notifyDataSetChanged");
            } else {
                notifyDataSetInvalidated();
                LogUtils.logInfo(QuestionAdapter.this.getClass(), "publishResults:notifyDataSetInvalidated");
            }
        }
    }

    class ViewHolder {
        TextView textView;
    }
}
