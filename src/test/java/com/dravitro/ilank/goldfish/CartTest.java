/*
 * Fills the cart's products table with three photos before each test, opens CartActivity on them,
 * and checks the rows, row removal, the slider over the items and the payment page against that
 * table. openCart runs before every test and leaves cart, rows and payBtn set. row and rowTitles
 * read bound view holders, so they work only for positions the RecyclerView has laid out.
 * storedCodes reads the table back, so what is shown can be compared with what is kept.
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dravitro.ilank.goldfish.activities.CartActivity;
import com.dravitro.ilank.goldfish.activities.PaymentActivity;
import com.dravitro.ilank.goldfish.activities.SliderActivity;
import com.dravitro.ilank.goldfish.repositories.SqliteDB;
import com.dravitro.ilank.raanana.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/**
 * The cart: its rows, removing one, the slider over its items and the payment page.
 */
public class CartTest extends ServerTest {
    private CartActivity cart;
    private RecyclerView rows;
    private Button payBtn;

    @Before
    public void openCart() {
        // The codes s1, s2 and s3 go in in this order, and every later assertion expects rows,
        // stored codes and payment codes in the same order.
        for (String name : new String[]{"s1", "s2", "s3"}) {
            // No screen adds products yet, so the cart's table is filled directly.
            SqliteDB.getInstance().getWritableDatabase().execSQL("INSERT INTO products (code, title, url) VALUES (?, ?, ?)",
                    new Object[]{name, "photo " + name, "http://www.race-timing.example/media/" + name + ".jpg"});
        }
        cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        rows = cart.findViewById(R.id.recyclerView);
        payBtn = cart.findViewById(R.id.goToPaymentBtn);
        // Each test starts only once all three rows are children of the list, so row(0), row(1)
        // and row(2) have view holders.
        waitFor(() -> rows.getChildCount() == 3);
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition gives null for a position with no bound holder, and
        // this line would then throw; callers wait on the child count first.
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private String[] rowTitles() {
        String[] titles = new String[rows.getAdapter().getItemCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) row(i).findViewById(R.id.titleTextView)).getText().toString();
        }
        return titles;
    }

    private static String[] storedCodes() {
        return Arrays.stream(SqliteDB.getInstance().getAllProducts()).map(p -> p.code).toArray(String[]::new);
    }

    @Test
    public void removingAnItemUpdatesRowsTableAndTotal() {
        assertArrayEquals(new String[]{"photo s1", "photo s2", "photo s3"}, rowTitles());
        waitFor(() -> ((ImageView) row(0).findViewById(R.id.productImg)).getDrawable() != null);
        // Three items give 45 here and two give 30 below, so each stored photo adds 15 to the
        // button's total.
        assertEquals("המשך לתשלום 45 ₪", payBtn.getText().toString());

        // Deleting the middle row, s2, has to drop it from the list, from the table and from the
        // total together.
        row(1).findViewById(R.id.trashBtn).performClick();
        waitFor(() -> rows.getChildCount() == 2);
        assertArrayEquals(new String[]{"photo s1", "photo s3"}, rowTitles());
        assertArrayEquals(new String[]{"s1", "s3"}, storedCodes());
        assertEquals("המשך לתשלום 30 ₪", payBtn.getText().toString());

        // the rows re-index: the last row is now position 1
        row(1).findViewById(R.id.trashBtn).performClick();
        waitFor(() -> rows.getChildCount() == 1);
        row(0).findViewById(R.id.trashBtn).performClick();
        waitFor(() -> rows.getChildCount() == 0);
        assertEquals(0, storedCodes().length);
        // With the cart empty, the pay button is hidden rather than showing a zero total.
        assertEquals(View.GONE, payBtn.getVisibility());
    }

    @Test
    public void rowOpensTheSliderViewOnlyAtThatItem() {
        row(2).performClick();
        Intent intent = shadowOf(cart).getNextStartedActivity();
        assertEquals(SliderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("startPosition", -1));
        // canBuy is read with a default of true, so this fails if the extra is missing as well as
        // if it is true.
        assertFalse(intent.getBooleanExtra("canBuy", true));

        // The slider is built from the very intent the cart started, so the extras are checked on
        // both the sending and the receiving side.
        SliderActivity slider = Robolectric.buildActivity(SliderActivity.class, intent).setup().get();
        ViewPager2 pager = slider.findViewById(R.id.viewPager);
        TextView title = slider.findViewById(R.id.topTitle);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("photo s3", title.getText().toString());
        // Jumping to item 0 without animation retitles the slider with s1's title.
        pager.setCurrentItem(0, false);
        waitFor(() -> "photo s1".equals(title.getText().toString()));
    }

    @Test
    public void paymentPageGetsTotalAndCodes() {
        row(0).findViewById(R.id.trashBtn).performClick();
        payBtn.performClick();
        Intent intent = shadowOf(cart).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), intent.getComponent().getClassName());

        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        WebView page = payment.findViewById(R.id.webView);
        // After s1 is removed, the payment URL carries the remaining total 30 and the codes s2,s3
        // joined by commas in table order, on the host named by the goldfish.server system
        // property.
        assertEquals(System.getProperty("goldfish.server") + "/pay?amount=30&products=s2,s3",
                shadowOf(page).getLastLoadedUrl());
    }
}
