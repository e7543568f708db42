/*
 * Carries one recipe's detail as plain properties. Each property is read and written on its own,
 * with no checks or links between them, so any field may be null except tblId, which starts at 0.
 * The same object holds both the server's answer and the saved copy.
 */
package com.ellerel.bake.cakes.model;

/**
 * A recipe's full detail, as the server sends it and as it is saved in the database. edit marks
 * the favourites row whose delete button shows.
 */
public final class Detail {
    /**
     * Stays 0 until it is set; it is an int, unlike the String id.
     */
    private int tblId;
    /**
     * Kept as a String, while ShoppingList stores the same recipe as an Int recipe_id; the tests
     * see id "3" become recipe_id 3.
     */
    private String id;
    private String name;
    private String image;
    private String des;
    private String info;
    private String ingredient;
    private String listIngredient;
    private String method;
    private String timeDetail;
    private String nutrition;
    private String listTp;
    /**
     * Boxed, so it starts false but can be set to null.
     */
    private Boolean edit = false;

    public int getTblId() {
        return tblId;
    }

    public void setTblId(int tblId) {
        this.tblId = tblId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getIngredient() {
        return ingredient;
    }

    public void setIngredient(String ingredient) {
        this.ingredient = ingredient;
    }

    public String getListIngredient() {
        return listIngredient;
    }

    public void setListIngredient(String listIngredient) {
        this.listIngredient = listIngredient;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getTimeDetail() {
        return timeDetail;
    }

    public void setTimeDetail(String timeDetail) {
        this.timeDetail = timeDetail;
    }

    public String getNutrition() {
        return nutrition;
    }

    public void setNutrition(String nutrition) {
        this.nutrition = nutrition;
    }

    public String getListTp() {
        return listTp;
    }

    public void setListTp(String listTp) {
        this.listTp = listTp;
    }

    public Boolean getEdit() {
        return edit;
    }

    /**
     * Accepts null, after which getEdit returns null and unboxing it to a boolean throws a
     * NullPointerException.
     */
    public void setEdit(Boolean edit) {
        this.edit = edit;
    }
}
