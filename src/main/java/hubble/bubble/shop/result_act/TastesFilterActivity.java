/*
 * Shows fifty generated taste items in a RecyclerView with a collapsible search bar, and hands
 * every click and search edit to a TasteImpl. onCreate inflates the layout and builds the UI, then
 * colors the system bars. The adapter's starting checked ids come from the launching intent. The
 * search bar is measured on its first layout and then hidden, and that width is later passed to
 * TasteImpl when search opens. The done ripple passes the adapter's checked ids to TasteImpl.
 */
package hubble.bubble.shop.result_act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import hubble.bubble.R;
import hubble.bubble.models.TasteItem;
import hubble.bubble.shop.adapters.TasteAdapter;
import hubble.bubble.shop.presenters.impl.TasteImpl;
import hubble.bubble.utils.Consts;
import hubble.bubble.widgets.FontEditText;
import hubble.bubble.widgets.RippleEffectFrameLayout;

import java.util.ArrayList;

public class TastesFilterActivity extends AppCompatActivity {

    public static final int TASTE_REQ_CODE = 23;
    private RelativeLayout mRoot, rlSearch;
    private FontEditText etSearch;
    private TasteImpl mImplementor;
    private ImageView closeSearch;
    private RippleEffectFrameLayout reDone;
    private ImageButton ibSearch, ibBack;
    /**
     * Width of the search bar from its first layout. It stays 0 until that layout runs, so a
     * search click before then passes 0.
     */
    private int tmpSearchWidth;
    private RecyclerView rvTastes;
    private TasteAdapter mTasteAdapter;
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every edit with the whole current text, so TasteImpl filters from scratch
            // each time rather than from the previous query.
            mImplementor.onSearchApply(s.toString(), mTasteAdapter);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tastes_filter);
        mImplementor = new TasteImpl();
        // Must follow setContentView, because initUi looks up its views in that layout.
        initUi(getMultyChoice());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ContextCompat.getColor(getBaseContext(), R.color.gold);
            getWindow().setStatusBarColor(getResources().getColor(R.color.white));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.black));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Makes status bar icons dark so they stay visible on the white status bar set
                // above. The flag exists only from M onward.
                mRoot.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    private boolean getMultyChoice() {
        // Defaults to false when the launching intent lacks the extra.
        return getIntent().getBooleanExtra(Consts.IS_MULTY_CHOICE, false);
    }

    private void applyCheckedIds() {
        Intent intent = getIntent();
        // With no TASTE_IDS extra the adapter keeps its initial checks. The cast is unchecked, so
        // the extra must be an ArrayList of Long.
        if(intent.hasExtra(Consts.TASTE_IDS))
            mTasteAdapter.setCheckedIds((ArrayList<Long>) intent.getSerializableExtra(Consts.TASTE_IDS));
    }

    private void initUi(boolean isMultyChoice) {
        ibBack = (ImageButton) findViewById(R.id.taste_ib_back);
        mRoot = (RelativeLayout) findViewById(R.id.tastes_root);
        rvTastes = (RecyclerView)findViewById(R.id.rv_taste_list);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setStackFromEnd(false);
        rvTastes.setLayoutManager(llm);
        mTasteAdapter = new TasteAdapter(getFakeData());
        rvTastes.setAdapter(mTasteAdapter);
        // Must come after the adapter is created and set, since it writes into mTasteAdapter.
        applyCheckedIds();
        // search
        rlSearch = (RelativeLayout)findViewById(R.id.rl_taste_search);
        etSearch = (FontEditText)findViewById(R.id.et_taste_search);
        closeSearch = (ImageView)findViewById(R.id.iv_taste_close_search);
        ibSearch = (ImageButton)findViewById(R.id.ib_taste_toolbar_search);
        reDone = (RippleEffectFrameLayout) findViewById(R.id.re_done);

        // The bar has to be laid out visible once so its width is known. The listener records that
        // width, hides the bar and removes itself, so later layouts (including GONE ones that
        // report 0) never overwrite the width or hide the bar again.
        rlSearch.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                tmpSearchWidth = rlSearch.getWidth();
                rlSearch.setVisibility(View.GONE);
                rlSearch.removeOnLayoutChangeListener(this);
            }
        });

        reDone.setOnRippleCompleteListener(rippleView -> mImplementor.onDoneClick(TastesFilterActivity.this,
                mTasteAdapter.getCheckedIds()));

        ibSearch.setOnClickListener(view -> mImplementor.onSearchClick(rlSearch, tmpSearchWidth));

        closeSearch.setOnClickListener(view -> mImplementor.onSearchClose(rlSearch, etSearch));

        ibBack.setOnClickListener(view -> mImplementor.onBackClick(TastesFilterActivity.this));

        etSearch.addTextChangedListener(searchTextWatcher);

    }

    /**
     * Produces ids 0 to 49 named "Taste 0" to "Taste 49", in that order.
     */
    private ArrayList<TasteItem> getFakeData() {
        ArrayList<TasteItem> tastes = new ArrayList<>();
        for(int i=0; i < 50; i++) {
            TasteItem taste = new TasteItem();
            taste.setId(i);
            taste.setName("Taste " + i);
            tastes.add(taste);
        }
        return tastes;
    }
}
