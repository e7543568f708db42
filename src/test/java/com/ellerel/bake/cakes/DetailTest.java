/*
 * Drives the recipe detail screen against the stub server. It covers loading from the server or,
 * once bookmarked, from the database; the error and retry path; bookmarking, with the favourites
 * tab following; adding ingredients to the shopping list and editing them from the shopping tab;
 * and the banner with and without a network. Each test opens the screen through open, which waits
 * for loading to end. Some tests swap RxJava's global io scheduler or error handler, which
 * resetRxPlugins clears after every test.
 */
package com.ellerel.bake.cakes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ellerel.bake.cakes.activity.MainActivity;
import com.ellerel.bake.cakes.activity.RecipeDetailActivity;
import com.ellerel.bake.cakes.category.FavoritesFragment;
import com.ellerel.bake.cakes.category.ShoppingListFragment;
import com.ellerel.bake.cakes.model.ShoppingList;
import com.ellerel.bake.cakes.util.AppConstants;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/** Jobs 9, 10, 11 and the detail screen's part of 14: the recipe detail screen. */
public class DetailTest extends AppTestBase {

    @After
    public void resetRxPlugins() {
        // Without this, a trampoline io scheduler or an error handler set by one test would carry
        // over into the next.
        RxJavaPlugins.reset();
    }

    @Test
    public void detailFromServerShowsTextsIngredientsAndMethod() {
        startApp(new Intent());
        RecipeDetailActivity detail = open("3");
        assertLemonCake(detail);
        assertEquals("225g butter", text(row(detail.findViewById(R.id.mRecyclerViewIngredient), 0), R.id.tvIngredient));
        assertEquals("60 mins", text(detail, R.id.tvTime));
        assertEquals("Easy", text(detail, R.id.tvSkill));
        assertEquals("Vegetarian", text(detail, R.id.tvOther));
        assertEquals("A zesty loaf soaked in crunchy lemon syrup.", text(detail, R.id.tvDesc));
    }

    @Test
    public void recipeWithNoIngredientsStillShows() throws Exception {
        try {
            // The search text must match recipe 3's ingredient array in recipes.json exactly;
            // otherwise nothing is replaced and the count check fails.
            serveChanged("\"ingredients\": [\"225g butter\", \"225g caster sugar\", \"4 eggs\", \"225g self-raising flour\", \"2 lemons\"]",
                    "\"ingredients\": []");
            startApp(new Intent());
            RecipeDetailActivity detail = open("3");
            // An empty array is a valid recipe, not an error.
            assertFalse(shown(detail.findViewById(R.id.layout_error)));
            assertEquals("Lemon Drizzle Cake", text(detail, R.id.tvTitle));
            assertEquals(0, count(detail.findViewById(R.id.mRecyclerViewIngredient)));
        } finally {
            restartServer(DATA);
        }
    }

    @Test
    public void savedRecipeShowsFromDatabaseWithServerDown() throws Exception {
        startApp(new Intent());
        // Saving needs the server up, so only the second open runs with it down.
        bookmark(open("3"));
        stopServer();
        try {
            RecipeDetailActivity saved = open("3");
            assertLemonCake(saved);
            // ic_close shows that the screen found the recipe saved.
            assertEquals(R.drawable.ic_close, icon(saved));
        } finally {
            restartServer(DATA);
        }
    }

    @Test
    public void unknownRecipeAndServerDownShowErrorAndRetryLoads() throws Exception {
        startApp(new Intent());
        // 99 is not in the data, yet loading still ends, so open returns with the error showing.
        RecipeDetailActivity unknown = open("99");
        assertTrue(shown(unknown.findViewById(R.id.layout_error)));
        assertEquals("Recipe not found", text(unknown, R.id.tvErrorMessage));
        assertFalse(shown(unknown.findViewById(R.id.btnAddToShoppingList)));

        stopServer();
        // With the server stopped, the same recipe fails with a connection message instead.
        RecipeDetailActivity down = open("3");
        assertTrue(shown(down.findViewById(R.id.layout_error)));
        assertTrue(text(down, R.id.tvErrorMessage), text(down, R.id.tvErrorMessage).contains("Connect"));
        restartServer(DATA);
        // Retry must fetch again on the same screen, and an empty title means the load has not
        // landed yet.
        down.findViewById(R.id.btnRetry).performClick();
        waitFor(() -> !text(down, R.id.tvTitle).isEmpty());
        assertFalse(shown(down.findViewById(R.id.layout_error)));
        assertLemonCake(down);
    }

