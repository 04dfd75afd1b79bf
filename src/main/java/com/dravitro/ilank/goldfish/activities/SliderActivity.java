/*
 * Shows images in a ViewPager2, one page per item, and keeps the top title in step with the
 * current page. onCreate turns the "sliderableItems" extra into a SimpleSliderableItem array,
 * which SliderAdapter reads by position, and then jumps to the start page. Each page shows the
 * item's bitmap when it has one and otherwise loads the image from its url.
 */
package com.dravitro.ilank.goldfish.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dravitro.ilank.goldfish.models.SimpleSliderableItem;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.raanana.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

/**
 * Swipeable images with their titles, one page per item, opened at startPosition. View-only:
 * "canBuy" is read but nothing can be bought here.
 */
public class SliderActivity extends BaseActivity {
    ViewPager2 viewPager;
    SimpleSliderableItem[] items;
    boolean canBuy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider);

        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        viewPager = findViewById(R.id.viewPager);

        // Callers pass Product[] or SimpleSliderableItem[] as one Serializable, so the elements
        // are cast one by one.
        Object[] objects = (Object[]) getIntent().getSerializableExtra("sliderableItems");
        // A missing extra gives an empty pager instead of a null array.
        if (objects == null) {
            objects = new Object[0];
        }
        items = new SimpleSliderableItem[objects.length];
        for (int i = 0; i < objects.length; i++) {
            // Each element must be a SimpleSliderableItem or a subclass of it; any other type
            // throws ClassCastException.
            items[i] = (SimpleSliderableItem) objects[i];
        }
        int startPosition = getIntent().getIntExtra("startPosition", 0);
        canBuy = getIntent().getBooleanExtra("canBuy", false);

        viewPager.setAdapter(new SliderAdapter());
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Runs on every page change, swipes included, so the title follows the page shown.
                topTitle.setText(items[position].title);
            }
        });

        if (items.length > 0) {
            // A start outside the range, such as 5 with 3 items, falls back to the first page.
            if (startPosition < 0 || startPosition >= items.length) {
                startPosition = 0;
            }
            // false jumps without the scroll animation; the title is also set here, so it is shown
            // even when the start page is already the current one.
            viewPager.setCurrentItem(startPosition, false);
            topTitle.setText(items[startPosition].title);
        }
    }

    class SliderAdapter extends RecyclerView.Adapter<SliderAdapter.PageHolder> {

        @NonNull
        @Override
        public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.slider_item, parent, false);
            return new PageHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PageHolder holder, int position) {
            SimpleSliderableItem item = items[position];
            // A bitmap at hand is shown as is; otherwise the image is loaded from its url.
            if (item.bitmap != null) {
                holder.img.setImageBitmap(item.bitmap);
            } else {
                // Clears the recycled page's old image so it is not shown while the new one loads.
                holder.img.setImageDrawable(null);
                UrlImageViewHelper.setUrlDrawable(holder.img, ApiManager.route(item.url));
            }
            holder.title.setText(item.title);
        }

        @Override
        public int getItemCount() {
            return items.length;
        }

        class PageHolder extends RecyclerView.ViewHolder {
            ImageView img;
            TextView title;

            PageHolder(View view) {
                super(view);
                img = view.findViewById(R.id.sliderImageView);
                title = view.findViewById(R.id.sliderTitleTextView);
            }
        }
    }
}
