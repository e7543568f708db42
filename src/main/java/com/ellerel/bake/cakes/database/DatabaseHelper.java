/*
 * Stores saved recipe details and shopping-list entries in a local SQLite database with two
 * tables, tbl_detail and tbl_shopping_list, which onCreate creates together. Each public method
 * opens the database through getWritableDatabase and runs one insert, update, delete or query. The
 * list methods turn every cursor row into a Detail or ShoppingList model. The read methods pick
 * values by column position, so they depend on the column order in the CREATE TABLE statements.
 * Detail rows are found by their text id, while shopping rows are updated and deleted by their
 * integer primary key.
 */
package com.ellerel.bake.cakes.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ellerel.bake.cakes.model.Detail;
import com.ellerel.bake.cakes.model.ShoppingList;

import java.util.ArrayList;

public final class DatabaseHelper extends SQLiteOpenHelper {

    private static final String SHOPPING_LIST_TABLE = "tbl_shopping_list";

    private static final String SHOPPING_ID_COLUMN = "id";

    /**
     * Stored as INTEGER, unlike the TEXT id column that tbl_detail uses for its lookups.
     */
    private static final String SHOPPING_RECIPE_ID_COLUMN = "recipe_id";

    private static final String SHOPPING_NAME_COLUMN = "name";

    private static final String SHOPPING_INGREDIENT_COLUMN = "ingredient";


    private static final String DETAIL_TABLE = "tbl_detail";

    /**
     * Autoincrement primary key of tbl_detail, read back as column 0 into the model's tblId; it is
     * separate from the text id column that the lookup methods match on.
     */
    private static final String DETAIL_ROW_ID_COLUMN = "tbl_id";

    /**
     * Text id used by hasDetail, getDetail and deleteDetail; it has no UNIQUE constraint, so the
     * same id can be stored in several rows.
     */
    private static final String DETAIL_ID_COLUMN = "id";

    private static final String DETAIL_NAME_COLUMN = "name";

    private static final String DETAIL_IMAGE_COLUMN = "image";

    private static final String DETAIL_DES_COLUMN = "des";

    private static final String DETAIL_INFO_COLUMN = "info";

    private static final String DETAIL_INGREDIENT_COLUMN = "ingredient";

    private static final String DETAIL_LIST_INGREDIENT_COLUMN = "list_ingredient";

    private static final String DETAIL_METHOD_COLUMN = "method";

    private static final String DETAIL_TIME_COLUMN = "time_detail";

    private static final String DETAIL_NUTRITION_COLUMN = "nutrition";

    private static final String DETAIL_LIST_TP_COLUMN = "list_tp";

    private static final String databaseName = "cakebakig04202019";

    /**
     * SQLiteOpenHelper compares this with the version stored in the database file; raising it
     * makes existing installs run onUpgrade instead of onCreate.
     */
    private static final int DATABASE_VERSION = 1;


    public DatabaseHelper(Context context) {
        super(context, databaseName, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // This column order fixes the cursor positions that getDetail and getAllDetails read: 0
        // tbl_id, 1 id, 2 name, 3 image, and so on through 11 list_tp.
        String detailQueryString = "CREATE TABLE IF NOT EXISTS " + DETAIL_TABLE + "(" 
                + DETAIL_ROW_ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT," 
                + DETAIL_ID_COLUMN + " TEXT," 
                + DETAIL_NAME_COLUMN + " TEXT," 
                + DETAIL_IMAGE_COLUMN + " TEXT," 
                + DETAIL_DES_COLUMN + " TEXT," 
                + DETAIL_INFO_COLUMN + " TEXT," 
                + DETAIL_INGREDIENT_COLUMN + " TEXT," 
                + DETAIL_LIST_INGREDIENT_COLUMN + " TEXT," 
                + DETAIL_METHOD_COLUMN + " TEXT,"
                + DETAIL_TIME_COLUMN + " TEXT," 
                + DETAIL_NUTRITION_COLUMN + " TEXT," 
                + DETAIL_LIST_TP_COLUMN + " TEXT)";
        
        // The positions 0 id, 1 recipe_id, 2 name and 3 ingredient are the indexes that
        // getAllShoppingItems reads.
        String shoppingListQueryString = "CREATE TABLE IF NOT EXISTS " + SHOPPING_LIST_TABLE + "(" 
                + SHOPPING_ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT," 
                + SHOPPING_RECIPE_ID_COLUMN + " INTEGER," 
                + SHOPPING_NAME_COLUMN + " TEXT," 
                + SHOPPING_INGREDIENT_COLUMN + " TEXT)";

        // IF NOT EXISTS lets each statement run without error when its table is already present.
        sqLiteDatabase.execSQL(detailQueryString);
        sqLiteDatabase.execSQL(shoppingListQueryString);
    }

    /**
     * Runs when DATABASE_VERSION is higher than the stored version; the empty body leaves both
     * tables and their rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
    }

    /**
     * Adds a new row from the Detail fields without checking whether that id is already stored,
     * which hasDetail can answer beforehand; SQLite assigns tbl_id.
     */
    final public void insertDetail(Detail detail) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", detail.getId());
        values.put("name", detail.getName());
        values.put("image", detail.getImage());
        values.put("des", detail.getDes());
        values.put("info", detail.getInfo());
        values.put("ingredient", detail.getIngredient());
        values.put("list_ingredient", detail.getListIngredient());
        values.put("method", detail.getMethod());
        values.put("time_detail", detail.getTimeDetail());
        values.put("nutrition", detail.getNutrition());
        values.put("list_tp", detail.getListTp());

        // The row id that insert returns, or -1 on failure, is not used.
        db.insert("tbl_detail", null, values);
        db.close();
    }

