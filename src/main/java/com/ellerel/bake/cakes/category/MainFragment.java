/*
 * Hosts the main screen: a five-page ViewPager, a bottom bar whose label and icon pairs act as tab
 * buttons, and a count of saved recipes. setupViews runs once the view exists. It reaches views
 * through findChildView's cache, installs the pager adapter and listeners, and subscribes to
 * RecipeBus so the count refreshes on the matching selection. onClick and highlightTab both rely
 * on the index order 0 to 4. onDestroyView disposes the subscription and empties the cache, and
 * setupViews builds both again when the view is recreated.
 */
package com.ellerel.bake.cakes.category;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;


import com.ellerel.bake.cakes.BaseFragment;
import com.ellerel.bake.cakes.MyAppication;
import com.ellerel.bake.cakes.R;
import com.ellerel.bake.cakes.adapter.TabPagerAdapter;
import com.ellerel.bake.cakes.custom.RecipeBus;
import com.ellerel.bake.cakes.database.DatabaseHelper;
import com.ellerel.bake.cakes.model.Detail;

import kotlin.collections.CollectionsKt;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Home screen with a five-page ViewPager and a bar of five label and icon pairs. Tapping a bar
 * item selects its page, and changing pages recolors the bar.
 */
final public class MainFragment extends BaseFragment
{
    /**
     * Assigned in onCreateView, but lookups go through getView instead.
     */
    private View rootView ;
    /**
     * Index i of this list and of navImageViews is the bar item for pager page i.
     */
    private ArrayList<TextView> navTextViews;
    private ArrayList<ImageView> navImageViews;
    /**
     * Created lazily by findChildView and emptied in onDestroyView, because cached views belong to
     * one view hierarchy.
     */
    private HashMap<Integer, View> childViewCache;
    /**
     * Null until setupViews subscribes; disposed in onDestroyView so the bus stops calling
     * updateFavoriteCount for a gone view.
     */
    private Disposable busSubscription;

    /**
     * An empty public constructor, which the fragment framework needs to recreate the fragment.
     */
    public MainFragment() {
        
    }

    // Tints the label and icon of the selected tab with the primary color, the others with the text color
    final public void highlightTab(int index) {
        // From API 23 getColor takes a theme, and a null theme is passed when the fragment has no
        // activity. An index outside 0..4 leaves every tab in the text color.
        int sdkInt = Build.VERSION.SDK_INT;
        // Both lists stay null until setupViews runs, so an earlier call changes nothing.
        if (this.navTextViews != null) {
            int position = 0;
            for (TextView textView : this.navTextViews) {
                int colorRes = position == index ? R.color.colorPrimary : R.color.text_color;
                Resources resources = this.getResources();
                int color;
                if (sdkInt >= 23) {
                    Activity activity = this.getActivity();
                    color = resources.getColor(colorRes, activity != null ? activity.getTheme() : null);
                } else {
                    color = resources.getColor(colorRes);
                }
                textView.setTextColor(color);
                position++;
            }
        }
        if (this.navImageViews != null) {
            int position = 0;
            for (ImageView imageView : this.navImageViews) {
                int colorRes = position == index ? R.color.colorPrimary : R.color.text_color;
                Resources resources = this.getResources();
                int color;
                if (sdkInt >= 23) {
                    Activity activity = this.getActivity();
                    color = resources.getColor(colorRes, activity != null ? activity.getTheme() : null);
                } else {
                    color = resources.getColor(colorRes);
                }
                // Applies the color as a filter over the icon, so the icon is drawn in that single
                // color.
                imageView.setColorFilter(color);
                position++;
            }
        }
    }

    /**
     * Shows the number of saved recipes. If the application or its database helper is null, the
     * appended null Integer makes the label read "null".
     */
    final public void updateFavoriteCount() {
        // Looked up through the cache, so repeated refreshes from the bus do not search the
        // hierarchy again.
        TextView textView  = (TextView) findChildView(R.id.tvFavCount);
        StringBuilder sb = new StringBuilder().append("");
        ArrayList<Detail> details = null ;
        MyAppication application = MyAppication.Companion.getInstance();
        DatabaseHelper databaseHelper = application != null ? application.getDatabaseHelper() : null;
        if (databaseHelper != null) {
            // The count comes from loading every saved detail and taking the list's size.
            details = databaseHelper.getAllDetails();
        }

        // For example, with 3 saved recipes the label reads "3".
        String str = sb.append(details != null ? Integer.valueOf(details.size()) : null).toString();
        textView.setText(str);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up only here, after onCreateView, because findChildView needs getView()
        // to be non-null.
        this.setupViews();
    }

