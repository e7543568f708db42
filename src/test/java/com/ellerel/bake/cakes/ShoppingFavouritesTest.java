/*
 * Covers the shopping-list and favourites tabs against items written straight into the app's
 * database before the main screen starts. Shopping lists are stored as one row per recipe, with
 * ingredients joined by a double underscore, and the tab shows a header row and then one row per
 * ingredient. Each edit or delete on screen is checked both in the stored data and in the rows the
 * list redraws. Confirm dialogs are found by their dialog tag, checked to name what they remove,
 * and accepted; the helper then waits until the dialog is gone.
 */
package com.ellerel.bake.cakes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ellerel.bake.cakes.activity.MainActivity;
import com.ellerel.bake.cakes.activity.RecipeDetailActivity;
import com.ellerel.bake.cakes.category.FavoritesFragment;
import com.ellerel.bake.cakes.category.ShoppingListFragment;
import com.ellerel.bake.cakes.custom.ConfirmDialog;
import com.ellerel.bake.cakes.custom.CreateFavouriteDialog;
import com.ellerel.bake.cakes.model.Detail;
import com.ellerel.bake.cakes.model.ShoppingList;
import com.ellerel.bake.cakes.util.AppConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12 and 13: the shopping list tab and the favourites tab. */
public class ShoppingFavouritesTest extends AppTestBase {

    @Test
    public void shoppingListTapEditDeleteIngredientsAndLists() {
        // Lemon Drizzle Cake splits into a, b and c; with Scones' single flour that makes 4 + 2 =
        // 6 rows, and Scones' header sits at row 4.
        saveList(3, "Lemon Drizzle Cake", "a__b__c");
        saveList(29, "Scones", "flour");
        MainActivity main = startApp(new Intent());
        main.findViewById(R.id.layoutShoppingList).performClick();
        View tab = tab(main, ShoppingListFragment.class);
        RecyclerView list = find(tab, R.id.mRecyclerView);
        assertEquals(6, count(list));
        assertEquals("Lemon Drizzle Cake", text(shownRow(list, 0), R.id.tvListName));
        assertEquals("Scones", text(shownRow(list, 4), R.id.tvListName));
        View b = shownRow(list, 2);
        assertEquals("b", text(b, R.id.tvName));

        // Tapping the item toggles its swipe layout open and then shut again.
        find(b, R.id.rlItem).performClick();
        assertTrue(opened(b));
        find(b, R.id.rlItem).performClick();
        assertFalse(opened(b));

        find(b, R.id.tvEdit).performClick();
        View form = editDialog(main).requireView();
        EditText name = find(form, R.id.edtName);
        assertEquals("b", name.getText().toString());
        // A name of only spaces is refused with a toast, and the stored ingredients stay as they
        // were.
        name.setText("  ");
        find(form, R.id.tv_done).performClick();
        assertEquals(main.getString(R.string.message_input_ingredient), ShadowToast.getTextOfLatestToast());
        assertEquals("a__b__c", savedLists()[0].getIngredient());
        // Surrounding spaces are trimmed, so " x " is saved as x in b's place.
        name.setText(" x ");
        find(form, R.id.tv_done).performClick();
        waitFor(() -> editDialog(main) == null);
        assertEquals("a__x__c", savedLists()[0].getIngredient());
        assertEquals("x", text(shownRow(list, 2), R.id.tvName));

        find(shownRow(list, 2), R.id.tvEdit).performClick();
        // Cancel closes the form without saving.
        find(editDialog(main).requireView(), R.id.llCancel).performClick();
        waitFor(() -> editDialog(main) == null);
        assertEquals("a__x__c", savedLists()[0].getIngredient());

        // Deleting x keeps the other two ingredients in order, and c moves up to row 2.
        find(shownRow(list, 2), R.id.tvDelete).performClick();
        confirm(main, "x");
        assertEquals("a__c", savedLists()[0].getIngredient());
        assertEquals("c", text(shownRow(list, 2), R.id.tvName));

        // Rows are now the header, a and c, then Scones' header at 3 and flour at 4; removing
        // Scones' only ingredient removes its whole list, leaving 3 rows.
        find(shownRow(list, 4), R.id.tvDelete).performClick();
        confirm(main, "flour");
        assertEquals(1, savedLists().length);
        assertEquals(3, count(list));

        // The header's action deletes the whole list at once, after which the empty block shows
        // with its message.
        find(shownRow(list, 0), R.id.ivListAction).performClick();
        confirm(main, "Lemon Drizzle Cake");
        assertEquals(0, savedLists().length);
        assertEquals(0, count(list));
        assertTrue(shown(find(tab, R.id.emptyLayout)));
        assertEquals(main.getString(R.string.message_shopping_list_empty), text(tab, R.id.emptyMessage));
    }

