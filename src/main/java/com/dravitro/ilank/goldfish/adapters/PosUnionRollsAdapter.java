package com.dravitro.ilank.goldfish.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.goldfish.models.LineInComproll;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.raanana.R;

/**
 * RecyclerView adapter for the heats that make up a union roll: each row is one heat's name and
 * its number of participants. Rows are display only.
 */
public class PosUnionRollsAdapter extends RecyclerView.Adapter<PosUnionRollsAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private LineInComproll[] lineInComproll;

    public PosUnionRollsAdapter(LineInComproll[] lineInComproll, Context context) {
        this.inflater = LayoutInflater.from(context);
        this.lineInComproll = lineInComproll;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView rollNameTextView, participantsTextView;

        public ViewHolder(View view) {
            super(view);

            this.rollNameTextView = view.findViewById(R.id.rollNameTextView);
            this.participantsTextView = view.findViewById(R.id.participantsTextView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View item = inflater.inflate(R.layout.pos_union_roll_item, parent, false);
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        LineInComproll roll = lineInComproll[position];
        holder.rollNameTextView.setText(roll.rollName);
        // The label follows the app language on every bind, like the screen's titles.
        String label = SharedPreferencesManager.isHebrew() ? "משתתפים: " : "participants: ";
        holder.participantsTextView.setText(label + roll.participants);
    }

    @Override
    public int getItemCount() {
        // A union roll without heats (null) shows an empty list.
        return lineInComproll == null ? 0 : lineInComproll.length;
    }
}
