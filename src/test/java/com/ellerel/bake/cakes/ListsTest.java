/*
 * Checks the recipe lists that page from the server (home, a category's list and search) and the
 * adapters' rows. Each paging test loads a page of 20, reaches the bottom, and counts rows up to
 * the list's total to prove that paging stops there. The ads helpers assert that every row is a
 * recipe view type and that a tap opens the detail screen at once, since no native ad or
 * interstitial has loaded. The server-down test records a stop in a field so the @After hook can
 * bring the server back if the test fails part way.
 */
package com.ellerel.bake.cakes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ellerel.bake.cakes.activity.MainActivity;
import com.ellerel.bake.cakes.activity.RecipeDetailActivity;
import com.ellerel.bake.cakes.activity.SearchActivity;
import com.ellerel.bake.cakes.adapter.DetailAdapter;
import com.ellerel.bake.cakes.adapter.RecipeHomeAdapter;
import com.ellerel.bake.cakes.adapter.RecipeListAdapter;
import com.ellerel.bake.cakes.category.CategoryFragment;
import com.ellerel.bake.cakes.category.HomeFragment;
import com.ellerel.bake.cakes.category.ListFragment;
import com.ellerel.bake.cakes.category.ShoppingListFragment;
import com.ellerel.bake.cakes.custom.SelectionListener;
import com.ellerel.bake.cakes.model.Detail;
import com.ellerel.bake.cakes.model.Recipe;
import com.ellerel.bake.cakes.util.AppConstants;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 5, 6, 7 and 14: the home list, the categories and their lists, search, and ad slots. */
public class ListsTest extends AppTestBase {
    /**
     * True only while a test has stopped the server and not yet restarted it.
     */
    private boolean stopped;

    @After
    public void restoreServer() throws Exception {
        // Restarting only when stopped keeps a passing test from restarting the server twice.
        if (stopped) {
            restartServer(DATA);
        }
    }

    @Test
    public void homeListInServerOrderOpensDetailAndPages() throws Exception {
        MainActivity main = startApp(new Intent());
        // Ads are on but no interstitial is ready, so the row tap below has to start the detail
        // screen directly.
        assertTrue(app().isAdsEnabled());
        assertFalse(app().isInterstitialReady());
        View home = fragment(main, HomeFragment.class).requireView();
        RecyclerView list = find(home, R.id.mRecyclerView);
        waitFor(() -> count(list) >= 20);
        assertRecipeRows(list, 20);
        // Rows follow the order the server sends, not any sorting in the app.
        assertEquals("Pumpkin Spice Pie", name(list, 0));
        assertEquals("Double Chocolate Brownie Cookies", name(list, 1));
        row(list, 1).performClick();
        assertOpened(main, "33");

        nextPageFails(list, find(home, R.id.layoutLoading));
        // Pages of 20 give 20, then 40, then the last 5 of the 45 recipes; the loading view stays
        // shown while a page is on its way.
        reachBottom(list);
        assertTrue(shown(find(home, R.id.layoutLoading)));
        waitFor(() -> count(list) >= 40);
        reachBottom(list);
        waitFor(() -> count(list) >= 45);
        assertRecipeRows(list, 45);
        assertEquals("Classic Vanilla Sponge Cake", name(list, 44));
    }

