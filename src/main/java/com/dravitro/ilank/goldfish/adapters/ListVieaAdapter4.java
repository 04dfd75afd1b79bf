/*
 * Fills a ListView from parallel arrays in the same way as ListVieaAdapter, with an extra efresh
 * column, and numbers rows by position instead of reading a place text. Each row shows pos+1, the
 * data and results texts, the efresh text colored by position, and a favourite star. Tapping the
 * star adds or removes the row's comps/bibs pair in SqliteDB and writes the new flag into the
 * shared favoriates array, so rebinding keeps it. data sets the row count, so the other per-row
 * arrays must be at least as long.
 */
package com.dravitro.ilank.goldfish.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravitro.ilank.goldfish.repositories.SqliteDB;
import com.dravitro.ilank.raanana.R;

public class ListVieaAdapter4 extends ArrayAdapter<String>{
    String[] images;
    String[] data;
    String[] results;
    String[] efresh;

    int[] favoriates;
    int comp;
    int bibs[];
    int comps[];
    SqliteDB sqliteDB;

    Context mContext;

    /**
     * Parameter order differs from the other adapters: bibs comes before comp and favoriates, and
     * comps comes last. Arrays are kept by reference.
     */
    public ListVieaAdapter4(Context c, String images[], String data[], String results[], String efresh[], int bibs[], int comp, int favoriates[], SqliteDB sqliteDB, int comps[])
    {
        super(c, R.layout.listview_item4);
        this.images=images;
        this.data=data;
        this.results=results;
        this.efresh=efresh;
        mContext=c;
        this.favoriates=favoriates;
        this.comp=comp;
        this.sqliteDB=sqliteDB;
        this.bibs=bibs;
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

        // A new row is inflated and its holder cached as the tag; a recycled row reuses the cached
        // holder instead.
        if (convertView == null)
        {
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.listview_item4, parent, false);

            holder.mImage = convertView.findViewById(R.id.imageView);
            holder.mData = convertView.findViewById(R.id.textView);
            holder.mresults = convertView.findViewById(R.id.textView2);
            holder.mefresh = convertView.findViewById(R.id.textView12);
            holder.mHetz = convertView.findViewById(R.id.Hetz);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        // The rank shown is the position plus one, so pos 0 shows 1; the images array is stored
        // but not read here.
        holder.mImage.setText(""+(pos+1));
        holder.mData.setText(data[pos]);
        holder.mresults.setText(results[pos]);
        holder.mefresh.setText(efresh[pos]);
        // Only the top row's efresh text is green and every other row is red. Both branches are
        // needed so a recycled row drops the color it had before.
        if(pos==0) holder.mefresh.setTextColor(Color.GREEN);
        else holder.mefresh.setTextColor(Color.RED);
        // 0 shows the empty star and any other value the filled one.
        if(favoriates[pos]==0)
            holder.mHetz.setBackgroundResource(R.mipmap.star0);
        else
            holder.mHetz.setBackgroundResource(R.mipmap.star1);


        ImageView image = convertView.findViewById(R.id.Hetz);

        // Set again on every bind so the listener captures this pos rather than the one the
        // recycled view last showed.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(favoriates[pos]==0) {
                    int result =sqliteDB.addData(comps[pos] + "", bibs[pos] + "");
                    // At SqliteDB.maxFavorites only a toast is shown and the star and flag stay
                    // unchanged; otherwise the row becomes a favourite. Removal clears the flag
                    // and icon, then deletes the bib and competition pair.
                    if (result == SqliteDB.maxFavorites) {
                        Toast.makeText(mContext, "10 favorites is the maximum", Toast.LENGTH_LONG).show();
                    } else {
                        v.setBackgroundResource(R.mipmap.star1);
                        favoriates[pos] = 1;
                    }
                }
                else {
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
    }

}