    @Override
    public void clearViewCache() {
        HashMap<Integer, View> cache = this.childViewCache;
        if (cache != null) {
            // Only removes entries; the map itself is kept for the next findChildView call.
            cache.clear();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (busSubscription != null) {
            // After disposal the field still holds the old subscription until setupViews replaces
            // it.
            busSubscription.dispose();
        }
        // The cache must be emptied once the view is gone. Otherwise a recreated view would get
        // references into the old hierarchy.
        this.clearViewCache();
    }

    @Override
    public View onCreateView(LayoutInflater  inflater, ViewGroup container, Bundle savedInstanceState){
        // The inflated view is kept in rootView as well as returned.
        return rootView = inflater.inflate(R.layout.fragment_main, container, false);
    }


    final public void setupViews() {
        // The favorites count is filled first; it does not depend on the bar lists built below.
        updateFavoriteCount();
        // The list order must match the page indices 0..4 used by highlightTab and onClick.
        navTextViews = CollectionsKt.arrayListOf(((TextView) findChildView(R.id.tvTop)),((TextView) findChildView(R.id.tvCategory)),((TextView) findChildView(R.id.tvFilter)),((TextView) findChildView(R.id.tvShoppingList)),((TextView) findChildView(R.id.tvFavorites)));
        // Built in the same order as navTextViews, so one index picks the label and icon of the
        // same item.
        navImageViews = CollectionsKt.arrayListOf(((ImageView) findChildView(R.id.imvTop)), (ImageView) findChildView(R.id.imvCategory), (ImageView) findChildView(R.id.imvFilter), (ImageView) findChildView(R.id.imvShoppingList), (ImageView) findChildView(R.id.imvFavorites));

        ViewPager vpCategory = (ViewPager) findChildView(R.id.vpCategory);
        FragmentActivity activity = this.getActivity();


        FragmentManager fragmentManager ;
        if (activity != null) {
           fragmentManager = activity.getSupportFragmentManager();
        }else{
            fragmentManager = null;
        }
        // Fails fast when the fragment has no activity instead of leaving the pager without an
        // adapter.
        if (fragmentManager == null) {
            throw new NullPointerException();
        } else {
            // The pager is given the activity's fragment manager rather than this fragment's child
            // manager, so the activity manages the tab pages.
            vpCategory.setAdapter(new TabPagerAdapter(fragmentManager));
            // findChildView returns the cached pager for the same id, so vpCategory, vpCategory1
            // and vpCategory2 are one view.
            ViewPager vpCategory1 = (ViewPager) findChildView(R.id.vpCategory);
            // Five pages are at most four apart, so a limit of 5 keeps every page alive and
            // switching tabs never recreates one.
            vpCategory1.setOffscreenPageLimit(5);

            // Setting the adapter does not call onPageSelected for page 0, so the first tab is
            // highlighted here.
            this.highlightTab(0);
            ViewPager vpCategory2 = (ViewPager) findChildView(R.id.vpCategory);
            // Only onPageSelected reacts. It fires for swipes and for setCurrentItem calls from
            // the bar alike.
            vpCategory2.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                final public void onPageSelected(int position) {
                    highlightTab(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // All five bar containers send their taps to this fragment's onClick.
            this.findChildView(R.id.layoutCategory).setOnClickListener(this);
            this.findChildView(R.id.layoutTop).setOnClickListener(this);
            this.findChildView(R.id.layoutFavorites).setOnClickListener(this);
            this.findChildView(R.id.layoutShoppingList).setOnClickListener(this);
            this.findChildView(R.id.layoutFilter).setOnClickListener(this);


            // When either the bus or its stream is null, no subscription is made and the count
            // refreshes only when the view is set up again.
            RecipeBus allActivityBus = RecipeBus.getInstance();
            Observable<Integer> allActivitySelection = allActivityBus != null ? allActivityBus.getSelections() : null;
            if (allActivitySelection != null) {
                // The returned Disposable is kept so onDestroyView can end the subscription.
                busSubscription = allActivitySelection.subscribe(new Consumer<Integer>() {
                    @Override
                    final public void accept(Integer category) {
                        // Only a non-null value equal to RecipeBus's type category refreshes the
                        // favorites count.
                        int typeCategory = RecipeBus.Companion.getTypeCategory();
                        if (category != null && category.intValue()== typeCategory) {
                            updateFavoriteCount();
                        }

                    }
                });
            }
        }
    }

    @Override
    public void onClick(View view) {
        // BaseFragment's onClick does nothing, so the switch below decides the outcome.
        super.onClick(view);
        ViewPager vpCategory;
        // These page indices must match the navTextViews order: 0 Top, 1 Category, 2 Filter, 3
        // Shopping List, 4 Favorites.
        switch(view.getId()) {
            // An id other than these five matches no case and leaves the pager where it is.
            case R.id.layoutCategory:
                vpCategory = (ViewPager) this.findChildView(R.id.vpCategory);
                vpCategory.setCurrentItem(1);
                break;

            case R.id.layoutFavorites:
                vpCategory = (ViewPager) this.findChildView(R.id.vpCategory);
                vpCategory.setCurrentItem(4);
                break;

            case R.id.layoutFilter:
                vpCategory = (ViewPager) this.findChildView(R.id.vpCategory);
                vpCategory.setCurrentItem(2);
                break;

            case R.id.layoutShoppingList:
                vpCategory = (ViewPager) this.findChildView(R.id.vpCategory);
                vpCategory.setCurrentItem(3);
                break;

            case R.id.layoutTop:
                vpCategory = (ViewPager) this.findChildView(R.id.vpCategory);
                vpCategory.setCurrentItem(0);
                break;
        }

    }

    /**
     * Caches lookups by id. With no root view it returns null and caches nothing. An id not found
     * is stored as null and looked up again on the next call.
     */
    public View findChildView(int id) {
        // Created on first use, so clearViewCache before any lookup finds nothing to clear.
        if (this.childViewCache == null) {
            this.childViewCache = new HashMap<>();
        }

        View view = this.childViewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            // For example, the first call for R.id.vpCategory searches the tree and stores the
            // pager, and later calls return it until onDestroyView clears the map.
            this.childViewCache.put(id, view);
        }

        return view;
    }
}
