/*
 * Binds parallel arrays to ListView rows of the listview_item6 layout. Each row shows the place,
 * data, results and efresh texts and a favourite star. Unlike ListVieaAdapter5, it sets no
 * highlight and no text color. Tapping the star adds or removes the row's comps/bibs pair in
 * SqliteDB and writes the new flag into favoriates, which is the caller's array, so the flags
 * survive rebinding. data sets the row count, and every other per-row array must be at least as
 * long.
 */
package com.dravitro.ilank.goldfish.adapters;

import android.content.Context;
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

public class ListVieaAdapter6 extends ArrayAdapter<String>{
    String[] images;
    String[] data;
    String[] results;
    String[] efresh;
    int CurrentPlace=0;
    int[] favoriates;
    int[] bibs;
    int[] comps;
    SqliteDB sqliteDB;

    Context mContext;

    /**
     * All arrays are stored by reference. Here comps comes before sqliteDB, unlike the other
     * adapters, where comps is the last argument.
     */
    public ListVieaAdapter6(Context c, String images[], String data[], String results[], String efresh[],int Place,int[] favoriates, int[] bibs, int[] comps, SqliteDB sqliteDB)
    {
        super(c, R.layout.listview_item6);
        this.images=images;
        this.data=data;
        this.results=results;
        this.efresh=efresh;
        mContext=c;
        CurrentPlace=Place;
        this.favoriates=favoriates;
        this.bibs=bibs;
        this.comps=comps;
        this.sqliteDB=sqliteDB;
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

        // A new row is inflated with its holder cached as the tag; a recycled row reuses that
        // holder, so the lookups run once per inflated view.
        if (convertView == null)
        {
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.listview_item6, parent, false);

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

        // Every text is set on each bind so a reused row shows only this position's values.
        holder.mImage.setText(images[pos]);
        holder.mData.setText(data[pos]);
        holder.mresults.setText(results[pos]);
        holder.mefresh.setText(efresh[pos]);
        // throws if the place text is not numeric
        Integer.parseInt(images[pos]);
        // 0 shows the empty star and any other value the filled one.
        if(favoriates[pos]==0)
            holder.mHetz.setBackgroundResource(R.mipmap.star0);
        else
            holder.mHetz.setBackgroundResource(R.mipmap.star1);

        ImageView image = convertView.findViewById(R.id.Hetz);

        // A fresh listener on every bind keeps pos matched to the row the view now shows.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(favoriates[pos]==0) {
                    int result =sqliteDB.addData(comps[pos] + "", bibs[pos] + "");
                    // At SqliteDB.maxFavorites only a toast is shown and nothing else changes;
                    // otherwise the star fills and the flag becomes 1.
                    if (result == SqliteDB.maxFavorites) {
                        Toast.makeText(mContext, "10 favorites is the maximum", Toast.LENGTH_LONG).show();
                    } else {
                        v.setBackgroundResource(R.mipmap.star1);
                        favoriates[pos] = 1;
                    }
                }
                else {
                    // Removal resets the flag and icon, then deletes the row's bib and competition
                    // pair.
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
