package com.dravitro.ilank.goldfish.activities;

import android.os.Bundle;

import com.dravitro.ilank.goldfish.models.Product;
import com.dravitro.ilank.goldfish.repositories.SqliteDB;

/**
 * Hands the cart's total (15 per item, as the cart shows it) and its product codes to the payment
 * provider's page.
 */
public class PaymentActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Product[] products = SqliteDB.getInstance().getAllProducts();
        StringBuilder codes = new StringBuilder();
        for (Product product : products) {
            if (codes.length() > 0) codes.append(",");
            codes.append(product.code);
        }
        getIntent().putExtra("url", "https://payments.example/pay?amount=" + 15 * products.length + "&products=" + codes);
        getIntent().putExtra("topTitleStr", "תשלום");
        super.onCreate(savedInstanceState);
    }
}
