/*
 * Drives the Filter tab of a started main screen through its group list, calorie bar and Filter
 * button. open() or the failed-load test stores the main screen, the tab's view and its group list
 * in fields, and every helper reads them from there. Rows are found by adapter position, so each
 * tap below depends on how many rows earlier expands and show-more taps have added. Picks and a
 * dragged calorie range become arguments of a result fragment whose list pages like the other
 * recipe lists. Tests that alter the served data restore it in a finally block, so the next test
 * sees the usual data.
 */
package com.ellerel.bake.cakes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ellerel.bake.cakes.activity.MainActivity;
import com.ellerel.bake.cakes.activity.SplashActivity;
import com.ellerel.bake.cakes.category.FilterFragment;
import com.ellerel.bake.cakes.category.FilterResultFragment;
import com.ellerel.bake.cakes.util.AppConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 8: the Filter tab's groups, calorie range and the filtered recipe list it opens. */
public class FilterTest extends AppTestBase {
    /**
     * Set by open() or by the failed-load test before any helper runs; tap, checkIcon and drag all
     * read groups or filter through these fields.
     */
    private MainActivity main;
    private View filter;
    private RecyclerView groups;

    @Test
    public void groupsLoadAndExpandShowMoreAndPickToggle() {
        open();
        // Five groups of five rows each: a title, three options and a show-more row, so 5 × 5 =
        // 25, and group i's title sits at 5 × i with its show-more row at 5 × i + 4.
        assertEquals(25, count(groups));
        String[] titles = {"Cakes(10)", "Cookies(7)", "Breads(7)", "Pies(5)", "Muffins(5)"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(row(groups, 5 * i), R.id.tvTitle));
            assertEquals("Show more", text(row(groups, 5 * i + 4), R.id.tvShowMore));
        }
        assertEquals("Nuts", text(row(groups, 3), R.id.tvName));
        assertEquals(R.drawable.ic_tru, icon(row(groups, 0), R.id.ivExpand, R.drawable.ic_tru, R.drawable.ic_cong));

        // Collapsing Cakes drops its three option rows (25 - 3 = 22), so row 1 becomes Cakes'
        // hidden show-more row and Cookies' title moves up to row 2.
        tap(0, R.id.ivExpand);
        assertEquals(22, count(groups));
        assertEquals(R.drawable.ic_cong, icon(row(groups, 0), R.id.ivExpand, R.drawable.ic_tru, R.drawable.ic_cong));
        assertFalse(shown(find(row(groups, 1), R.id.tvShowMore)));
        assertEquals("Cookies(7)", text(row(groups, 2), R.id.tvTitle));
        tap(0, R.id.ivExpand);
        assertEquals(25, count(groups));
        assertEquals(R.drawable.ic_tru, icon(row(groups, 0), R.id.ivExpand, R.drawable.ic_tru, R.drawable.ic_cong));

        // Cakes holds 10 options and showed 3, so show more adds 7 rows (25 + 7 = 32); Cakes now
        // spans a title, 10 options and a show-less row at 11.
        tap(4, R.id.tvShowMore);
        assertEquals(32, count(groups));
        assertEquals("Berries", text(row(groups, 10), R.id.tvName));
        assertEquals("Show less", text(row(groups, 11), R.id.tvShowMore));
        tap(11, R.id.tvShowMore);
        assertEquals(25, count(groups));
        assertEquals("Show more", text(row(groups, 4), R.id.tvShowMore));

        // Chocolate is picked in Cakes only; Cookies has its own Chocolate option.
        tap(1, R.id.ivCheck);
        assertEquals(R.drawable.ic_checked, checkIcon(1));
        assertEquals("Chocolate", text(row(groups, 6), R.id.tvName));
        assertEquals(R.drawable.ic_uncheck, checkIcon(6));
        tap(1, R.id.ivCheck);
        assertEquals(R.drawable.ic_uncheck, checkIcon(1));

