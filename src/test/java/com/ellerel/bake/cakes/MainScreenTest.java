package com.ellerel.bake.cakes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ellerel.bake.cakes.activity.MainActivity;
import com.ellerel.bake.cakes.category.CategoryFragment;
import com.ellerel.bake.cakes.category.HomeFragment2;
import com.ellerel.bake.cakes.category.ListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Jobs 2-4: auto-exit on launch extras, the promo message from the config, and back handling. */
public class MainScreenTest extends AppTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void autoExitExtrasScheduleClosingAfterMinutes() {
        MainActivity main = startApp(new Intent().putExtra("tudong", true).putExtra("timeTuDong", 2));
        assertTrue(app().isAuto());
        // Checked on the queue without running the task, which would call System.exit. The
        // fake clock moves on a little while the main screen finishes starting.
        long left = lastTaskIn();
        assertTrue("exit in " + left + " ms", left > 2 * 60000 - 1000 && left <= 2 * 60000);
        assertFalse(main.isFinishing());
    }

    @Test
    public void noAutoExitWithoutExtras() {
        startApp(new Intent());
        assertFalse(app().isAuto());
        assertTrue(lastTaskIn() < 60000);
    }

    @Test
    public void promoMessageOpensStoreListingOnConfirm() throws Exception {
        Path dir = tmp.newFolder().toPath();
        Path data = dir.resolve("recipes.json");
        Files.copy(Paths.get(DATA).resolveSibling("placeholder.png"), dir.resolve("placeholder.png"));
        Files.write(data, new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)
                .replace("\"msg\": {\"msg\": \"\"", "\"msg\": {\"msg\": \"Try Sweets!\"")
                .getBytes(StandardCharsets.UTF_8));
        try {
            restartServer(data.toString());
            MainActivity main = startApp(new Intent());
            DialogFragment promo = dialog(main);
            assertFalse(promo.isCancelable());
            AlertDialog alert = (AlertDialog) promo.requireDialog();
            assertEquals("Try Sweets!", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
            assertEquals("Install", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            assertEquals("Later", alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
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
        HomeFragment2 home = fragment(main, HomeFragment2.class);
        openFirstCategory(main);
        ListFragment list = fragment(main, ListFragment.class);
        assertTrue(home.isHidden());
        main.onBackPressed();
        waitFor(() -> true);
        assertFalse(main.getSupportFragmentManager().getFragments().contains(list));
        assertTrue(home.isVisible());
        // The home screen is current again, so a second tap pushes a new list.
        openFirstCategory(main);
        main.onBackPressed();
        waitFor(() -> true);
        assertTrue(home.isVisible());

        main.onBackPressed();
        waitFor(() -> true);
        AlertDialog ask = (AlertDialog) dialog(main).requireDialog();
        assertEquals(main.getString(R.string.message_exit_app),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertFalse(main.isFinishing());
        assertTrue(home.isVisible());
        main.onBackPressed();
        waitFor(() -> true);
        ((AlertDialog) dialog(main).requireDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertTrue(main.isFinishing());
    }

    /** Taps the first category on the Categories tab and waits for its list to be pushed. */
    private static void openFirstCategory(MainActivity main) {
        main.findViewById(ViewIds.layoutCategory).performClick();
        RecyclerView categories = find(fragment(main, CategoryFragment.class).requireView(), ViewIds.mRecyclerView);
        waitFor(() -> count(categories) > 0);
        assertEquals("Cakes", ((TextView) find(row(categories, 0), ViewIds.tvName)).getText().toString());
        row(categories, 0).performClick();
        waitFor(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ListFragment && f.isVisible()));
    }

    /** Milliseconds from now to the last task scheduled on the main looper. */
    private static long lastTaskIn() {
        return shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    private static DialogFragment dialog(MainActivity main) {
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull("no dialog shown", dialog);
        assertTrue(dialog.requireDialog().isShowing());
        return dialog;
    }
}
