package com.dravitro.ilank.goldfish.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.raanana.R;

/**
 * ListView adapter for the search results. Row i is lineInEnrollment[i], because the activity's
 * item click listener indexes the same array. Rows hold only TextViews, so the ListView keeps the
 * item clicks.
 */
public class BigSearchAdapter extends BaseAdapter {
    LineInEnrollment[] lineInEnrollment;

    Context mContext;

    /**
     * lineInEnrollment must be non-null; an empty array gives an empty list.
     */
    public BigSearchAdapter(Context c, LineInEnrollment[] lineInEnrollment) {
        this.lineInEnrollment = lineInEnrollment;
        mContext = c;
    }

    @Override
    public int getCount() {
        return lineInEnrollment.length;
    }

    @Override
    public Object getItem(int pos) {
        return lineInEnrollment[pos];
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.big_search_item, parent, false);

            holder = new ViewHolder();
            holder.nameTextView = convertView.findViewById(R.id.nameTextView);
            holder.numberTextView = convertView.findViewById(R.id.numberTextView);
            holder.sectionNameTextView = convertView.findViewById(R.id.sectionNameTextView);
            holder.scoreTextView = convertView.findViewById(R.id.scoreTextView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every text is set on each call because a recycled row still shows its previous values.
        LineInEnrollment participant = lineInEnrollment[pos];
        holder.nameTextView.setText(participant.getFullNAme());
        holder.numberTextView.setText(String.valueOf(participant.number));
        holder.sectionNameTextView.setText(participant.sectionName);
        holder.scoreTextView.setText(participant.score);

        return convertView;
    }

    static class ViewHolder {
        TextView nameTextView;
        TextView numberTextView;
        TextView sectionNameTextView;
        TextView scoreTextView;
    }
}
