/*
 * Adapts a list of saved users into rows, each with a name text and a delete button. Every row
 * stores its position in view tags keyed by resource ids. The adapter itself is the click listener
 * for both widgets and forwards taps to its OnClickListener; on delete, it first removes the entry
 * from the list.
 */
package com.lanredex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanredex.Res;

import java.util.List;
import java.util.Map;

public class UserListAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private OnClickListener _onClick;

    static class ViewHolder {
        TextView mTv;
        ImageButton mBtn;
    }

    private List<Map<String, String>> _data;

    public UserListAdapter(List<Map<String, String>> _data, OnClickListener click) {
        super();
        this._data = _data;
        this._onClick = click;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return _data == null ? 0 : _data.size();
    }

    @Override
    public Object getItem(int position) {
        return _data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onClick(View v) {
        // mContext is only set in getView; clicks come from rows built there, so it is set by the
        // time a click arrives.
        if (v.getId() == Res.Id(mContext, "btnDel")) {
            // The position comes from the tag that getView stored at the last binding of this row.
            int position = (Integer) v.getTag(Res.Id(mContext, "btnDel"));
            Map<String, String> _user = _data.get(position);
            // Removes from the list object passed to the constructor, so getCount reflects the
            // deletion before the listener is called with the removed entry.
            _data.remove(position);
            notifyDataSetChanged();
            _onClick.onDelClick(position, _user);
        } else if (v.getId() == Res.Id(mContext, "txtitemusername")) {
            int position = (Integer) v.getTag(Res.Id(mContext, "txtitemusername"));
            Map<String, String> _user = _data.get(position);
            _onClick.onItemClick(position, _user);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;

        // The constructor takes no context, so the first getView takes it from the parent.
        if (mContext == null) {
            mContext = parent.getContext();
        }

        // Inflates only when there is no recycled row; a recycled row keeps its ViewHolder in its
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(Res.layout(mContext, "sdk_userlistitem"), null);
            vh = new ViewHolder();
            vh.mTv = (TextView) convertView.findViewById(Res.Id(mContext, "txtitemusername"));
            vh.mBtn = (ImageButton) convertView.findViewById(Res.Id(mContext, "btnDel"));
            convertView.setTag(vh);
        }

        vh = (ViewHolder) convertView.getTag();
        // Tags and listeners are set on every call, because a recycled row may now show a
        // different position.
        vh.mBtn.setTag(Res.Id(mContext, "btnDel"), position);
        vh.mBtn.setOnClickListener(UserListAdapter.this);
        vh.mTv.setTag(Res.Id(mContext, "txtitemusername"), position);
        vh.mTv.setOnClickListener(UserListAdapter.this);
        vh.mTv.setText(_data.get(position).get("UserName").toString());

        return convertView;
    }

    public interface OnClickListener {
        void onDelClick(int position, Map<String, String> _user);
        void onItemClick(int position, Map<String, String> _user);
    }
}
