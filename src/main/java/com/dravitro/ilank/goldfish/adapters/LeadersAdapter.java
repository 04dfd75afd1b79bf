/*
 * Binds an array of Winner records to RecyclerView rows that all come from one layout. Each row
 * shows either a section header or a winner's name, score, club, position and favourite star. The
 * holder reports two kinds of tap to the LeadersAdapterInteface delegate: the star calls
 * imgClicked, and the whole row calls cellClicked after moving the single selected row.
 * selectedPos holds the selection: the row click listener updates it and onBindViewHolder reads it
 * to mark rows as selected. The winners array is kept by reference, and its length sets the item
 * count.
 */
package com.dravitro.ilank.goldfish.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.goldfish.interfaces.LeadersAdapterInteface;
import com.dravitro.ilank.goldfish.models.Winner;
import com.dravitro.ilank.raanana.R;

public class LeadersAdapter extends RecyclerView.Adapter<LeadersAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private Winner[] winners;
    private LeadersAdapterInteface delegate;

    /**
     * NO_POSITION means no row is selected. onBindViewHolder compares it with each position to set
     * the selected state.
     */
    private int selectedPos=RecyclerView.NO_POSITION;



    /**
     * The inflater is taken from delegate.getContext(), so delegate must be non-null here, even
     * though the click handlers later test it for null.
     */
    public LeadersAdapter(Winner[] winners, LeadersAdapterInteface delegate){
        this.inflater = LayoutInflater.from(delegate.getContext());
        this.winners=winners;
        this.delegate = delegate;
    }

    /**
     * An inner, non-static class, so its listeners can read delegate and selectedPos and call the
     * adapter's notifyItemChanged. Every view, for headers and winners alike, is looked up once
     * per inflated row and is only shown or hidden at bind time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView resultTextView,positionTextView,nameTextView,efreshTextView,headerTitle,clubTextView;
        ImageView starImg;
        RelativeLayout winnerLay;

        public ViewHolder(View view) {
            super(view);

            this.headerTitle = view.findViewById(R.id.headerTitle);
            this.resultTextView = view.findViewById(R.id.resultTextView);
            this.nameTextView = view.findViewById(R.id.nameTextView);
            this.efreshTextView = view.findViewById(R.id.efreshTextView);
            this.positionTextView = view.findViewById(R.id.positionTextView);
            this.starImg = view.findViewById(R.id.starImg);
            this.winnerLay = view.findViewById(R.id.winnerLay);
            this.clubTextView = view.findViewById(R.id.clubTextView);

            starImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delegate!=null) delegate.imgClicked(getAdapterPosition());
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The old row is notified first so it rebinds unselected, then selectedPos
                    // moves and the new row is notified so it rebinds selected. For example,
                    // tapping row 4 while row 1 is selected rebinds rows 1 and 4. Selection uses
                    // the layout position, while the delegate receives the adapter position.
                    notifyItemChanged(selectedPos);
                    selectedPos = getLayoutPosition();
                    notifyItemChanged(selectedPos);
                    if (delegate!=null) delegate.cellClicked(getAdapterPosition());
                }
            });
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View item =  inflater.inflate(R.layout.leaders_item, parent, false);
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // Set on every bind because holders are recycled; otherwise a reused view could keep the
        // selected state of a row it showed before.
        holder.itemView.setSelected(selectedPos == position);

        Winner winner = winners[position];
        // Header rows reuse the same layout: the title is shown and the winner block is hidden,
        // and every other type gets the reverse.
        if (winner.type == Winner.WinnerType.header){
            holder.headerTitle.setText(winner.headerTitle);
            holder.headerTitle.setVisibility(View.VISIBLE);
            holder.winnerLay.setVisibility(View.GONE);
        }else{
            holder.headerTitle.setVisibility(View.GONE);
            holder.winnerLay.setVisibility(View.VISIBLE);
            holder.nameTextView.setText(winner.getFullNAme());

            // Only rollWinners and sectionWinners set a label. Any other type keeps the empty
            // label and color 0, which is fully transparent. Place 1 is green and any other place
            // is red; for example, winnerRow 3 gives the overall-place label followed by 3, in
            // red.
            String positionText="";
            int color = 0;
            if (winner.type == Winner.WinnerType.rollWinners) {
                positionText = "מיקום כללי: " + winner.winnerRow;
                color = winner.winnerRow != 1 ? Color.RED : Color.GREEN;
            }else if (winner.type == Winner.WinnerType.sectionWinners) {
                positionText = "מיקום קטגוריה: " + winner.SectionPlace;
                color = winner.SectionPlace != 1 ? Color.RED : Color.GREEN;
            }

            // The chosen color goes on the efresh text, not on the position text.
            holder.efreshTextView.setTextColor(color);

            holder.efreshTextView.setText(winner.efresh);
            holder.positionTextView.setText(positionText);
            holder.resultTextView.setText(winner.getLeaderScore());
            String text = "מועדון: "+winner.getTextForClubLabel();
            holder.clubTextView.setText(text);

            // Chosen from isFavorite on every bind, so a recycled row never keeps the star of a
            // row it showed earlier.
            int starPath = winner.isFavorite ? R.mipmap.star1 : R.mipmap.star0;
            holder.starImg.setImageResource(starPath);
        }
    }

    @Override
    public int getItemCount() {
        return winners.length;
    }

}
