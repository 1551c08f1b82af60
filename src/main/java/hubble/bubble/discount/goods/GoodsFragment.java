/*
 * Shows a list of goods supplied from outside, or a placeholder message when there are none.
 * setGoods must be called before the view is created, because onViewCreated reads the list only
 * once. It then either shows the placeholder error or attaches a GoodsAdapter to the RecyclerView.
 */
package hubble.bubble.discount.goods;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hubble.bubble.R;
import hubble.bubble.models.Good;
import hubble.bubble.widgets.PlaceHolderView;

import java.util.ArrayList;

/**
 * Fragment that implements goods functionality
 */

public class GoodsFragment extends Fragment {

    private ArrayList<Good> goods;

    private RecyclerView rvGoods;

    private PlaceHolderView placeHolderView;

    /**
     * Has effect only if called before onViewCreated. Later calls replace the field but do not
     * refresh the list on screen.
     */
    public void setGoods(ArrayList<Good> goods) {
        this.goods = goods;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goods, container, false);

        placeHolderView =
                view.findViewById(R.id.fragment_goods_place_holder_view);
        rvGoods =
                view.findViewById(R.id.fragment_goods_rv);
        // Linked here so that the placeholder is ready before onViewCreated may call showError on
        // it.
        placeHolderView.setDataContainer(rvGoods);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A null list and an empty list are handled the same way: the placeholder shows the
        // no-items message and no adapter is set.
        if (goods == null || goods.size() == 0) {
            placeHolderView.showError(getString(R.string.error_no_items),
                    R.drawable.ic_place_holder_goods);
            return;
        }

        GoodsAdapter goodsAdapter = new GoodsAdapter(goods);

        // A vertical linear layout manager is set just before the adapter, so the list can lay out
        // its rows.
        rvGoods.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvGoods.setAdapter(goodsAdapter);
    }
}