        // The calorie section collapses and opens from its own button, independent of the group
        // list.
        View calo = find(filter, R.id.rlCalo);
        find(filter, R.id.imvCollapseCalo).performClick();
        assertFalse(shown(calo));
        find(filter, R.id.imvCollapseCalo).performClick();
        assertTrue(shown(calo));
    }

    @Test
    public void groupOfTwoOptionsShowsBothAndNoMore() throws Exception {
        try {
            // The served data is altered so that a sixth group appears and one recipe moves into
            // it; the finally block restarts the server with DATA whatever the outcome.
            serveChanged("{\"id\": \"5\", \"name\": \"Muffins\"}", "{\"id\": \"5\", \"name\": \"Muffins\"}, {\"id\": \"6\", \"name\": \"Tarts\"}",
                    "\"name\": \"Lemon Drizzle Cake\", \"category\": \"1\"", "\"name\": \"Lemon Drizzle Cake\", \"category\": \"6\"");
            open();
            int rows = count(groups);
            // The new group comes last, so its title, its two options and its final row fill the
            // last four rows: title at rows - 4, options at rows - 3 and rows - 2.
            assertEquals("Tarts(2)", text(row(groups, rows - 4), R.id.tvTitle));
            assertEquals("Citrus", text(row(groups, rows - 3), R.id.tvName));
            assertEquals("Quick", text(row(groups, rows - 2), R.id.tvName));
        } finally {
            restartServer(DATA);
        }
    }

    @Test
    public void pickedTagsAndCalorieRangeOpenPagedResults() throws Exception {
        open();
        // Ticks Nuts while Cakes still shows only its first three options.
        tap(3, R.id.ivCheck);      // Cakes: Nuts (t3)
        tap(4, R.id.tvShowMore);
        // Once Cakes is expanded, Celebration is the seventh option and sits at row 7.
        tap(7, R.id.ivCheck);      // Cakes: Celebration (t7)
        tap(21, R.id.tvShowMore);  // Breads, below the 12 Cakes rows and 5 Cookies rows
        // Breads' title is at 17, its first three options at 18 to 20 and its show-more at 21, so
        // expanding it places its seventh option, Savoury, at 18 + 6 = 24.
        assertEquals("Savoury", text(row(groups, 24), R.id.tvName));
        tap(24, R.id.ivCheck);     // Breads: Savoury (t12)
        // The upper thumb moves first from tick 20 to tick 12, then the lower one from 0 to 4; at
        // 50 kcal a tick that gives 4 × 50 = 200 and 12 × 50 = 600.
        drag(20, 12);
        drag(0, 4);
        assertEquals("200", text(filter, R.id.tvCaloMin));
        assertEquals("600", text(filter, R.id.tvCaloMax));

        find(filter, R.id.tvFilter).performClick();
        waitFor(() -> results() != null && count(resultList()) > 0);
        Bundle args = results().requireArguments();
        // The picked tag ids reach the result fragment as one string in the order they were
        // ticked, along with the two calorie bounds.
        assertEquals("[t3, t7, t12]", args.getString(AppConstants.filterIdKey));
        assertEquals("200", args.getString(AppConstants.minCaloKey));
        assertEquals("600", args.getString(AppConstants.maxCaloKey));
        RecyclerView list = resultList();
        // 21 recipes match: the first page holds 20, the last one comes on reaching the bottom.
        assertEquals(20, count(list));
        assertEquals("Classic Vanilla Sponge Cake", text(row(list, 0), R.id.tvName));
        nextPageFails(list, find(results().requireView(), R.id.layoutLoading));
        // Only 21 recipes match, so reaching the bottom of the first 20 brings a second page
        // holding just one row.
        reachBottom(list);
        waitFor(() -> count(list) == 21);
        assertEquals("Chocolate Cupcakes", text(row(list, 19), R.id.tvName));
        assertEquals("Vanilla Cupcakes", text(row(list, 20), R.id.tvName));
        row(list, 20).performClick();
        // Tapping the 21st result starts the detail screen with that recipe's id as its extra.
        Intent opened = shadowOf(results().requireActivity()).getNextStartedActivity();
        assertEquals("45", opened.getStringExtra(AppConstants.detailIdKey));
    }

    @Test
    public void nothingPickedShowsSelectFilterDialogAndStays() {
        open();
        // Ticking and unticking the same option leaves nothing picked, which is the case the
        // Filter button must refuse.
        tap(1, R.id.ivCheck);
        tap(1, R.id.ivCheck);
        find(filter, R.id.tvFilter).performClick();
        // Lets the click's work run before the latest dialog is read.
        waitFor(() -> true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.message_select_filter),
                text(dialog.getWindow().getDecorView(), android.R.id.message));
        // A refused filter pushes no result fragment, so the lookup still finds none.
        assertNull(results());
    }

    @Test
    public void failedGroupLoadShowsErrorAndRetryLoadsGroups() throws Exception {
        // The server goes down after the splash has its config, so the tab's /categories fails.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A non-null ads model shows the splash has fetched its config; only then is the server
        // stopped, so that just the tab's own group request fails.
        waitFor(() -> app().getAdsModel() != null);
        idleFor(1500);
        stopServer();
        // The main screen is built from the intent the splash started, so it gets the same extras
        // a real launch would.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        filter = fragment(FilterFragment.class).requireView();
        groups = find(filter, R.id.mRecyclerView);
        // On failure the error block is shown with the category-error message, and the loading
        // view is left hidden.
        waitFor(() -> shown(find(filter, R.id.rlError)));
        assertEquals(main.getString(R.string.message_get_category_error), text(filter, R.id.tvError));
        assertFalse(shown(find(filter, R.id.loadingDialog)));

        restartServer(DATA);
        // Retry refetches the groups from the restarted server, and the full 25 rows replace the
        // error.
        find(filter, R.id.btnRetry).performClick();
        waitFor(() -> count(groups) == 25);
        assertFalse(shown(find(filter, R.id.rlError)));
        assertFalse(shown(find(filter, R.id.loadingDialog)));
    }

    /**
     * Starts the app, finds the Filter tab and blocks until its group list has rows, so tests can
     * index rows at once.
     */
    private void open() {
        main = startApp(new Intent());
        filter = fragment(FilterFragment.class).requireView();
        groups = find(filter, R.id.mRecyclerView);
        waitFor(() -> count(groups) > 0);
    }

    /**
     * Returns the first fragment of the given type or null; results() depends on that null before
     * the Filter button has pushed anything.
     */
    private Fragment fragment(Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    private Fragment results() {
        return fragment(FilterResultFragment.class);
    }

    private RecyclerView resultList() {
        return find(results().requireView(), R.id.mRecyclerView);
    }

    /** Taps a view in the group list's row at position and lets the list redraw. */
    private void tap(int position, int id) {
        find(row(groups, position), id).performClick();
        waitFor(() -> true);
    }

    /**
     * The check icon of the group row at position, read the same way as the expand icon.
     */
    private int checkIcon(int position) {
        return icon(row(groups, position), R.id.ivCheck, R.drawable.ic_uncheck, R.drawable.ic_checked);
    }

    /**
     * Which of two icons the image view shows once its image has loaded: the one whose opaque
     * pixel count is closest (the loaded bitmap's pixels are not laid out as the resource's).
     */
    private int icon(View row, int id, int first, int second) {
        // The image loads asynchronously, so the drawable is waited for before its pixels are
        // counted; a tie in distance goes to first.
        ImageView view = find(row, id);
        waitFor(() -> view.getDrawable() != null);
        int shown = opaque(view.getDrawable());
        return Math.abs(shown - opaque(main.getDrawable(first)))
                <= Math.abs(shown - opaque(main.getDrawable(second))) ? first : second;
    }

    private static int opaque(Drawable drawable) {
        // The cast expects every compared drawable to be a BitmapDrawable, and any other type
        // throws ClassCastException; a pixel counts as opaque when its alpha byte, the top eight
        // bits of the ARGB int, is non-zero.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                count += bitmap.getPixel(x, y) >>> 24 == 0 ? 0 : 1;
            }
        }
        return count;
    }

    /** Drags a calorie thumb from one tick of the bar (0..20, 50 kcal apart) to another. */
    private void drag(int fromTick, int toTick) {
        View bar = find(filter, R.id.rangeBarCalo);
        // The bar keeps a 16 dp inset at each end, and the rest of its width is split into 20
        // equal steps; at density 1 and a width of 672 px, inset is 16 and step is (672 - 32) / 20
        // = 32.
        float inset = 16 * bar.getResources().getDisplayMetrics().density;
        float step = (bar.getWidth() - 2 * inset) / 20;
        long down = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Down lands on fromTick, one move stops halfway and up lands on toTick; with the numbers
        // above, tick 12 is at 16 + 12 × 32 = 400 px.
        float[] xs = {inset + fromTick * step, inset + (fromTick + toTick) * step / 2, inset + toTick * step};
        for (int i = 0; i < 3; i++) {
            // All three events share one down time and are 10 ms apart, so the bar reads them as a
            // single gesture at the bar's vertical middle.
            MotionEvent event = MotionEvent.obtain(down, down + 10 * i, actions[i], xs[i], bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