    @Test
    public void categoryOpensItsListWhichPagesToItsTotalAndStops() throws Exception {
        MainActivity main = startApp(new Intent());
        main.findViewById(R.id.layoutCategory).performClick();
        RecyclerView grid = find(fragment(main, CategoryFragment.class).requireView(), R.id.mRecyclerView);
        // The Categories tab lists five categories, with Cakes first and Muffins last.
        waitFor(() -> count(grid) == 5);
        assertEquals("Muffins", name(grid, 4));
        assertEquals("Cakes", name(grid, 0));
        row(grid, 0).performClick();
        View cakes = listFragment(main).requireView();
        // The pushed list is titled with the category that was tapped.
        assertEquals("Cakes", ((TextView) find(cakes, R.id.tvTitle)).getText().toString());
        RecyclerView list = find(cakes, R.id.mRecyclerView);
        waitFor(() -> count(list) >= 20);
        assertRecipeRows(list, 20);

        // Cakes holds 27 recipes: the first page brings 20 and the next brings the remaining 7,
        // after which the loading view hides.
        nextPageFails(list, find(cakes, R.id.layoutLoading));
        reachBottom(list);
        assertTrue(shown(find(cakes, R.id.layoutLoading)));
        waitFor(() -> count(list) >= 27);
        assertFalse(shown(find(cakes, R.id.layoutLoading)));
        assertRecipeRows(list, 27);
        // All 27 are listed: the bottom asks for nothing more.
        reachBottom(list);
        assertFalse("asked past the total", shown(find(cakes, R.id.layoutLoading)));
        // Idling and then running pending work gives any late request time to land before the
        // count is read again.
        idleFor(100);
        waitFor(() -> true);
        assertEquals(27, count(list));

        row(list, 26).performClick();
        assertOpened(main, "27");
    }

