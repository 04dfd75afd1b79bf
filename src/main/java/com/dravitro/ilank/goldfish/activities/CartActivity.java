/*
 * Shows the products saved in SqliteDB as a shopping cart, with the total on a payment button. The
 * products are read once in onCreate. Each onResume rebuilds the list and the button from that
 * array. Removing an item updates both the array and the database. Tapping an item opens
 * SliderActivity in view-only mode, and the button opens PaymentActivity.
 */
package com.dravitro.ilank.goldfish.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.goldfish.adapters.CartAdapter;
import com.dravitro.ilank.goldfish.interfaces.CartAdapterInterface;
import com.dravitro.ilank.goldfish.models.Product;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.goldfish.repositories.SqliteDB;
import com.dravitro.ilank.raanana.R;

public class CartActivity extends BaseActivity implements CartAdapterInterface {
    RecyclerView recyclerView;
    Button goToPaymentBtn, addImageBtn;
    private Product[] products;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        this.superRelativeLayout = findViewById(R.id.superRelativeLayout);

        recyclerView = findViewById(R.id.recyclerView);
        goToPaymentBtn = findViewById(R.id.goToPaymentBtn);
        addImageBtn = findViewById(R.id.addImageBtn);
        String  text = SharedPreferencesManager.isHebrew() ? "עגלת קניות" : "Shopping Cart";
        topTitle.setText(text);

        goToPaymentBtn.setOnClickListener(view -> {
            Intent intent1 = new Intent(getContext(),PaymentActivity.class);
            startActivity(intent1);
        });

        addImageBtn.setOnClickListener(view -> onBackPressed());


        // Read only here. onResume rebuilds the views from this array without reading the database
        // again.
        products = SqliteDB.getInstance().getAllProducts();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    @Override
    public void onResume() {
        super.onResume();
        setAdapter();
        setGoToPaymentUI();
    }

    private void setGoToPaymentUI() {
        // Each product counts as 15, so 3 products give 45. The button is hidden when the cart is
        // empty.
        int amount  = 15 *(products.length);
        goToPaymentBtn.setText("המשך לתשלום " +amount+" ₪");
        int visibility = products.length > 0 ? View.VISIBLE : View.GONE;
        goToPaymentBtn.setVisibility(visibility);
    }

    private void setAdapter() {
        if (products == null){
            return;
        }
        CartAdapter adapter = new CartAdapter(products,this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void cellClicked(int position) {
        Intent intent = new Intent(this, SliderActivity.class);
        // canBuy false opens the slider without the buy option. startPosition selects the tapped
        // item.
        intent.putExtra("sliderableItems",products);
        intent.putExtra("startPosition",position);
        intent.putExtra("canBuy",false);

        startActivity(intent);
    }

    @Override
    public void trashClicked(int position) {
        Product product = products[position];
        Product[] tmpProducts = new Product[products.length-1];
        int j = 0;
        for (int i=0; i<products.length; i++){
            if (i != position){
                tmpProducts[j] = products[i];
                j++;
            }
        }
        products = tmpProducts;
        SqliteDB.getInstance().deleteProduct(product.code);
        setAdapter();
        setGoToPaymentUI();
    }

    @Override
    public Context getContext() {
        return this;
    }


}
