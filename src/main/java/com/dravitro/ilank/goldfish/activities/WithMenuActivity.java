/*
 * Base activity for screens with a right-side navigation drawer, whose menu and header are rebuilt
 * from the current language and from the compLine entry on each onResume. The toolbar toggle
 * button and the back key both close the drawer first when it is open. Tapping a menu item either
 * opens another screen, a web page built from compLine fields, or toggles the app language and
 * re-renders the menu. Subclasses customise behaviour through the empty hook methods.
 * drawerLayout, navigationView and compLine must be assigned before onResume, since they are
 * dereferenced there without checks.
 */
package com.dravitro.ilank.goldfish.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.dravitro.ilank.goldfish.models.ItemType;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.repositories.CacheManager;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.raanana.R;

public class WithMenuActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener
{
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    ImageButton togBtn;
    LineInMain compLine;

    /**
     * renderMenu retitles exactly this many items starting at index 0, so the navigation menu must
     * hold at least six items.
     */
    private static final int numberOfMenuItems = 6;

    @Override
    public void onResume()
    {
        // Re-rendering here means a language change made on another screen shows up in the menu
        // when this screen comes back into view.
        super.onResume();
        renderMenu();
        renderHeader();
        // The drawer always starts closed on return, even if it was open when the user left for
        // another screen.
        drawerLayout.closeDrawer(Gravity.RIGHT);
    }

    @Override
    public void onBackPressed()
    {
        // The back key first closes an open drawer and only leaves the screen when the drawer is
        // already closed.
        if(drawerLayout.isDrawerOpen(Gravity.RIGHT))
        {
            drawerLayout.closeDrawer(Gravity.RIGHT);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item)
    {
        ItemType it = ItemType.getItemType(item);

        switch(it)
        {
            case eventDetailsItem:
            case findResultsItem:
            case berorimItem:
            case cartItem:
            case privacyPolicyItem:
                goToItemActivity(it);
                break;

            case languageItem:
                // Toggles the stored language before re-rendering, so that renderMenu reads the
                // new value when it picks the layout direction and titles.
                SharedPreferencesManager.toggleLan();

                setLanguageUI();
                renderLanguageUI();
                renderMenu();
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;
            default:
                break;
        }
        // Returning false tells NavigationView not to show the tapped item as selected.
        return false;
    }

    @Override
    protected void setActionBar()
    {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // The custom view must be set before the findViewById lookups below, which search inside
        // it.
        getSupportActionBar().setCustomView(R.layout.with_menu_action_bar);

        topTitle = getActionBarView().findViewById(R.id.topTitle);
        backBtn = getActionBarView().findViewById(R.id.backBtn);

        togBtn = getActionBarView().findViewById(R.id.togBtn);
        togBtn.setOnClickListener(view -> {
            if(drawerLayout.isDrawerOpen(Gravity.RIGHT))
            {
                drawerLayout.closeDrawer(Gravity.RIGHT);
            }
            else
            {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });

        // Runs after backBtn is looked up, so an override can change the button's visibility.
        setBackBtnVisibility();

        // Calls the inherited back handling directly, so unlike the back key it does not stop to
        // close an open drawer.
        backBtn.setOnClickListener(view -> WithMenuActivity.super.onBackPressed());
    }

    public void renderHeader()
    {
        // Index 0 is the first header view the NavigationView holds.
        View header = navigationView.getHeaderView(0);

        ImageView img = header.findViewById(R.id.imageView);
        CacheManager.setImageFromUrl(img, compLine.comp, compLine.v);

        TextView headerTitle = header.findViewById(R.id.headerTitle);
        TextView headerSubTitle = header.findViewById(R.id.headerSubTitle);

        headerTitle.setText(compLine.description);
        headerSubTitle.setText(compLine.date);
    }

    public void renderMenu()
    {
        Menu menu = navigationView.getMenu();

        // Only the value "H" gives right-to-left layout; any other language code falls back to
        // left-to-right.
        if(SharedPreferencesManager.appLanguage.equals("H"))
            navigationView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        else
            navigationView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        for(int i = 0; i< numberOfMenuItems; i++)
        {
            MenuItem item = menu.getItem(i);
            // Each title comes from the ItemType matched to that item, so retitling after a
            // language toggle shows the new language.
            item.setTitle(ItemType.getItemType(item).getDescription());
        }
    }

    private void goToItemActivity(ItemType it)
    {
        switch(it)
        {
            case eventDetailsItem:
                // Passes the competition and union ids plus the language code; clean=1 and
                // hideBtns=1 are fixed query flags.
                String url = "https://www.scores.example/results/statisticDJ/?event1=" + compLine.comp + "&event2=" + compLine.union + "&lan=" +
                        SharedPreferencesManager.appLanguage + "&clean=1&hideBtns=1";
                startIntentToWebActivity(url, it.getDescription());
                break;
            case findResultsItem:
                goToBigSearchActivity();
                break;
            case berorimItem:
                // The description is percent-encoded because it is free text; for example "A B"
                // becomes "A%20B".
                String url2 = "https://www.scores.example/results/berorim/?event=" + compLine.comp + "&lan=" +
                        SharedPreferencesManager.appLanguage + "&eventname=" + Uri.encode(compLine.description);
                startIntentToWebActivity(url2, it.getDescription());
                break;
            case cartItem:
                goToCartActivity();
                break;
            case privacyPolicyItem:
                String url3 = "https://am1.results-site.example/policy_goldfish.html";
                startIntentToWebActivity(url3, it.getDescription());
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing here; subclasses override it to adjust the back button after the action bar is
     * built.
     */
    protected void setBackBtnVisibility()
    {
    }

    /**
     * Does nothing here; it is called after each language toggle, before renderLanguageUI.
     */
    protected void setLanguageUI()
    {
    };

    protected void renderLanguageUI()
    {
    }

    protected void goToBigSearchActivity()
    {
        Intent intent = new Intent(this, BigSearchActivity.class);
        startActivity(intent);
    }

    protected void goToCartActivity()
    {
        Intent intent = new Intent(this, CartActivity.class);
        startActivity(intent);
    }

    /**
     * Hands the page URL and the toolbar title to WebViewActivity under the extras keys "url" and
     * "topTitleStr".
     */
    private void startIntentToWebActivity(String url, String topTitleText)
    {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("topTitleStr",topTitleText);
        startActivity(intent);
    }

}
