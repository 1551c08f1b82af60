/*
 * Builds a tabbed category browser. FragmentStatePagerAdapter asks getItem for a
 * CategoryPageFragment at each position, and each page shows its category's children in a
 * RecyclerView. Picking a child pushes a DishesListFragment through the shared
 * SwitchFragmentListener. The listener does not travel in the arguments Bundle, so it is set on
 * each page in instantiateItem and handed from the page to each dishes fragment before that
 * fragment is added.
 */
package hubble.bubble.place_details.categories;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hubble.bubble.SwitchFragmentListener;
import hubble.bubble.SwitchableFragment;
import hubble.bubble.models.Category;
import hubble.bubble.place_details.categories.list.CategoriesListAdapter;
import hubble.bubble.place_details.dishes.DishesListFragment;

import java.util.ArrayList;

/**
 * One tab per category; its page lists the category's children, and a child opens its dishes.
 */
public class CategoriesPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Category> categories;
    private SwitchFragmentListener switchFragmentListener;

    public CategoriesPagerAdapter(FragmentManager fm, ArrayList<Category> categories, SwitchFragmentListener switchFragmentListener) {
        super(fm);
        this.categories = categories;
        this.switchFragmentListener = switchFragmentListener;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem builds the page without the listener. The page receives it only in
        // instantiateItem.
        return CategoryPageFragment.newInstance(categories.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages restored from saved state come back through here too, so each gets the listener.
        CategoryPageFragment fragment = (CategoryPageFragment) super.instantiateItem(container, position);
        fragment.setSwitchFragmentListener(switchFragmentListener);
        return fragment;
    }

    @Override
    public int getCount() {
        // The tab count follows the categories list, so an empty list gives a pager with no pages.
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Tab titles are the category names, in the same positions as the pages.
        return categories.get(position).getName();
    }

    public static class CategoryPageFragment extends Fragment implements SwitchableFragment {
        /**
         * newInstance stores the category under this Bundle key, and onCreateView reads it back
         * under the same key.
         */
        private static final String ARG_CATEGORY = "category";
        /**
         * This field is not saved with the fragment, so it stays null after recreation until
         * setSwitchFragmentListener runs again.
         */
        private SwitchFragmentListener switchFragmentListener;

        public static CategoryPageFragment newInstance(Category category) {
            CategoryPageFragment fragment = new CategoryPageFragment();
            Bundle args = new Bundle();
            // The category goes into the arguments Bundle so it survives when the system recreates
            // the fragment. putParcelable requires Category to be Parcelable.
            args.putParcelable(ARG_CATEGORY, category);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void setSwitchFragmentListener(SwitchFragmentListener switchFragmentListener) {
            this.switchFragmentListener = switchFragmentListener;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            Category category = getArguments().getParcelable(ARG_CATEGORY);
            // The page is a bare RecyclerView built in code, and LinearLayoutManager gives it a
            // vertical list by default.
            RecyclerView recyclerView = new RecyclerView(getActivity());
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(new CategoriesListAdapter(category.getChilds(), onCategorySelectedListener));
            return recyclerView;
        }

        /**
         * This field initializer builds the handler when the fragment is constructed. The lambda
         * reads switchFragmentListener only when a child is picked, so the listener must be set by
         * then.
         */
        private CategoriesListAdapter.OnCategorySelectedListener onCategorySelectedListener = category -> {
            DishesListFragment fragment = DishesListFragment.newInstance(category);
            // The dishes fragment gets the same listener so it can push further fragments itself.
            fragment.setSwitchFragmentListener(switchFragmentListener);
            switchFragmentListener.addFragment(fragment, DishesListFragment.class.getName());
        };
    }
}
