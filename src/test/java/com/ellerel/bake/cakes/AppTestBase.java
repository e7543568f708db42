/*
 * Gives app tests one shared stub recipe server, plus helpers that run the main looper, start the
 * app through its splash screen and read recycler rows, views and fragments. The server lives in a
 * static field, so it outlives single tests. stopServer nulls that field, so the next @Before or
 * restartServer brings the server back, and serveChanged points it at an edited copy of the data.
 * A test that stops or swaps the server should restart it on DATA before it ends.
 */
package com.ellerel.bake.cakes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.ellerel.bake.cakes.activity.MainActivity;
import com.ellerel.bake.cakes.activity.SplashActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import recipeserver.RecipeServer;

/**
 * Runs the app under Robolectric against the recipe server from stubs/, started on the port of the
 * app's api_base_url setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Resolved against the working directory of the test run.
     */
    protected static final String DATA = "stubs/server/data/recipes.json";
    private static RecipeServer server;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = RecipeServer.start(port(), Paths.get(DATA));
        }
    }

    protected static int port() {
        // Takes the port from the configured base URL, so the server listens where the app sends
        // its requests; a URL with no explicit port gives -1.
        return URI.create(RuntimeEnvironment.getApplication()
                .getString(R.string.api_base_url)).getPort();
    }

    protected static void restartServer(String dataFile) throws Exception {
        stopServer();
        server = RecipeServer.start(port(), Paths.get(dataFile));
    }

    /** Serves a copy of the data with each pair's first text replaced by its second. */
    protected void serveChanged(String... pairs) throws Exception {
        // A fresh folder for each call, which the TemporaryFolder rule removes after the test.
        Path dir = tmp.newFolder().toPath();
        // Copies placeholder.png from beside DATA, so the new folder matches the data folder's
        // layout.
        Files.copy(Paths.get(DATA).resolveSibling("placeholder.png"), dir.resolve("placeholder.png"));
        String data = new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8);
        // Pairs apply in order, each to the text the previous one left, and every match is
        // replaced. A text that isn't found changes nothing, and an odd number of arguments throws
        // ArrayIndexOutOfBoundsException at the last one.
        for (int i = 0; i < pairs.length; i += 2) {
            data = data.replace(pairs[i], pairs[i + 1]);
        }
        Files.write(dir.resolve("recipes.json"), data.getBytes(StandardCharsets.UTF_8));
        restartServer(dir.resolve("recipes.json").toString());
    }

    protected static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    protected static MyAppication app() {
        return MyAppication.getInstance();
    }

    /** Runs the main looper until the condition holds, for work that other threads post to it. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs what is already queued on the main looper, and the sleep then lets other
            // threads post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more pass runs anything posted while the condition was being met. When the condition
        // is already true, this pass is all waitFor does, and callers use that to flush the looper
        // once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        // Advances the main looper's clock, running the delayed tasks that fall due within millis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the app as the launcher does: the splash loads the config, then the main screen. */
    protected static MainActivity startApp(Intent launch) {
        return launchApp(launch).get();
    }

    protected static ActivityController<MainActivity> launchApp(Intent launch) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Waits until the config the splash asked for has reached the application.
        waitFor(() -> app().getAdsModel() != null);
        // Then gives the splash 1.5 s of looper time to start its next screen.
        idleFor(1500);
        // Robolectric records the start instead of running it, so the main screen is built by hand
        // from that Intent, extras included.
        Intent main = shadowOf(splash).getNextStartedActivity();
        if (main == null) {
            throw new AssertionError("the splash opened no screen");
        }
        // Returns the controller so a test can drive the screen's later lifecycle, as closing it
        // does.
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    /** The number of rows a recycler view shows. */
    protected static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Binds a fresh row of a recycler view's adapter at position, as the list would show it. */
    @SuppressWarnings("unchecked")
    protected static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Uses the position's own view type, so rows of other kinds get the right holder; a null
        // adapter throws.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Lays the list out short and scrolls it up a little, then to its end, which its
     *  EndlessScrollListener sees. */
    protected static void reachBottom(RecyclerView list) {
        // Fixed exact sizes give the list a real viewport, so layout places rows and scrolling has
        // a bottom to reach.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 300);
        list.scrollBy(0, -1);
        // Far more than any content, so the list stops at its end.
        list.scrollBy(0, 1_000_000);
    }

    /** The next page, asked for while the server is down, fails and leaves the list as it was. */
    protected static void nextPageFails(RecyclerView list, View loading) throws Exception {
        int rows = count(list);
        // The server stays down only inside this try, and finally brings it back on DATA even when
        // the assert fails.
        stopServer();
        try {
            reachBottom(list);
            // The loading view hiding marks the failed request as finished.
            waitFor(() -> !shown(loading));
            assertEquals(rows, count(list));
        } finally {
            restartServer(DATA);
        }
    }

    protected static <T extends View> T find(View root, int id) {
        T view = root.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + root.getResources().getResourceEntryName(id));
        }
        return view;
    }

    /** The main screen's fragment of the given type, whether shown or not. */
    protected static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        // Returns the first match, so a subclass of type also counts.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected static String text(View root, int id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    protected static boolean shown(View view) {
        // Only VISIBLE counts: INVISIBLE and GONE both give false, and the parents' visibility is
        // not checked.
        return view.getVisibility() == View.VISIBLE;
    }
}
