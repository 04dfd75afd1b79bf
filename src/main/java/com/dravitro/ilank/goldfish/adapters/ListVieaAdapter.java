/*
 * Feeds a ListView from parallel arrays, where one index is one row. The row texts come from
 * images, data and results, the favourite flag from favoriates, and the comps/bibs pair identifies
 * the row in SqliteDB. getView inflates or reuses a row, fills it, and attaches a star listener.
 * That listener toggles the favourite in the database and writes the new flag into favoriates in
 * place, so later binds show the new state. Every array must be at least as long as data, because
 * data alone sets the row count.
 */
package com.dravitro.ilank.goldfish.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravitro.ilank.goldfish.repositories.SqliteDB;
import com.dravitro.ilank.raanana.R;

public class ListVieaAdapter extends ArrayAdapter<String>{
    String[] images;
    String[] data;
    String[] results;
    int[] favoriates;
    int comp;
    int bibs[];
    int comps[];
    SqliteDB sqliteDB;


    Context mContext;

    /**
     * Only the layout id goes to the superclass. Rows come from the arrays, which are stored by
     * reference and not copied.
     */
    public ListVieaAdapter(Context c, String images[], String data[], String results[], int favoriates[], int bibs[], int comp, SqliteDB sqliteDB, int comps[])
    {
        super(c, R.layout.listview_item);
        this.images=images;
        this.data=data;
        this.results=results;
        this.favoriates=favoriates;

        mContext=c;
        this.comp=comp;
        this.sqliteDB=sqliteDB;
        this.bibs=bibs;
        this.comps=comps;
    }

    /**
     * The row count comes from data alone; the superclass list stays empty because nothing is
     * added to it.
     */
    public int getCount()
    {
        return data.length;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {

        ViewHolder holder = new ViewHolder();

        // A new row is inflated and its views are cached in a holder stored as the view's tag. A
        // recycled row reads its cached holder back, so the holder created above is kept only on
        // the inflate path.
        if (convertView == null)
        {
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.listview_item, parent, false);

            holder.mImage = convertView.findViewById(R.id.imageView);
            holder.mData = convertView.findViewById(R.id.textView);
            holder.mresults = convertView.findViewById(R.id.textView2);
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
        // 0 means not a favourite; any other value shows the filled star.
        if(favoriates[pos]==0)
            holder.mHetz.setBackgroundResource(R.mipmap.star0);
        else
            holder.mHetz.setBackgroundResource(R.mipmap.star1);

        ImageView image = convertView.findViewById(R.id.Hetz);

        // A new listener is set on every bind so it captures the current pos; otherwise a recycled
        // row would keep acting on the row it showed before.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(favoriates[pos]==0) {
                    int result =sqliteDB.addData(comps[pos] + "", bibs[pos] + "");
                    // When addData returns SqliteDB.maxFavorites, a toast is shown and neither the
                    // star nor favoriates changes. Any other result marks the row as a favourite.
                    if (result == SqliteDB.maxFavorites) {
                        Toast.makeText(mContext, "10 favorites is the maximum", Toast.LENGTH_LONG).show();
                    } else {
                        v.setBackgroundResource(R.mipmap.star1);
                        favoriates[pos] = 1;
                    }
                }
                else {
                    // Removal checks no result: the flag and the icon are cleared, then the row's
                    // bib and competition pair is deleted.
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
        ImageView mHetz;
    }

}