    @Test
    public void bookmarkSavesAndDeletesAndFavouritesFollow() {
        // Uses startMain, so the favourites tab is subscribed before the bookmark publishes.
        MainActivity main = startMain();
        RecyclerView favourites = find(fragment(main, FavoritesFragment.class).requireView(), R.id.mRecyclerView);
        TextView favCount = main.findViewById(R.id.tvFavCount);
        RecipeDetailActivity detail = open("3");
        assertEquals(R.drawable.ic_save, icon(detail));

        // The first press saves at once, with no question.
        bookmark(detail);
        assertEquals("Recipe saved to your favorites.", ShadowToast.getTextOfLatestToast());
        assertTrue(app().getDatabaseHelper().hasDetail("3"));
        assertEquals(R.drawable.ic_close, icon(detail));
        // The tab refreshes through the main looper, so the count is awaited rather than read.
        waitFor(() -> count(favourites) == 1);
        assertEquals("Lemon Drizzle Cake", text(row(favourites, 0), R.id.tvName));
        assertEquals("1", favCount.getText().toString());

        // A second press on a saved recipe asks before deleting, and only the positive button
        // removes it.
        bookmark(detail);
        AlertDialog ask = dialog(detail);
        assertEquals("Remove this recipe from your favorites?", message(ask));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> count(favourites) == 0);
        assertFalse(app().getDatabaseHelper().hasDetail("3"));
        assertEquals(R.drawable.ic_save, icon(detail));
        assertEquals("0", favCount.getText().toString());
    }

    @Test
    public void tabsOfAClosedMainScreenLeaveBookmarkAndShoppingListToTheNewOne() {
        // Collects every error RxJava would otherwise report, so an error raised in the closed
        // screen's tabs is caught here instead of lost.
        List<Throwable> errors = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(errors::add);
        // Trampoline makes both screens' tabs subscribe at start, as in startMain.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        ActivityController<MainActivity> closed = launchApp(new Intent());
        // Back on the main screen asks to exit; the positive button finishes it, and the
        // controller then takes it through destroy.
        closed.get().onBackPressed();
        AlertDialog exit = dialog(closed.get());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> closed.get().isFinishing());
        closed.pause().stop().destroy();

        // A second main screen, whose tabs must receive what the detail screen publishes.
        MainActivity main = startApp(new Intent());
        RecyclerView favourites = find(fragment(main, FavoritesFragment.class).requireView(), R.id.mRecyclerView);
        RecyclerView shopping = find(fragment(main, ShoppingListFragment.class).requireView(), R.id.mRecyclerView);
        RecipeDetailActivity detail = open("3");
        bookmark(detail);
        detail.findViewById(R.id.btnAddToShoppingList).performClick();
        // 1 + 5 is the new list's header plus recipe 3's five ingredients, all added because none
        // is checked.
        waitFor(() -> count(favourites) == 1 && count(shopping) == 1 + 5);
        assertEquals("1", ((TextView) main.findViewById(R.id.tvFavCount)).getText().toString());
        // The error list goes into the message, so a failure shows what was raised.
        assertTrue(errors.toString(), errors.isEmpty());
    }

    @Test
    public void checkedIngredientsGoToShoppingListAndKeepRecipeIdWhenEdited() {
        // Uses startMain, so the shopping tab is subscribed before the first add.
        MainActivity main = startMain();
        RecyclerView shopping = find(fragment(main, ShoppingListFragment.class).requireView(), R.id.mRecyclerView);
        RecipeDetailActivity detail = open("3");
        RecyclerView ingredients = detail.findViewById(R.id.mRecyclerViewIngredient);

        // With no ingredient checked, the whole recipe goes in.
        detail.findViewById(R.id.btnAddToShoppingList).performClick();
        AlertDialog done = dialog(detail);
        assertEquals("Ingredients added to your shopping list.", message(done));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog fragment must be gone before the rows are clicked.
        waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("dialog") == null);
        // Each click toggles a freshly bound row: rows 1 and 3 once and row 0 twice, which leaves
        // 1 and 3 checked and 0 unchecked.
        for (int i : new int[] {1, 3, 0, 0}) {
            find(row(ingredients, i), R.id.ivCheck).performClick();
        }
        assertEquals(R.drawable.ic_checked, checkIcon(ingredients, 1));
        assertEquals(R.drawable.ic_uncheck, checkIcon(ingredients, 0));
        // The second add takes only the checked rows, here caster sugar and self-raising flour.
        detail.findViewById(R.id.btnAddToShoppingList).performClick();

        // Read straight after the click, so the save must be done by then.
        List<ShoppingList> lists = app().getDatabaseHelper().getAllShoppingItems();
        assertEquals(2, lists.size());
        assertEquals("225g butter__225g caster sugar__4 eggs__225g self-raising flour__2 lemons", lists.get(0).getIngredient());
        assertEquals("225g caster sugar__225g self-raising flour", lists.get(1).getIngredient());
        assertEquals("Lemon Drizzle Cake", lists.get(1).getName());
        assertEquals(3, lists.get(1).getRecipe_id());
        // Two headers, plus five and two ingredient rows.
        waitFor(() -> count(shopping) == 2 + 5 + 2);

        // The shopping tab edits an ingredient of the list added from the recipe (row 0 is its header).
        find(row(shopping, 8), R.id.tvEdit).performClick();
        // Runs the looper once so the edit dialog is shown.
        waitFor(() -> true);
        DialogFragment edit = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        ((EditText) find(edit.requireView(), R.id.edtName)).setText("3 lemons");
        // Done saves straight to the database, which the next line reads back.
        find(edit.requireView(), R.id.tv_done).performClick();
        ShoppingList edited = app().getDatabaseHelper().getAllShoppingItems().get(1);
        assertEquals("225g caster sugar__3 lemons", edited.getIngredient());
        assertEquals(3, edited.getRecipe_id());
    }

    @Test
    public void bannerShowsWithNetworkAndHidesWithout() {
        startApp(new Intent());
        RecipeDetailActivity detail = open("3");
        View ads = detail.findViewById(R.id.adsContainer);
        assertTrue(shown(ads));
        // The container's first child is the banner view, carrying the expected unit id.
        assertEquals("ca-app-pub-3940256099942544/6300978111", ((AdView) ((ViewGroup) ads).getChildAt(0)).getAdUnitId());

        // Clears the active network, which a screen opened after this reads.
        shadowOf((ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RecipeDetailActivity offline = open("3");
        // GONE rather than INVISIBLE, so the container takes no space.
        assertEquals(View.GONE, offline.findViewById(R.id.adsContainer).getVisibility());
    }

    /** The tabs subscribe to RecipeBus on the io scheduler; this makes those subscriptions happen at
     *  start, so no publish in the test can come before them. Delivery still goes through the main looper. */
    private static MainActivity startMain() {
        // Stays set until resetRxPlugins runs after the test.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        return startApp(new Intent());
    }

    private static RecipeDetailActivity open(String id) {
        Intent intent = new Intent().putExtra(AppConstants.detailIdKey, id);
        RecipeDetailActivity detail = Robolectric.buildActivity(RecipeDetailActivity.class, intent).setup().get();
        // Waits both for the loading view to hide and for the toolbar menu to exist, since icon
        // and bookmark read that menu; loading ends on success and on error alike.
        waitFor(() -> !shown(detail.findViewById(R.id.loadingDialog)) && bookmarkItem(detail) != null);
        return detail;
    }

    private static void assertLemonCake(RecipeDetailActivity detail) {
        assertEquals("Lemon Drizzle Cake", text(detail, R.id.title));
        assertEquals("Lemon Drizzle Cake", text(detail, R.id.tvTitle));
        // Glide keeps its request on this tag, and the request's text names the model, which is
        // the loaded URL.
        Object image = detail.findViewById(R.id.mImageView).getTag(R.id.glide_custom_view_target_tag);
        // The image URL is the config's source followed by the recipe's path.
        assertTrue(image.toString(), image.toString().contains("[model=" + app().getAdsModel().getSource() + "images/r3.png"));
        RecyclerView ingredients = detail.findViewById(R.id.mRecyclerViewIngredient);
        assertEquals(5, count(ingredients));
        assertEquals("2 lemons", text(row(ingredients, 4), R.id.tvIngredient));
        // The method and nutrition reach the WebView as HTML list items.
        String html = shadowOf((WebView) detail.findViewById(R.id.mWebView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<li>Bake in a loaf tin at 180C for 45 mins.</li>"));
        assertTrue(html, html.contains("<li>Calories: 380 kcal</li>") && html.contains("<li>Fat: 19g</li>"));
    }

    private static void bookmark(RecipeDetailActivity detail) {
        ((Toolbar) detail.findViewById(R.id.mToolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        // Runs the looper once so that the save, or the question, takes effect.
        waitFor(() -> true);
    }

    private static MenuItem bookmarkItem(RecipeDetailActivity detail) {
        return ((Toolbar) detail.findViewById(R.id.mToolbar)).getMenu().findItem(R.id.action_search);
    }

    private static int icon(RecipeDetailActivity detail) {
        // Compares by the resource the icon was made from, so the saved state is checked without
        // reading the drawable.
        return shadowOf(bookmarkItem(detail).getIcon()).getCreatedFromResId();
    }

    private static int checkIcon(RecyclerView ingredients, int position) {
        // Binds a fresh row, so it shows the adapter's current check state.
        return shadowOf(((ImageView) find(row(ingredients, position), R.id.ivCheck)).getDrawable()).getCreatedFromResId();
    }

    private static AlertDialog dialog(FragmentActivity activity) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    private static String message(AlertDialog dialog) {
        // The message sits in the platform's message view inside the dialog's window.
        return text(dialog.getWindow().getDecorView(), android.R.id.message);
    }

    private static String text(FragmentActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
