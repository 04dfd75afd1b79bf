/*
 * Uses the same parallel-array ListView binding as ListVieaAdapter4, and adds a highlight: the row
 * whose place text equals CurrentPlace gets a yellow background. Each row shows the place from
 * images, the data, results and efresh texts, and a favourite star. Tapping the star adds or
 * removes the comps/bibs pair in SqliteDB and updates favoriates in place, so the array and the
 * database stay in step for later binds. data sets the row count.
 */
package com.dravitro.ilank.goldfish.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravitro.ilank.goldfish.repositories.SqliteDB;
import com.dravitro.ilank.raanana.R;

public class ListVieaAdapter5 extends ArrayAdapter<String>{
    String[] images;
    String[] data;
    String[] results;
    String[] efresh;
    /**
     * The default of 0 is replaced by the constructor's Place argument.
     */
    int CurrentPlace=0;
    int bibs[];
    int favoriates[];
    int comp;
    int comps[];
    SqliteDB sqliteDB;


    Context mContext;

    /**
     * Place is the place number to highlight, compared with each parsed images text; all arrays
     * are kept by reference.
     */
    public ListVieaAdapter5(Context c, String images[], String data[], String results[], String efresh[],int Place,  int favoriates[], int bibs[], int comp, SqliteDB sqliteDB, int comps[])
    {
        super(c, R.layout.listview_item4);
        this.images=images;
        this.data=data;
        this.results=results;
        this.efresh=efresh;
        mContext=c;
        CurrentPlace=Place;
        this.comp=comp;
        this.sqliteDB=sqliteDB;
        this.bibs=bibs;
        this.favoriates=favoriates;
        this.comps=comps;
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

        // Inflates and caches a holder for a new row, or reads the cached holder back from a
        // recycled one.
        if (convertView == null)
        {
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.listview_item4, parent, false);

            holder.mImage = convertView.findViewById(R.id.imageView);
            holder.mData = convertView.findViewById(R.id.textView);
            holder.mresults = convertView.findViewById(R.id.textView2);
            holder.mefresh = convertView.findViewById(R.id.textView12);
            holder.layout = convertView.findViewById(R.id.layout);
            holder.mHetz = convertView.findViewById(R.id.Hetz);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.mImage.setText(images[pos]);
        holder.mData.setText(data[pos]);
        holder.mresults.setText(results[pos]);
        holder.mefresh.setText(efresh[pos]);
        // Each images text must parse as an integer, or parseInt throws NumberFormatException. For
        // example, with Place 5 the row whose text is 5 turns yellow. Setting transparent on the
        // other rows clears a highlight left on a recycled view.
        if(Integer.parseInt(images[pos])==CurrentPlace) holder.layout.setBackgroundColor(Color.YELLOW);
        else holder.layout.setBackgroundColor(Color.TRANSPARENT);
        // Only the top row's efresh text is green and all others are red; both branches reset the
        // color on reused views.
        if(pos==0) holder.mefresh.setTextColor(Color.GREEN);
        else holder.mefresh.setTextColor(Color.RED);
        if(favoriates[pos]==0)
            holder.mHetz.setBackgroundResource(R.mipmap.star0);
        else
            holder.mHetz.setBackgroundResource(R.mipmap.star1);


        ImageView image = convertView.findViewById(R.id.Hetz);

        // Replaced on every bind so the listener uses the current pos.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(favoriates[pos]==0) {
                    int result =sqliteDB.addData(comps[pos] + "", bibs[pos] + "");
                    // At SqliteDB.maxFavorites only a toast appears and the star and flag stay as
                    // they were; any other result sets the row as a favourite.
                    if (result == SqliteDB.maxFavorites) {
                        Toast.makeText(mContext, "10 favorites is the maximum", Toast.LENGTH_LONG).show();
                    } else {
                        v.setBackgroundResource(R.mipmap.star1);
                        favoriates[pos] = 1;
                    }
                }
                else {
                    // Removal clears the flag and icon before deleting the row's bib and
                    // competition pair from the database.
                    favoriates[pos] = 0;
                    v.setBackgroundResource(R.mipmap.star0);
                    sqliteDB.delete(bibs[pos],comps[pos]);
                }
            }
        });

        return convertView;

    }

    static class ViewHolder {

        TextView mImage;
        TextView mData;
        TextView mresults;
        TextView mefresh;
        ImageView mHetz;
        RelativeLayout layout;
    }

}
