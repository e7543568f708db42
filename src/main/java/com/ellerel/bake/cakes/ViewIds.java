package com.ellerel.bake.cakes;

/**
 * View ids the code looks up, by the name it uses for them. Each constant equals the R.id of
 * the view it names. Some names are aliases of another id in the same layout:
 * recyclerView, layoutNoData and tvNoData are the mRecyclerView, layoutError and tvMessage of
 * fragment_recipes_of_category (ListFragment and FavoritesFragment2 share that layout), and
 * tvDone is the tv_done of dialog_create_favourite.
 */
public final class ViewIds {
    public static final int btnRetry = R.id.btnRetry;
    public static final int edtName = R.id.edtName;
    public static final int emptyButton = R.id.emptyButton;
    public static final int emptyLayout = R.id.emptyLayout;
    public static final int emptyMessage = R.id.emptyMessage;
    public static final int imvBack = R.id.imvBack;
    public static final int imvCategory = R.id.imvCategory;
    public static final int imvCollapseCalo = R.id.imvCollapseCalo;
    public static final int imvFavorites = R.id.imvFavorites;
    public static final int imvFilter = R.id.imvFilter;
    public static final int imvLoading = R.id.imvLoading;
    public static final int imvSearch = R.id.imvSearch;
    public static final int imvShoppingList = R.id.imvShoppingList;
    public static final int imvTop = R.id.imvTop;
    public static final int ivCheck = R.id.ivCheck;
    public static final int ivExpand = R.id.ivExpand;
    public static final int ivHome = R.id.ivHome;
    public static final int ivImage = R.id.ivImage;
    public static final int ivListAction = R.id.ivListAction;
    public static final int ivLoading = R.id.ivLoading;
    public static final int ivRecipe = R.id.ivRecipe;
    public static final int layoutCategory = R.id.layoutCategory;
    public static final int layoutEmpty = R.id.layoutEmpty;
    public static final int layoutError = R.id.layoutError;
    public static final int layoutFavorites = R.id.layoutFavorites;
    public static final int layoutFilter = R.id.layoutFilter;
    public static final int layoutLoading = R.id.layoutLoading;
    public static final int layoutNoData = R.id.layoutError;
    public static final int layoutShoppingList = R.id.layoutShoppingList;
    public static final int layoutTop = R.id.layoutTop;
    public static final int llCancel = R.id.llCancel;
    public static final int loadingDialog = R.id.loadingDialog;
    public static final int mRecyclerView = R.id.mRecyclerView;
    public static final int mSwipeRefreshLayout = R.id.mSwipeRefreshLayout;
    public static final int rangeBarCalo = R.id.rangeBarCalo;
    public static final int recyclerView = R.id.mRecyclerView;
    public static final int rlCalo = R.id.rlCalo;
    public static final int rlDelete = R.id.rlDelete;
    public static final int rlError = R.id.rlError;
    public static final int rlItem = R.id.rlItem;
    public static final int rlLoading = R.id.rlLoading;
    public static final int swipeLayout = R.id.swipeLayout;
    public static final int tvCaloMax = R.id.tvCaloMax;
    public static final int tvCaloMin = R.id.tvCaloMin;
    public static final int tvCategory = R.id.tvCategory;
    public static final int tvDelete = R.id.tvDelete;
    public static final int tvDesc = R.id.tvDesc;
    public static final int tvDescription = R.id.tvDescription;
    public static final int tvDone = R.id.tv_done;
    public static final int tvEdit = R.id.tvEdit;
    public static final int tvEmptyMessage = R.id.tvEmptyMessage;
    public static final int tvError = R.id.tvError;
    public static final int tvErrorMessage = R.id.tvErrorMessage;
    public static final int tvFavCount = R.id.tvFavCount;
    public static final int tvFavorites = R.id.tvFavorites;
    public static final int tvFilter = R.id.tvFilter;
    public static final int tvIngredient = R.id.tvIngredient;
    public static final int tvListName = R.id.tvListName;
    public static final int tvMessage = R.id.tvMessage;
    public static final int tvName = R.id.tvName;
    public static final int tvNoData = R.id.tvMessage;
    public static final int tvShoppingList = R.id.tvShoppingList;
    public static final int tvShowMore = R.id.tvShowMore;
    public static final int tvSkill = R.id.tvSkill;
    public static final int tvTime = R.id.tvTime;
    public static final int tvTitle = R.id.tvTitle;
    public static final int tvTop = R.id.tvTop;
    public static final int vpCategory = R.id.vpCategory;

    private ViewIds() {
    }
}
