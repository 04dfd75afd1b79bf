/*
 * Binds four parallel string arrays, read only, into rows of listview_item7: images, data, results
 * and th4 at the same index each fill one text column. It has no click handlers and no database
 * access. data sets the row count, so the other three arrays must be at least as long.
 */
package com.dravitro.ilank.goldfish.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dravitro.ilank.raanana.R;

public class ListVieaAdapter7 extends ArrayAdapter<String>{
    String[] images;
    String[] data;
    String[] results;
    String[] th4;


    Context mContext;

    /**
     * Arrays are stored by reference, so changes the caller makes to their elements show on the
     * next bind.
     */
    public ListVieaAdapter7(Context c, String images[], String data[], String results[],String th4[])
    {
        super(c, R.layout.listview_item7);
        this.images=images;
        this.data=data;
        this.results=results;

        this.th4=th4;


        mContext=c;
    }

    /**
     * The row count comes from data; the superclass list stays empty.
     */
    public int getCount()
    {
        return data.length;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {


        ViewHolder holder = new ViewHolder();

        // Inflates and caches a holder for a new row, or takes the cached holder from a recycled
        // one.
        if (convertView == null)
        {
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.listview_item7, parent, false);

            holder.mImage = convertView.findViewById(R.id.imageView);
            holder.mData = convertView.findViewById(R.id.textView);
            holder.mresults = convertView.findViewById(R.id.textView2);
            holder.mth4 = convertView.findViewById(R.id.textView7);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        // All four texts are set on every bind so a recycled row shows only this position's
        // values.
        holder.mImage.setText(images[pos]);
        holder.mData.setText(data[pos]);
        holder.mresults.setText(results[pos]);
        holder.mth4.setText(th4[pos]);

        return convertView;

    }

    static class ViewHolder {

        TextView mImage;
        TextView mData;
        TextView mresults;

        TextView mth4;

    }

}