    @Test
    public void favouritesOpenEditAndDeleteUntilEmpty() {
        // The saved details carry the time and skill inside info markup, from which each row takes
        // its time and skill.
        saveRecipe("3", "Lemon Drizzle Cake", "A zesty loaf", "60 mins", "Easy");
        saveRecipe("29", "Scones", "Quick bakes", "25 mins", "Medium");
        MainActivity main = startApp(new Intent());
        main.findViewById(R.id.layoutFavorites).performClick();
        View tab = tab(main, FavoritesFragment.class);
        RecyclerView list = find(tab, R.id.mRecyclerView);
        assertEquals(2, count(list));
        assertFalse(shown(find(tab, R.id.layoutError)));
        View second = row(list, 1);
        assertEquals("Scones", text(second, R.id.tvName));
        assertEquals("Quick bakes", text(second, R.id.tvDesc));
        assertEquals("25 mins", text(second, R.id.tvTime));
        assertEquals("Medium", text(second, R.id.tvSkill));
        // Delete controls stay hidden until edit mode is on.
        assertFalse(shown(find(second, R.id.rlDelete)));

        // Tapping a favourite starts the detail screen with its id.
        second.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(RecipeDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("29", open.getStringExtra(AppConstants.detailIdKey));

        TextView edit = find(tab, R.id.tvEdit);
        // The edit button toggles its label between edit and done and shows or hides every row's
        // delete control.
        edit.performClick();
        assertEquals(main.getString(R.string.title_done), edit.getText().toString());
        assertTrue(shown(find(row(list, 1), R.id.rlDelete)));
        edit.performClick();
        assertEquals(main.getString(R.string.title_edit), edit.getText().toString());
        assertFalse(shown(find(row(list, 1), R.id.rlDelete)));

        edit.performClick();
        find(row(list, 1), R.id.rlDelete).performClick();
        confirm(main, main.getString(R.string.message_delete_recipe));
        // Confirming removes the detail from the database before the list shrinks to one row.
        assertFalse(app().getDatabaseHelper().hasDetail("29"));
        waitFor(() -> count(list) == 1);
        assertEquals("Lemon Drizzle Cake", text(row(list, 0), R.id.tvName));
        // A deletion leaves edit mode, so the label is back to edit.
        assertEquals(main.getString(R.string.title_edit), edit.getText().toString());

        edit.performClick();
        find(row(list, 0), R.id.rlDelete).performClick();
        confirm(main, main.getString(R.string.message_delete_recipe));
        waitFor(() -> count(list) == 0);
        // With no favourites left, the error block shows the bookmark-empty message.
        assertTrue(shown(find(tab, R.id.layoutError)));
        assertEquals(main.getString(R.string.message_bookmark_empty), text(tab, R.id.tvErrorMessage));
    }

    @Test
    public void favouritesTabStartsEmptyWithMessage() {
        // Nothing is saved first, so the tab opens straight into its empty message.
        MainActivity main = startApp(new Intent());
        View tab = tab(main, FavoritesFragment.class);
        assertTrue(shown(find(tab, R.id.layoutError)));
        assertEquals(main.getString(R.string.message_bookmark_empty), text(tab, R.id.tvErrorMessage));
    }

    private static void saveList(int recipeId, String name, String ingredient) {
        // A shopping list row keyed by recipe id, with its ingredients as one joined string.
        ShoppingList list = new ShoppingList();
        list.setRecipe_id(recipeId);
        list.setName(name);
        list.setIngredient(ingredient);
        app().getDatabaseHelper().insertShoppingItem(list);
    }

    private static ShoppingList[] savedLists() {
        // Reads back every stored shopping list so the tests can check the joined ingredient
        // string.
        return app().getDatabaseHelper().getAllShoppingItems().toArray(new ShoppingList[0]);
    }

    private static void saveRecipe(String id, String name, String des, String time, String skill) {
        Detail detail = new Detail();
        detail.setId(id);
        detail.setName(name);
        detail.setDes(des);
        // A two-item ingredient string is stored with each favourite, so the detail isn't saved
        // with that field empty.
        detail.setListTp("2 eggs__flour");
        detail.setInfo("<ul><li class=\"teaser-item__info-item teaser-item__info-item--total-time\">" + time
                + "</li><li class=\"teaser-item__info-item teaser-item__info-item--skill-level\">" + skill + "</li></ul>");
        app().getDatabaseHelper().insertDetail(detail);
    }

    private static View tab(MainActivity main, Class<? extends Fragment> type) {
        // Runs pending work first so a tab switched to just before has its view.
        waitFor(() -> true);
        return fragment(main, type).requireView();
    }

    /** The row the list itself shows at position, after it has laid out its rows again. */
    private static View shownRow(RecyclerView list, int position) {
        // The idle gives the list time to lay out again after a change; rows are then looked up by
        // adapter position, not by child index.
        idleFor(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Whether a row's swipe layout has slid its main view aside to show edit and delete. */
    private static boolean opened(View row) {
        ViewGroup swipe = find(row, R.id.swipeLayout);
        // Open means the back view is shown and the front child has been slid left by a negative
        // translation.
        return shown(swipe.getChildAt(0)) && swipe.getChildAt(1).getTranslationX() < 0;
    }

    private static CreateFavouriteDialog editDialog(MainActivity main) {
        waitFor(() -> true);
        // Returns null once the form has closed, which the waits use as their signal.
        return (CreateFavouriteDialog) main.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /** Checks the shown confirmation names what it removes, then presses its positive button. */
    private static void confirm(MainActivity main, String named) {
        waitFor(() -> true);
        ConfirmDialog dialog = (ConfirmDialog) main.getSupportFragmentManager().findFragmentByTag("dialog");
        AlertDialog alert = (AlertDialog) dialog.requireDialog();
        String message = ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
        // The message text is the failure label, so a mismatch shows what was asked instead.
        assertTrue(message, message.contains(named));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the dialog fragment is removed, so the next lookup can't find this one.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("dialog") == null);
    }
}
