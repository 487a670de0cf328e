/*
 * Shows News articles, each with its title, brief and creation time. It uses the view holder
 * pattern: when a row is first inflated, its three text views are found once and stored in the
 * row's tag. Recycled rows reuse that holder and skip findViewById. add and clear change the list
 * without notifying, so the caller must call notifyDataSetChanged.
 */
package com.yj.nurse.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yj.nurse.R;
import com.yj.nurse.model.News;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章列表: 标题、摘要、发布时间
 */
public class ServeListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<News> items = new ArrayList<>();

    public ServeListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void add(News news) {
        items.add(news);
    }

    public void clear() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public News getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // Passing the parent with false applies the parent's layout params without attaching
            // the row, since the list attaches it itself.
            convertView = inflater.inflate(R.layout.list_serve_item, parent, false);
            holder = new Holder();
            holder.title = convertView.findViewById(R.id.title);
            holder.brief = convertView.findViewById(R.id.brief);
            holder.time = convertView.findViewById(R.id.time);
            // The holder is stored here so that the recycled path below can find it again.
            convertView.setTag(holder);
        } else {
            // The cast works because each row this adapter inflates gets a Holder tag when it is
            // created.
            holder = (Holder) convertView.getTag();
        }
        News news = items.get(position);
        holder.title.setText(news.getNewsTitle());
        holder.brief.setText(news.getNewsBrief());
        holder.time.setText(news.getCreateTime());
        return convertView;
    }

    private static class Holder {
        TextView title;
        TextView brief;
        TextView time;
    }
}
