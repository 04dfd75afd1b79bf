package com.dravitro.ilank.goldfish.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.goldfish.interfaces.HistoryAdapterInterface;
import com.dravitro.ilank.goldfish.models.NarrowParticipant;
import com.dravitro.ilank.raanana.R;

/**
 * RecyclerView adapter for the club's members: full name, number and birth date. A row tap sends
 * its position, which indexes the array the adapter was built from.
 */
public class MySpotahimAdapter extends RecyclerView.Adapter<MySpotahimAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private NarrowParticipant[] narrowParticipants;
    private HistoryAdapterInterface delegate;

    /**
     * delegate must be non-null here because its context supplies the inflater.
     */
    public MySpotahimAdapter(NarrowParticipant[] narrowParticipants, HistoryAdapterInterface delegate) {
        this.inflater = LayoutInflater.from(delegate.getContext());
        this.narrowParticipants = narrowParticipants;
        this.delegate = delegate;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameTextView, numberTextView, birthTextView;

        public ViewHolder(View view) {
            super(view);

            this.nameTextView = view.findViewById(R.id.nameTextView);
            this.numberTextView = view.findViewById(R.id.numberTextView);
            this.birthTextView = view.findViewById(R.id.birthTextView);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) while the list is
                    // changing, so it is not sent then.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) delegate.cellClicked(position);
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View item = inflater.inflate(R.layout.my_sportahim_item, parent, false);
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        NarrowParticipant participant = narrowParticipants[position];
        holder.nameTextView.setText(participant.Pname + " " + participant.Fname);
        holder.numberTextView.setText(String.valueOf(participant.number));
        holder.birthTextView.setText(participant.birth);
    }

    @Override
    public int getItemCount() {
        return narrowParticipants.length;
    }
}