    @Test
    public void searchIconsOpenSearchWhichListsPagesAndCloses() throws Exception {
        MainActivity main = startApp(new Intent());
        Intent open = null;
        // Each tab's search icon has to start the search screen; the intent from the last tab is
        // kept to build it.
        for (Class<? extends Fragment> type : Arrays.asList(
                HomeFragment.class, CategoryFragment.class, ShoppingListFragment.class)) {
            find(fragment(main, type).requireView(), R.id.imvSearch).performClick();
            open = shadowOf(main).getNextStartedActivity();
            assertEquals(type.getSimpleName(), SearchActivity.class.getName(),
                    open == null ? null : open.getComponent().getClassName());
        }
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        EditText input = search.findViewById(R.id.edtInputSearch);
        View clear = search.findViewById(R.id.imvClearText);
        // The clear icon is INVISIBLE, not GONE, while the box is empty, and it returns as soon as
        // text is typed.
        assertEquals(View.INVISIBLE, clear.getVisibility());
        input.setText("cake");
        assertTrue(shown(clear));
        clear.performClick();
        assertEquals("", input.getText().toString());
        assertEquals(View.INVISIBLE, clear.getVisibility());

        RecyclerView list = search.findViewById(R.id.mRecyclerView);
        input.setText("cake");
        // Searching starts from the keyboard's search action, not from a button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> count(list) >= 20);
        nextPageFails(list, search.findViewById(R.id.layoutLoading));
        reachBottom(list);
        // The search for cake finds 29 recipes, a page of 20 and then 9.
        waitFor(() -> count(list) >= 29);
        assertRecipeRows(list, 29);
        row(list, 28).performClick();
        assertOpened(search, "45");

        // A term that matches nothing empties the list and shows the empty block with the
        // no-recipe message.
        input.setText("zzz");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View empty = search.findViewById(R.id.layoutEmpty);
        waitFor(() -> shown(empty));
        assertEquals(0, count(list));
        assertEquals(search.getString(R.string.message_no_recipe_found),
                ((TextView) search.findViewById(R.id.tvEmpty)).getText().toString());

        search.findViewById(R.id.tvClose).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void serverDownShowsListErrorAndRetryLoadsOnceBack() throws Exception {
        MainActivity main = startApp(new Intent());
        RecyclerView grid = find(fragment(main, CategoryFragment.class).requireView(), R.id.mRecyclerView);
        waitFor(() -> count(grid) == 5);
        // The server goes down only after the grid has loaded, so only the Cookies list request
        // fails.
        stopServer();
        // Flags the stop for the @After hook in case an assertion below fails before the restart.
        stopped = true;
        row(grid, 1).performClick();
        View cookies = listFragment(main).requireView();
        View error = find(cookies, R.id.layoutError);
        waitFor(() -> shown(error));
        // The failed list reuses the no-recipe message in its error block, with a retry button
        // beside it.
        assertEquals(main.getString(R.string.message_no_recipe_found),
                ((TextView) find(cookies, R.id.tvMessage)).getText().toString());
        assertTrue(shown(find(cookies, R.id.btnRetry)));
        // The server must be back before retry is pressed, or the retry fails again.
        restartServer(DATA);
        stopped = false;
        find(cookies, R.id.btnRetry).performClick();
        RecyclerView list = find(cookies, R.id.mRecyclerView);
        waitFor(() -> count(list) >= 6);
        assertRecipeRows(list, 6);
        assertFalse(shown(error));
        assertEquals("Cookies", ((TextView) find(cookies, R.id.tvTitle)).getText().toString());
    }

    @Test
    public void reboundRowWithoutInfoShowsNoTimeOrSkillOfTheRowBefore() {
        MainActivity main = startApp(new Intent());
        RecyclerView parent = find(fragment(main, HomeFragment.class).requireView(), R.id.mRecyclerView);
        // An info snippet carrying a total time and a skill level, the two values the rows show.
        String info = "<li class=\"teaser-item__info-item teaser-item__info-item--total-time\">60 mins</li>"
                + "<li class=\"teaser-item__info-item teaser-item__info-item--skill-level\">Easy</li>";
        List<Recipe> recipes = new ArrayList<>();
        List<Detail> details = new ArrayList<>();
        // Two recipes with the same id and name: the first has the info, the second has null.
        for (String withInfo : new String[] {info, null}) {
            Recipe recipe = new Recipe();
            recipe.setId("3");
            recipe.setName("Lemon Drizzle Cake");
            recipe.setInfo(withInfo);
            recipes.add(recipe);
            Detail detail = new Detail();
            detail.setInfo(withInfo);
            details.add(detail);
        }
        for (RecyclerView.Adapter<?> adapter : Arrays.asList(new RecipeHomeAdapter(main, recipes, position -> { }),
                new RecipeListAdapter(main, recipes, position -> { }), new DetailAdapter(main, details, new SelectionListener() {
                    @Override public void onSelect(int position) { }
                    @Override public void onDeselect(int position) { }
                }))) {
            @SuppressWarnings("unchecked")
            RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter;
            // One holder is bound to row 0 and then rebound to row 1, as recycling does, so any
            // text left over from row 0 would show through.
            RecyclerView.ViewHolder holder = rows.createViewHolder(parent, rows.getItemViewType(0));
            rows.bindViewHolder(holder, 0);
            assertEquals("60 mins", text(holder.itemView, R.id.tvTime));
            rows.bindViewHolder(holder, 1);
            // The adapter's class name labels the failure, telling which of the three kept the
            // earlier row's time.
            assertEquals(adapter.getClass().getSimpleName(), "", text(holder.itemView, R.id.tvTime));
            assertEquals("", text(holder.itemView, R.id.tvSkill));
        }
    }

    /** The ListFragment that a category tap pushes, once its transaction has run. */
    private static ListFragment listFragment(MainActivity main) {
        // Waits for the fragment's view as well, because the tap only schedules the fragment
        // transaction.
        waitFor(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ListFragment && f.getView() != null));
        return fragment(main, ListFragment.class);
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) find(row(list, position), R.id.tvName)).getText().toString();
    }

    /** Every row is a recipe: no ad slot stands in the list while no native ad has loaded. */
    private static void assertRecipeRows(RecyclerView list, int rows) {
        assertEquals(rows, count(list));
        for (int i = 0; i < rows; i++) {
            // Any row whose view type differs from the recipe type would be an ad slot.
            assertEquals("row " + i, RecipeListAdapter.Companion.getTypeRecipe(), list.getAdapter().getItemViewType(i));
        }
    }

    /** The tap opened the recipe's detail at once: no interstitial was ready to show first. */
    private static void assertOpened(Activity from, String id) {
        // Reads the next started activity of the given screen and checks both its class and the
        // recipe id extra.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(RecipeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra(AppConstants.detailIdKey));
    }
}
