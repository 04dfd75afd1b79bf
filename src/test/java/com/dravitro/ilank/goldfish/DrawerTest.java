/*
 * Opens PersonalActivity from fixed participant and event JSON, opens its drawer with the toggle
 * button, and checks the header, the six menu items in Hebrew and in English, the page each item
 * starts and how back behaves. open has to run first in each test, because it sets personal,
 * drawer and nav and leaves the drawer open on the right. settle steps the drawer's slide by hand.
 * assertWebPage checks both the intent an item starts and the URL that WebViewActivity then loads.
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.dravitro.ilank.goldfish.activities.BigSearchActivity;
import com.dravitro.ilank.goldfish.activities.CartActivity;
import com.dravitro.ilank.goldfish.activities.PersonalActivity;
import com.dravitro.ilank.goldfish.activities.WebViewActivity;
import com.dravitro.ilank.raanana.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The participant's page drawer (WithMenuActivity): its items, the language flip and back.
 */
public class DrawerTest extends ServerTest {
    /**
     * Participant 101 of comp 12, passed to the page as MyObjectAsString together with comp "12".
     */
    private static final String PARTICIPANT = "{\"comp\":12,\"number\":101,\"Pname\":\"Avi\",\"Fname\":\"Cohen\","
            + "\"sectionName\":\"M30\",\"SectionPlace\":1,\"Rolls\":3,\"RollPlaceSex\":1,\"score\":\"0:41:12\"}";
    /**
     * Comp 12 with union 13. Its description and date fill the drawer header, and its comp, union
     * and description feed the web page URLs.
     */
    private static final String EVENT = "{\"comp\":12,\"union\":13,\"description\":\"Tel Aviv Night Run\","
            + "\"date\":\"17/12/2026\",\"Type\":\"run\",\"supportUnionRolls\":1,\"v\":1}";
    /**
     * The six item ids in menu order; titles() reads them in this order, so the expected title
     * arrays follow it too.
     */
    private static final int[] ITEMS = {R.id.eventDetailsItem, R.id.findResultsItem, R.id.berorimItem,
            R.id.cartItem, R.id.privacyPolicyItem, R.id.languageItem};

    private PersonalActivity personal;
    private DrawerLayout drawer;
    private NavigationView nav;

    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class)
                .putExtra("MyObjectAsString", PARTICIPANT).putExtra("comp", "12").putExtra("compline", EVENT);
        personal = Robolectric.buildActivity(PersonalActivity.class, intent).setup().get();
        waitFor(() -> true);
        drawer = personal.findViewById(R.id.drawerLayout);
        nav = personal.findViewById(R.id.navigationView);
        // togBtn opens the drawer, and settle runs the slide so that isDrawerOpen sees where it
        // ends.
        personal.findViewById(R.id.togBtn).performClick();
        settle();
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
    }

    /** Runs the drawer's slide to its end (no frames are drawn here to step it). */
    private void settle() {
        for (int i = 0; i < 20; i++) {
            // Twenty 50 ms steps give one second of looper time, and each step is followed by
            // computeScroll to move the drawer's scroller.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }

    private String[] titles() {
        String[] titles = new String[ITEMS.length];
        for (int i = 0; i < ITEMS.length; i++) {
            titles[i] = nav.getMenu().findItem(ITEMS[i]).getTitle().toString();
        }
        return titles;
    }

    @Test
    public void drawerItemsOpenTheirPagesAndBackClosesItFirst() {
        open();
        View header = nav.getHeaderView(0);
        assertEquals("Tel Aviv Night Run", ((TextView) header.findViewById(R.id.headerTitle)).getText().toString());
        assertEquals("17/12/2026", ((TextView) header.findViewById(R.id.headerSubTitle)).getText().toString());
        waitFor(() -> ((ImageView) header.findViewById(R.id.imageView)).getDrawable() != null);
        // In Hebrew the drawer is laid out right to left, and its last item offers English.
        assertEquals(View.LAYOUT_DIRECTION_RTL, nav.getLayoutDirection());
        assertEquals(6, nav.getMenu().size());
        assertArrayEquals(
                new String[]{"פרטי האירוע", "חיפוש", "תקנון", "עגלה", "מדיניות פרטיות", "English"}, titles());

        // back closes the open drawer and stays; a second back leaves
        personal.onBackPressed();
        // The close is also a slide, so it has to be settled before the drawer state is read.
        settle();
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
        assertFalse(personal.isFinishing());

        Menu menu = nav.getMenu();
        menu.performIdentifierAction(R.id.eventDetailsItem, 0);
        // event1 and event2 are the event's comp 12 and union 13, and lan=H goes with the Hebrew
        // titles.
        assertWebPage("https://www.scores.example/results/statisticDJ/?event1=12&event2=13&lan=H&clean=1&hideBtns=1",
                "פרטי האירוע");
        menu.performIdentifierAction(R.id.berorimItem, 0);
        // The event description goes into eventname URL-encoded, with spaces as %20.
        assertWebPage("https://www.scores.example/results/berorim/?event=12&lan=H&eventname=Tel%20Aviv%20Night%20Run", "תקנון");
        menu.performIdentifierAction(R.id.privacyPolicyItem, 0);
        assertWebPage("https://am1.results-site.example/policy_goldfish.html", "מדיניות פרטיות");
        menu.performIdentifierAction(R.id.findResultsItem, 0);
        // The search and cart items start native screens, not WebViewActivity.
        assertEquals(BigSearchActivity.class.getName(), shadowOf(personal).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.cartItem, 0);
        assertEquals(CartActivity.class.getName(), shadowOf(personal).getNextStartedActivity().getComponent().getClassName());

        // The drawer is already closed, so this back finishes the activity.
        personal.onBackPressed();
        assertTrue(personal.isFinishing());
    }

    private void assertWebPage(String url, String title) {
        Intent intent = shadowOf(personal).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
        assertEquals(title, intent.getStringExtra("topTitleStr"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(title, ((TextView) page.findViewById(R.id.topTitle)).getText().toString());
        WebView webView = page.findViewById(R.id.webView);
        assertEquals(System.getProperty("goldfish.server") + url.substring(url.indexOf('/', 8)),
                shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void languageItemFlipsTitlesSavesAndTurnsTheDrawer() {
        open();
        // The language item closes the drawer, switches the titles to English with the last item
        // offering Hebrew, and lays the drawer out left to right.
        nav.getMenu().performIdentifierAction(R.id.languageItem, 0);
        settle();
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
        assertArrayEquals(
                new String[]{"Event details", "Search", "Rules", "Cart", "Privacy policy", "עברית"}, titles());
        assertEquals(View.LAYOUT_DIRECTION_LTR, nav.getLayoutDirection());
        // The choice is saved as "E" under appLanguage in the settings preferences, and the page's
        // own buttons are relabelled as well.
        assertEquals("E", personal.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("appLanguage", null));
        assertEquals("Competitors", ((TextView) personal.findViewById(R.id.competitorsBtn)).getText().toString());
    }
}
