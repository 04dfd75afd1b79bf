/*
 * Shows the products saved in the local SQLite cart. Tapping an item opens it in a slider, the
 * trash button removes it, and a button leads to payment. products is read from the database once,
 * in onCreate. Removing an item updates both the array and the database. onResume rebuilds the
 * list and the payment button from the array.
 */
package com.dravitro.ilank.raanana.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.raanana.R;
import com.dravitro.ilank.goldfish.adapters.CartAdapter;
import com.dravitro.ilank.goldfish.interfaces.CartAdapterInterface;
import com.dravitro.ilank.goldfish.models.Product;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.goldfish.repositories.SqliteDB;
import com.dravitro.ilank.goldfish.activities.PaymentActivity;
import com.dravitro.ilank.goldfish.activities.SliderActivity;

public class CartActivity extends BaseActivity implements CartAdapterInterface {

    RecyclerView recyclerView;
    Button goToPaymentBtn, addImageBtn;
    private Product[] products;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        recyclerView = findViewById(R.id.recyclerView);
        goToPaymentBtn = findViewById(R.id.goToPaymentBtn);
        addImageBtn = findViewById(R.id.addImageBtn);

        String title = SharedPreferencesManager.isHebrew() ? "עגלת קניות" : "Shopping Cart";
        topTitle.setText(title);

        goToPaymentBtn.setOnClickListener(v -> startActivity(new Intent(this, PaymentActivity.class)));

        // The add button just returns to the previous screen.
        addImageBtn.setOnClickListener(v -> onBackPressed());

        // Read once here. Products added by other screens while this one stays open show only
        // after the screen is recreated.
        products = SqliteDB.getInstance().getAllProducts();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    @Override
    public void onResume() {
        super.onResume();

        setAdapter();
        setGoToPaymentUI();

    }

    private void setGoToPaymentUI() {
        // Each item counts as 15, so 3 products give a button label of 45 ₪. The button is hidden
        // when the cart is empty.
        int sum = products.length * 15;
        goToPaymentBtn.setText("המשך לתשלום " + sum + " ₪");
        int visibility = (products.length > 0) ? View.VISIBLE : View.GONE;
        goToPaymentBtn.setVisibility(visibility);
    }

    private void setAdapter() {
        if (products == null)
            return;

        CartAdapter cartAdapter = new CartAdapter(products, this);
        recyclerView.setAdapter(cartAdapter);
    }

    @Override
    public void cellClicked(int position) {
        Intent intent = new Intent(this, SliderActivity.class);
        // The slider gets the whole cart, starts at the tapped index, and has canBuy set to false.
        intent.putExtra("sliderableItems", products);
        intent.putExtra("startPosition", position);
        intent.putExtra("canBuy", false);
        startActivity(intent);
    }

    @Override
    public void trashClicked(int position) {
        Product prod = products[position];
        // Copies every item except the removed one into an array one shorter. For example, with 4
        // items and position 1, old indexes 0, 2 and 3 become new indexes 0, 1 and 2.
        Product[] newList = new Product[products.length - 1];
        int j = 0;
        for (int i = 0; i < products.length; i++) {
            if (i == position)
                continue;
            newList[j] = products[i];
            j++;
        }
        products = newList;
        // The removed row is deleted from the database by product code, and then the list and the
        // payment total are redrawn.
        SqliteDB.getInstance().deleteProduct(prod.code);
        setAdapter();
        setGoToPaymentUI();

    }

    @Override
    public Context getContext() {
        return this;
    }
}
