/*
 * Robolectric tests that launch the app and check its first screens through their views. The first
 * starts MainActivity, waits until the RecyclerView inside the vpCategory pager has rows, prints
 * each row's tvName and expects the first to read Pumpkin Spice Pie. The second stores one Detail
 * before launch, so the favourites count already reads 1 when MainActivity is created. It then
 * clicks the shopping-list tab and expects page 3, with the primary colour moved from tvTop to
 * tvShoppingList. The third stops the server and expects SplashActivity still to start
 * MainActivity after a spell of idle time.
 */
package com.ellerel.bake.cakes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ellerel.bake.cakes.activity.MainActivity;
import com.ellerel.bake.cakes.activity.SplashActivity;
import com.ellerel.bake.cakes.model.Detail;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1, and the README's start command: the splash, the main screen and the home list. */
public class StartTest extends AppTestBase {

    @Test
    public void splashLoadsConfigAndOpensMainWithHomeList() {
        MainActivity main = startApp(new Intent());
        assertTrue(app().isAdsEnabled());
        RecyclerView home = find(main.findViewById(R.id.vpCategory), R.id.mRecyclerView);
        // The rows are read only once count(home) > 0 holds, because right after startup the list
        // could still be empty.
        waitFor(() -> count(home) > 0);
        StringBuilder shown = new StringBuilder("Home list:");
        for (int i = 0; i < count(home); i++) {
            shown.append("\n  ").append(((TextView) find(row(home, i), R.id.tvName)).getText());
        }
        // The printed list only goes to the test log; the assertion below checks row 0 alone.
        System.out.println(shown);
        assertEquals("Pumpkin Spice Pie", ((TextView) find(row(home, 0), R.id.tvName)).getText().toString());
    }

    @Test
    public void bottomBarFollowsPageAndCountsFavourites() {
        Detail saved = new Detail();
        saved.setId("3");
        saved.setName("Lemon Drizzle Cake");
        app().getDatabaseHelper().insertDetail(saved);
        MainActivity main = startApp(new Intent());
        TextView favCount = main.findViewById(R.id.tvFavCount);
        assertEquals("1", favCount.getText().toString());

        // Colours are read from resources, so the checks hold whatever values colorPrimary and
        // text_color have; the selected tab's label carries colorPrimary and the others carry
        // text_color.
        int primary = main.getColor(R.color.colorPrimary);
        int plain = main.getColor(R.color.text_color);
        assertEquals(primary, ((TextView) main.findViewById(R.id.tvTop)).getCurrentTextColor());
        main.findViewById(R.id.layoutShoppingList).performClick();
        waitFor(() -> true);
        assertEquals(3, ((ViewPager) main.findViewById(R.id.vpCategory)).getCurrentItem());
        assertEquals(primary, ((TextView) main.findViewById(R.id.tvShoppingList)).getCurrentTextColor());
        assertEquals(plain, ((TextView) main.findViewById(R.id.tvTop)).getCurrentTextColor());
    }

    @Test
    public void serverDownStillOpensMainAfterTimeout() {
        stopServer();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash gets 6500 ms, then 1500 ms more, 8000 ms of idle time in all, to move on
        // without the stopped server.
        idleFor(6500);
        waitFor(() -> true);
        idleFor(1500);
        // If nothing was started this is null, and the next line fails the test with a
        // NullPointerException.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