    /**
     * Counts the rows whose id matches, so two duplicate rows still give true, and no match gives
     * false.
     */
    final public boolean hasDetail(String detailId) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select * from tbl_detail where id = ?", new String[]{detailId});
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * Deletes every row with this id, so duplicates that insertDetail added are all removed
     * together.
     */
    final public void deleteDetail(String detailId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("tbl_detail", "id = ?", new String[]{detailId});
        db.close();
    }

    /**
     * Returns a new Detail even when no row matches, with its fields left at the model's defaults;
     * when several rows match, only the first is read.
     */
    final public Detail getDetail(String detailId) {
        SQLiteDatabase db = this.getWritableDatabase();
        Detail detail = new Detail();
        Cursor c = db.rawQuery("SELECT * FROM tbl_detail where id = ?", new String[]{detailId});
        if (c.moveToFirst()) {
            detail.setTblId(c.getInt(0));
            detail.setId(c.getString(1));
            detail.setName(c.getString(2));
            detail.setImage(c.getString(3));
            detail.setDes(c.getString(4));
            detail.setInfo(c.getString(5));
            detail.setIngredient(c.getString(6));
            detail.setListIngredient(c.getString(7));
            detail.setMethod(c.getString(8));
            detail.setTimeDetail(c.getString(9));
            detail.setNutrition(c.getString(10));
            detail.setListTp(c.getString(11));
        }
        c.close();

        return detail;
    }

    /**
     * An empty table makes moveToFirst return false, so the loop is skipped and an empty list is
     * returned.
     */
    public final ArrayList<Detail> getAllDetails() {
        ArrayList<Detail> todoList = new ArrayList<>();
        String sql = "SELECT  * FROM " + DETAIL_TABLE;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(sql, null);
        if (c.moveToFirst()) {
            do {
                Detail table = new Detail();
                table.setTblId(c.getInt(0));
                table.setId(c.getString(1));
                table.setName(c.getString(2));
                table.setImage(c.getString(3));
                table.setDes(c.getString(4));
                table.setInfo(c.getString(5));
                table.setIngredient(c.getString(6));
                table.setListIngredient(c.getString(7));
                table.setMethod(c.getString(8));
                table.setTimeDetail(c.getString(9));
                table.setNutrition(c.getString(10));
                table.setListTp(c.getString(11));
                todoList.add(table);
            } while (c.moveToNext());
        }
        c.close();
        return todoList;
    }

    /**
     * A null item still inserts a row: its three columns are null and only the autoincrement id is
     * set.
     */
    final public void insertShoppingItem(ShoppingList item){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues value = new ContentValues();
        // Integer.valueOf boxes the recipe id, so the ternary can yield null and ContentValues
        // uses its Integer overload.
        value.put(SHOPPING_RECIPE_ID_COLUMN, item != null ? Integer.valueOf(item.getRecipe_id()) : null);
        value.put(SHOPPING_NAME_COLUMN, item != null ? item.getName() : null);
        value.put(SHOPPING_INGREDIENT_COLUMN, item != null ? item.getIngredient() : null);
        db.insert(SHOPPING_LIST_TABLE,null, value);
        db.close();
    }

    /**
     * Overwrites recipe_id, name and ingredient in the row whose primary key equals item.getId();
     * the id column itself stays the same.
     */
    final public void updateShoppingItem(ShoppingList item){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues value = new ContentValues();
        value.put(SHOPPING_RECIPE_ID_COLUMN, item != null ? Integer.valueOf(item.getRecipe_id()) : null);
        value.put(SHOPPING_NAME_COLUMN, item != null ? item.getName() : null);
        value.put(SHOPPING_INGREDIENT_COLUMN, item != null ? item.getIngredient() : null);
        // The key goes in as a string selection argument, for example id 7 becomes "7" for "id =
        // ?"; if no row has that id, nothing is changed.
        db.update(SHOPPING_LIST_TABLE, value, SHOPPING_ID_COLUMN + " = ?", new String[] {  String.valueOf(item != null ? Integer.valueOf(item.getId()) : null) });
        db.close();
    }

    /**
     * Builds one ShoppingList per row and copies the primary key, so an item can later be passed
     * to updateShoppingItem or deleteShoppingItem.
     */
    public final ArrayList<ShoppingList> getAllShoppingItems() {
        ArrayList<ShoppingList> todoList = new ArrayList<>();
        String sql = "SELECT  * FROM " + SHOPPING_LIST_TABLE;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(sql, null);
        if (c.moveToFirst()) {
            do {
                ShoppingList table = new ShoppingList();
                table.setId(c.getInt(0));
                table.setRecipe_id(c.getInt(1));
                table.setName(c.getString(2));
                table.setIngredient(c.getString(3));
                todoList.add(table);
            } while (c.moveToNext());
        }
        c.close();
        return todoList;
    }

    /**
     * Removes the row with this primary key; an id that is not stored removes nothing.
     */
    final public void deleteShoppingItem(int itemId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(SHOPPING_LIST_TABLE, SHOPPING_ID_COLUMN + " = ?", new String[] { String.valueOf(itemId)});
        db.close();
    }

}
