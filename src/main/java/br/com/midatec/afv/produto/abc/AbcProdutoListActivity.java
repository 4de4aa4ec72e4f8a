/*
 * Shows the best-selling products of an ABC curve in three tabs, A, B and C. onCreate reads the
 * curve type, the representative and a month count from the intent and adds a CurvaAbcTaskFragment
 * that fetches the items. Its success callback tags each item with a range by running percentage,
 * and only then creates the pager adapter. For each tab, SectionsPagerAdapter filters the shared
 * itemProdutoAbcList by the tab title. PlaceholderFragment receives that subset through its
 * arguments and lists it with CurvaAbcAdapter.
 */
package br.com.midatec.afv.produto.abc;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dashboard.abc.dialog.CurvaAbcAdapter;
import br.com.midatec.afv.dashboard.abc.model.ItemAbc;
import br.com.midatec.afv.metas.task.CurvaAbcTaskFragment;
import br.com.midatec.sinc.model.Representante;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.FormatUtil;

import com.google.android.material.tabs.TabLayout;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;

public class AbcProdutoListActivity extends BaseAppCompactActivity {

    public final static String EXTRA_TITLE = "extra_title";
    public final static String EXTRA_REPRESENTANTE = "extra_representante";
    public final static String EXTRA_QUANTIDADE_MESES = "extra_quantidade_meses";

