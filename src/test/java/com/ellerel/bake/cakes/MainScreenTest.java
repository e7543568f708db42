/*
 * Runs a started main screen through launch extras, a config-driven promo dialog and its screen
 * stack. The auto-exit tests read the time of the last task scheduled on the main looper without
 * running it. The stack tests tap into a category list, then use back presses, recreation or
 * showFragment calls and check which fragments the child container holds. Dialogs are found as the
 * fragment tagged dialog and are checked to be showing before use.
 */
package com.ellerel.bake.cakes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ellerel.bake.cakes.activity.MainActivity;
import com.ellerel.bake.cakes.category.CategoryFragment;
import com.ellerel.bake.cakes.category.ListFragment;
import com.ellerel.bake.cakes.category.MainFragment;
import com.ellerel.bake.cakes.util.AppConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 2-4: auto-exit on launch extras, the promo message from the config, and back handling. */
public class MainScreenTest extends AppTestBase {
    @Test
    public void autoExitExtrasScheduleClosingAfterMinutes() {
        // The tudong flag turns auto-exit on, and timeTuDong gives the delay in minutes.
        MainActivity main = startApp(new Intent().putExtra("tudong", true).putExtra("timeTuDong", 2));
        assertTrue(app().isAuto());
        // Checked on the queue without running the task, which would call System.exit. The
        // fake clock moves on a little while the main screen finishes starting.
        long left = lastTaskIn();
        // Two minutes is 2 × 60000 = 120000 ms; left must be at most that and above 119000, since
        // the clock has moved a little since scheduling.
        assertTrue("exit in " + left + " ms", left > 2 * 60000 - 1000 && left <= 2 * 60000);
        assertFalse(main.isFinishing());
    }

    @Test
    public void noAutoExitWithoutExtras() {
        startApp(new Intent());
        assertFalse(app().isAuto());
        // Without the extras no task is scheduled as far as a minute ahead.
        assertTrue(lastTaskIn() < 60000);
    }

    @Test
    public void promoMessageOpensStoreListingOnConfirm() throws Exception {
        try {
            // The config's promo message is changed from empty to a real text, and the finally
            // block restores the usual data.
            serveChanged("\"msg\": {\"msg\": \"\"", "\"msg\": {\"msg\": \"Try Sweets!\"");
            MainActivity main = startApp(new Intent());
            DialogFragment promo = dialog(main);
            // The promo can't be dismissed by back or an outside tap; only its buttons close it.
            assertFalse(promo.isCancelable());
            AlertDialog alert = (AlertDialog) promo.requireDialog();
            assertEquals("Try Sweets!", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
            assertEquals("Install", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            assertEquals("Later", alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
            // Install opens the store listing with a view intent and then finishes the main
            // screen.
            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> true);
            Intent store = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.example.sweets", store.getDataString());
            assertTrue(main.isFinishing());
        } finally {
            restartServer(DATA);
        }
    }

    @Test
    public void backPopsPushedListThenAsksBeforeLeaving() {
        MainActivity main = startApp(new Intent());
        // The MainFragment stays in the stack, hidden, while a list is pushed above it.
        MainFragment home = fragment(main, MainFragment.class);
        openFirstCategory(main);
        ListFragment list = fragment(main, ListFragment.class);
        assertTrue(home.isHidden());
        main.onBackPressed();
        waitFor(() -> true);
        // Back removes the pushed list entirely instead of merely hiding it.
        assertFalse(main.getSupportFragmentManager().getFragments().contains(list));
        assertTrue(home.isVisible());
        // The home screen is current again, so a second tap pushes a new list.
        openFirstCategory(main);
        // The second push pops the same way, so no stale list is left stacked above home.
        main.onBackPressed();
        waitFor(() -> true);
        assertTrue(home.isVisible());

        // With only home left, back asks before leaving instead of finishing.
        main.onBackPressed();
        waitFor(() -> true);
        AlertDialog ask = (AlertDialog) dialog(main).requireDialog();
        assertEquals(main.getString(R.string.message_exit_app),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // The negative button closes the question and keeps the screen open on home.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertFalse(main.isFinishing());
        assertTrue(home.isVisible());
        // Asking again and pressing the positive button finishes the screen.
        main.onBackPressed();
        waitFor(() -> true);
        ((AlertDialog) dialog(main).requireDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertTrue(main.isFinishing());
    }

    @Test
    public void recreatedScreenKeepsItsStack() {
        // A controller, not the bare activity, so the screen can be recreated below.
        ActivityController<MainActivity> controller = launchApp(new Intent());
        openFirstCategory(controller.get());
        // Recreation rebuilds the activity and its fragments from saved state; the check is that
        // the stack comes back as home plus the list.
        controller.recreate();
        MainActivity main = controller.get();
        waitFor(() -> true);
        assertEquals(Arrays.asList(MainFragment.class, ListFragment.class), screens(main));
        assertTrue(fragment(main, MainFragment.class).isHidden());
        main.onBackPressed();
        waitFor(() -> true);
        assertEquals(Arrays.asList(MainFragment.class), screens(main));
        assertTrue(fragment(main, MainFragment.class).isVisible());
    }

    @Test
    public void homeAskedForOverStackedScreensRemovesThemAll() {
        // Asked for before the screen starts, as a new home's tab pager can only be built then.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                startApp(new Intent()).getIntent()).create();
        // The activity is only created, so the showFragment calls run before start.
        MainActivity main = controller.get();
        Bundle args = new Bundle();
        // Every key a pushed list or filter result might read gets a value, so both screens can be
        // built from the same args.
        for (String key : new String[] {AppConstants.recipeCategoryIdKey, AppConstants.filterIdKey,
                AppConstants.minCaloKey, AppConstants.maxCaloKey}) {
            args.putString(key, "1");
        }
        // Pushes a category list, then a filter result, then asks for home, which must drop both.
        main.showFragment(1, args, "Cakes");
        main.showFragment(2, args, "Filters");
        main.showFragment(0, null, "Home");
        // Starting the screen now runs the queued transactions, and the stack ends up holding home
        // alone.
        controller.start().resume().visible();
        waitFor(() -> true);
        assertEquals(Arrays.asList(MainFragment.class), screens(main));
    }

    /** The types of the screens the main screen's container holds, in the order they were added. */
    private static List<Class<?>> screens(MainActivity main) {
        List<Class<?>> types = new ArrayList<>();
        // Only fragments placed in the child container count; fragments elsewhere in the activity
        // are left out.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.child_fragment_container) {
                types.add(f.getClass());
            }
        }
        return types;
    }

    /** Taps the first category on the Categories tab and waits for its list to be pushed. */
    private static void openFirstCategory(MainActivity main) {
        main.findViewById(R.id.layoutCategory).performClick();
        RecyclerView categories = find(fragment(main, CategoryFragment.class).requireView(), R.id.mRecyclerView);
        waitFor(() -> count(categories) > 0);
        assertEquals("Cakes", ((TextView) find(row(categories, 0), R.id.tvName)).getText().toString());
        row(categories, 0).performClick();
        waitFor(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ListFragment && f.isVisible()));
    }

    /** Milliseconds from now to the last task scheduled on the main looper. */
    private static long lastTaskIn() {
        // The looper's last scheduled time minus the current uptime gives the delay still to run.
        return shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    private static DialogFragment dialog(MainActivity main) {
        // Every dialog in these screens uses the tag dialog, so one lookup finds whichever is
        // current.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull("no dialog shown", dialog);
        assertTrue(dialog.requireDialog().isShowing());
        return dialog;
    }
}
