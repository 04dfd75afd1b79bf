package com.dravitro.ilank.goldfish.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.goldfish.interfaces.CartAdapterInterface;
import com.dravitro.ilank.goldfish.models.Product;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.raanana.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

/**
 * RecyclerView adapter for the cart: each row shows a product's image and title, with a trash
 * button that removes it.
 */
public class CartAdapter extends RecyclerView.Adapter<CartAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private Product[] products;
    private CartAdapterInterface delegate;

    /**
     * delegate must be non-null here because its context supplies the inflater.
     */
    public CartAdapter(Product[] products, CartAdapterInterface delegate) {
        this.inflater = LayoutInflater.from(delegate.getContext());
        this.products = products;
        this.delegate = delegate;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView productImg;
        TextView titleTextView;
        ImageButton trashBtn;

        public ViewHolder(View view) {
            super(view);

            this.productImg = view.findViewById(R.id.productImg);
            this.titleTextView = view.findViewById(R.id.titleTextView);
            this.trashBtn = view.findViewById(R.id.trashBtn);

            trashBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) while the list is
                    // changing, so it is not sent then.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) delegate.trashClicked(position);
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) delegate.cellClicked(position);
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View item = inflater.inflate(R.layout.cart_item, parent, false);
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        Product product = products[position];
        holder.titleTextView.setText(product.title);
        // The URL goes through ApiManager.route so the goldfish.server setting applies to images too.
        UrlImageViewHelper.setUrlDrawable(holder.productImg, ApiManager.route(product.url));
    }

    @Override
    public int getItemCount() {
        return products.length;
    }
}
