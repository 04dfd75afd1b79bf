package com.dravitro.ilank.goldfish.adapters;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.goldfish.enums.FieldKind;
import com.dravitro.ilank.goldfish.interfaces.SignUpFieldInterface;
import com.dravitro.ilank.goldfish.models.SignUpField;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.raanana.R;

/**
 * RecyclerView adapter with one EditText per sign-up field. Each edit is sent to the delegate with
 * the adapter position, which is the field's index in the array.
 */
public class SignUpAdapter extends RecyclerView.Adapter<SignUpAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private SignUpField[] signUpFields;
    private SignUpFieldInterface delegate;

    /**
     * delegate must be non-null here because its context supplies the inflater.
     */
    public SignUpAdapter(SignUpField[] signUpFields, SignUpFieldInterface delegate) {
        this.inflater = LayoutInflater.from(delegate.getContext());
        this.signUpFields = signUpFields;
        this.delegate = delegate;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        EditText fieldValueEditText;
        /**
         * Set while onBindViewHolder fills the text, so that pre-filling is not reported as an edit.
         */
        boolean binding;

        public ViewHolder(View view) {
            super(view);

            this.fieldValueEditText = view.findViewById(R.id.fieldValueEditText);

            // The watcher is added once per holder, here, so a recycled holder never stacks a
            // second one.
            fieldValueEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Only the text after the change is reported.
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Reported once the change is applied, in afterTextChanged.
                }

                @Override
                public void afterTextChanged(Editable s) {
                    int position = getAdapterPosition();
                    if (!binding && position != RecyclerView.NO_POSITION)
                        delegate.valueEdited(position, s.toString());
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View item = inflater.inflate(R.layout.sign_up_item, parent, false);
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        SignUpField field = signUpFields[position];
        holder.fieldValueEditText.setHint(getHint(field));
        holder.binding = true;
        holder.fieldValueEditText.setText(field.fieldValue);
        holder.binding = false;
    }

    /**
     * The field's title in the app language (SignUpField.getTitle() is English only).
     */
    private String getHint(SignUpField field) {
        boolean first = field.fieldKind == FieldKind.first_name;
        if (SharedPreferencesManager.isHebrew())
            return first ? "שם פרטי" : "שם משפחה";
        return first ? "First name" : "Last name";
    }

    @Override
    public int getItemCount() {
        return signUpFields.length;
    }
}