    /**
     * Starts empty and is replaced in onSuccess. SectionsPagerAdapter reads it each time it builds
     * a page, so its ranges must be set before the adapter exists.
     */
    private ArrayList<ItemAbc> itemProdutoAbcList = new ArrayList<>();

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    /**
     * Used for the title and passed by name to every tab fragment.
     */
    private ItemAbc.Tipo mTipo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abc_produto_list);
        bindToolbar();
        mViewPager = (ViewPager) findViewById(R.id.container);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);

        // The EXTRA_TITLE key carries the curve type enum, not a string. Without it no task is
        // started and no pager adapter is set, so the tabs stay empty.
        mTipo = (ItemAbc.Tipo) getIntent().getSerializableExtra(EXTRA_TITLE);

        if (mTipo != null) {
            setTitle(getString(R.string.produtos_mais_vendidos, FormatUtil.capitalize(mTipo.name())));
            Representante representante = getIntent().getParcelableExtra(EXTRA_REPRESENTANTE);
            // Defaults to -1 when the extra is absent, and that value is passed to the task
            // unchanged.
            int mesesVigencia = getIntent().getIntExtra(EXTRA_QUANTIDADE_MESES, -1);
            TaskFragment taskFragment = CurvaAbcTaskFragment.newInstance(mTipo, representante, mesesVigencia);
            taskFragment.attachListener(new TaskFragment.OnTaskListener() {
                @Override
                public void onBegin(int i) {
                    showLoad(R.string.pesquisando);
                }

                @Override
                public void onUpdate(Progress progress, Progress progress1) {

                }

                @Override
                public void onError(int i, Exception e) {
                    hideLoad();
                }

                @Override
                public void onFinish(TaskFragment taskFragment) {
                    taskFragment.finish(getSupportFragmentManager());
                }

                @Override
                public void onSuccess(int i, Object o) {
                    // The task result is assumed to be an ArrayList of ItemAbc.
                    itemProdutoAbcList = (ArrayList<ItemAbc>) o;
                    int count = itemProdutoAbcList.size();
                    double somatoria = 0;
                    for (int position = 0; position < count; position++) {
                        ItemAbc curvaAbcProduto = itemProdutoAbcList.get(position);

                        // The test uses the running sum before the current item's percentage is
                        // added. An item is A while that sum is at most 80, B while it is above 80
                        // and below 95, and C once it reaches 95 or when its value is 0. Example
                        // with percentages 50, 25, 10, 8, 7: the sums seen are 0, 50, 75, 85 and
                        // 93, giving A, A, A, B, B. Every item gets a range.
                        if (curvaAbcProduto.getValor() != 0 && !(somatoria >= 95)) {
                            if (somatoria <= 80) {
                                somatoria += curvaAbcProduto.getPercentual();
                                curvaAbcProduto.setRange("A");
                            } else if (somatoria > 80 && somatoria < 95) {
                                somatoria += curvaAbcProduto.getPercentual();
                                curvaAbcProduto.setRange("B");
                            }
                        } else {
                            somatoria += curvaAbcProduto.getPercentual();
                            curvaAbcProduto.setRange("C");
                        }
                    }

                    // Created only after classification, because getItem filters by range.
                    mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

                    //Set up the ViewPager with the sections adapter.
                    mViewPager.setOffscreenPageLimit(3);
                    mViewPager.setAdapter(mSectionsPagerAdapter);

                    // Tab labels come from getPageTitle.
                    mTabLayout.setupWithViewPager(mViewPager);

                    hideLoad();
                }

                @Override
                public Context getmContext() {
                    return null;
                }
            });

            FragmentManager fragmentManager = getSupportFragmentManager();
            // A task fragment left under the same tag, for example after the activity is
            // recreated, is removed so that only the new one reports back.
            Fragment fragment = fragmentManager.findFragmentByTag("BUSCA_CURVA_PRODUTOS");
            if (fragment != null) {
                fragmentManager.beginTransaction().remove(fragment).commit();
            }

            // Allowing state loss avoids an exception if the state was already saved when onCreate
            // runs this commit.
            getSupportFragmentManager().beginTransaction().add(taskFragment, "BUSCA_CURVA_PRODUTOS").commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed and does nothing else.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Um adapter que retorna um fragment correspondente a cada
     * uma das seções.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The title "A", "B" or "C" is compared with each item's range, ignoring case. Null
            // items and items with no range are left out.
            final String page = String.valueOf(getPageTitle(position));
            Collection<ItemAbc> result = Collections2.filter(itemProdutoAbcList, new Predicate<ItemAbc>() {
                @Override
                public boolean apply(ItemAbc input) {
                    return input != null && input.getRange() != null
                            && input.getRange().equalsIgnoreCase(page);
                }
            });
            // Guava's filter returns a live view, so the items are copied into an ArrayList for
            // the Bundle.
            return PlaceholderFragment.newInstance(new ArrayList<>(result), mTipo);
        }

        @Override
        public int getCount() {
            // Must match the three titles in getPageTitle; any other position would get a null
            // title.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "A";
                case 1:
                    return "B";
                case 2:
                    return "C";
            }
            return null;
        }
    }

    /**
     * Um fragmento que mostra os produtos.
     */
    public static class PlaceholderFragment extends Fragment {

        private static final String ARG_SECTION_NUMBER = "section_number";
        private static final String ARG_TYPE_ABC = "type_abc";

        public PlaceholderFragment() {
        }

        /**
         * Retorna uma nova instancia do {@link PlaceholderFragment} com os argumentos:
         *
         * @param list lista de produtos.
         * @param tipo tipo de abc
         * @return placeholder fragment instance
         */
        public static PlaceholderFragment newInstance(ArrayList<ItemAbc> list, ItemAbc.Tipo tipo) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            // The item list is stored under the key named section_number.
            args.putParcelableArrayList(ARG_SECTION_NUMBER, list);
            // The type is kept by enum name, or null, and rebuilt with valueOf in onCreateView.
            args.putString(ARG_TYPE_ABC, tipo != null ? tipo.name() : null);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_produtomaisvendido, container, false);
            ItemAbc.Tipo tipo = null;
            if (getArguments() != null) {
                String type = getArguments().getString(ARG_TYPE_ABC);
                if (type != null) {
                    // The name was written from the same enum, so valueOf finds it.
                    tipo = ItemAbc.Tipo.valueOf(type);
                }
            }
            RecyclerView.Adapter adapter = new CurvaAbcAdapter(getContext(),
                    getArguments().getParcelableArrayList(ARG_SECTION_NUMBER), tipo);
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
            recyclerView.setAdapter(adapter);
            // Scrolls to the top only when the list has items.
            if (recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0) {
                recyclerView.smoothScrollToPosition(0);
            }
            return rootView;
        }
    }
}
