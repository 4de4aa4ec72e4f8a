/*
 * Drives a product filter screen with several inputs: a price range (a RangeSeekBar kept in step
 * with two money fields), a stock range (two decimal fields), three on/off checkboxes, and a list
 * of filter groups whose items the user can pick. Every input writes into one map, mSelectedItens,
 * keyed by Filtro. Aplicar validates the fields and hands that live map and the search text to the
 * host callback. startFiltro works out the seekbar's absolute range from the products and the
 * price factor and discount, then runs a background task that builds the group list. Two flags,
 * mIsChangedSeekBar and mInitValuesSeekBar, stop the seekbar and the price fields from echoing
 * updates back and forth.
 */
package br.com.midatec.afv.produto;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import animation.RecyclerAnimation;
import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.AbstractGrupo;
import br.com.midatec.afv.dados.ComPrecoGrupo;
import br.com.midatec.afv.dados.EstoqueGrupo;
import br.com.midatec.afv.dados.EstoqueRangeGrupo;
import br.com.midatec.afv.dados.Filtro;
import br.com.midatec.afv.dados.ImagemGrupo;
import br.com.midatec.afv.dados.PrecoGrupo;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.persistence.ListaRep;
import br.com.midatec.afv.preco.CriaFiltroTaskFragment;
import br.com.midatec.afv.produto.filtro.FilterItemListAdapter;
import br.com.midatec.afv.produto.filtro.FilterListAdapter;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.MonetarioTextWatcher;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.ViewUtil;
import br.com.midatec.util.view.RangeSeekBar;

import com.google.android.material.textfield.TextInputLayout;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FiltroFragment extends Fragment implements OnDoneListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Keys for the arguments bundle built in newInstance. ARG_FATOR_DESCONTO carries the financial
     * factor, and the same key is reused for that factor in the saved state.
     */
    private static final String ARG_CASAS_DECIMAIS = "arg_casas_decimais";
    private static final String ARG_PRECOS_CHECKED = "arg_precos_checked";
    private static final String ARG_ESTOQUE_CHECKED = "arg_estoque_checked";
    private static final String ARG_FILTRO_ESTOQUE = "arg_filtro_estoque";
    private static final String ARG_FATOR_DESCONTO = "arg_fator_desconto";
    private static final String ARG_DESCONTO = "arg_desconto";

    /**
     * Keys for onSaveInstanceState and onViewStateRestored. ARG_SEARCH_TEXT below is also a
     * saved-state key, not an argument.
     */
    private static final String EXTRA_MIN_VALUE = "extra_min_value";
    private static final String EXTRA_MAX_VALUE = "extra_max_value";
    private static final String EXTRA_ORIGINAL_MIN_VALUE = "extra_original_min_value";
    private static final String EXTRA_ORIGINAL_MAX_VALUE = "extra_original_max_value";
    private static final String ARG_SEARCH_TEXT = "arg_search_text";

    private CheckBox mCheckBoxEstoque;
    private CheckBox mCheckBoxImagens;
    private CheckBox mCheckBoxPrecos;
    private TextInputLayout mTextInputPesquisar;
    private TextView mMessageSearchEmpty;

    /**
     * Number of decimal places used for formatting the fields, for MathUtil.Arre rounding, for the
     * seekbar scale and for the BigDecimal scale of the stock bounds.
     */
    private int mCasasDecimais;

    private CriaFiltroTaskFragment mFiltroTask;

    private FilterItemListAdapter mFilterItemListAdapter;
    private FilterListAdapter mFilterListAdapter;
    /**
     * Selected filters. Checkbox and range filters store their group inside the key's item list
     * and map to Collections.EMPTY_LIST. Group filters map to the list of picked items, which is
     * also handed to the item adapter. A new HashMap from refreshFiltros can replace this map.
     */
    private HashMap<Filtro, List<AbstractGrupo<AbsProduto>>> mSelectedItens = new HashMap<>();

    private EditText mEditTextValorMinimo;
    private EditText mEditTextValorMaximo;
    private EditText mEditTextEstoqueDe;
    private EditText mEditTextEstoqueAte;

    /**
     * Re-entry guard. It is true while one side (seekbar or price field) is pushing values into
     * the other, so the other side's listener does not push them back.
     */
    private boolean mIsChangedSeekBar = false;
    /**
     * Stays false until the seekbar range has been set, in startFiltro or in the restore runnable.
     * Until then the price-field watchers only record mMinValue and mMaxValue and leave the
     * seekbar alone.
     */
    private boolean mInitValuesSeekBar = false;

    /**
     * Last values parsed from the min and max price fields. They are saved and restored across
     * state loss and clamped into the seekbar range on restore.
     */
    private double mMinValue = 0;
    private double mMaxValue = 0;
    
    // Store the original absolute range values to ensure they never get modified
    private double mOriginalMinValue = 0;
    private double mOriginalMaxValue = 0;

    /**
     * Multiplier applied to raw product prices before the discount. The value 1 only holds until
     * onCreateView reads the arguments.
     */
    private double mFatorFinanceiro = 1;
    /**
     * Discount percentage taken off the factored price: for example, 10 on 50.00 gives 50.00 -
     * 5.00 = 45.00.
     */
    private double mDesconto;

    private FiltroProdutoCallBack mCallBack;
    private TextView mTextViewErroMensagem;
    private TextView mTextViewErroEstoqueMensagem;
    private Button buttonAplicar;
    private Button buttonLimpar;

    private RangeSeekBar<Double> mSeekBar;
    private RecyclerView mRecyclerViewFiltro;
    /**
     * Source products for the range and the group task. setProdutoList and refreshFiltros assign
     * the caller's list reference directly.
     */
    private List<Produto> mProdutoList = new ArrayList<>();
    private View mProgressBar;
    private SearchView mSearchViewFiltro;
    private ImageView imageViewVoltar;
    private TextView textViewTitleFiltro;
    private RelativeLayout mRelativeNavBar;

    public FiltroFragment() {
    }

    /**
     * A button press counts as user input, so true is passed as the last callback argument.
     */
    private void aplicarFiltros() {
        aplicarFiltros(true);
    }

    /**
     * Switches from the item list of one group back to the list of groups. A hidden Limpar button
     * marks that the item list is showing, because onSelectFilter hides it, so a second call does
     * nothing.
     */
    private void backToFiltros(boolean hasAnimation) {
        if (buttonLimpar.getVisibility() == View.GONE) {
            mMessageSearchEmpty.setVisibility(View.GONE);
            mSearchViewFiltro.setVisibility(View.GONE);
            mSearchViewFiltro.setQuery(null, false);
            mRelativeNavBar.setVisibility(View.GONE);
            linearLayoutContent.setVisibility(View.VISIBLE);
            buttonLimpar.setVisibility(View.VISIBLE);
            // The group adapter gets the current selection map before it is reattached, so it
            // shows picks made in the item list and a map swapped in by refreshFiltros.
            mFilterListAdapter.updateSelection(mSelectedItens);
            mRecyclerViewFiltro.setAdapter(mFilterListAdapter);
            if (hasAnimation) {
                RecyclerAnimation.runLayoutAnimation(getActivity(), mRecyclerViewFiltro, true);
            }
        }
    }

    /**
     * Both adapters start empty. The group adapter receives the shared selection map, and this
     * fragment acts as listener for both.
     */
    private void bindRecyclerView() {
        mFilterListAdapter = new FilterListAdapter(getContext(), new ArrayList<>(), mSelectedItens, this);
        mFilterItemListAdapter = new FilterItemListAdapter(getContext(), new ArrayList<>(), null, new ArrayList<>(), this);
        mRecyclerViewFiltro.setAdapter(mFilterListAdapter);
    }

    /**
     * Each change to the query refilters the item adapter and hands it the empty-result check.
     */
    private void bindSearchView() {
        mSearchViewFiltro.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView itself. Filtering
                // happens only on text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mFilterItemListAdapter.filter(newText, checkSearchEmpty());
                return false;
            }
        });
    }

    @NonNull
    private Runnable checkSearchEmpty() {
        return new Runnable() {
            @Override
            public void run() {
                mMessageSearchEmpty.setVisibility(mFilterItemListAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        };
    }

    /**
     * Resets every input: the price fields to the seekbar's absolute bounds, the stock fields and
     * the search text to empty, the seekbar thumbs, the checkboxes, and the selection map with its
     * group list.
     */
    private void cleanFiltros() {
        mTextViewErroMensagem.setVisibility(View.GONE);
        ViewUtil.setValue(FormatUtil.toDecimal(mSeekBar.getAbsoluteMinValue(), mCasasDecimais), mEditTextValorMinimo);
        ViewUtil.setValue(FormatUtil.toDecimal(mSeekBar.getAbsoluteMaxValue(), mCasasDecimais), mEditTextValorMaximo);
        ViewUtil.setValue("", mEditTextEstoqueDe);
        ViewUtil.setValue("", mEditTextEstoqueAte);
        mSeekBar.resetSelectedValues();
        //limpando os itens já selecionados
        mSelectedItens.clear();
        mFilterListAdapter.clearItens();
        mRecyclerViewFiltro.setAdapter(mFilterListAdapter);
        mCheckBoxEstoque.setChecked(false);
        mCheckBoxImagens.setChecked(false);
        mCheckBoxPrecos.setChecked(false);
        ViewUtil.setValue("", mTextInputPesquisar);
    }

    /**
     * Writes the given bounds into both price fields with mCasasDecimais places. It returns early
     * only when both are NaN, so a single NaN is still formatted.
     */
    private void exibeValoresSeekBar(double min, double max) {
        android.util.Log.d("FiltroFragment", "exibeValoresSeekBar called - min: " + min + ", max: " + max + ", mIsChangedSeekBar: " + mIsChangedSeekBar);
        
        // Skips the write only when both values are missing.
        if (Double.isNaN(min) && Double.isNaN(max)) return;
        
        String minText = FormatUtil.toDecimal(min, mCasasDecimais);
        String maxText = FormatUtil.toDecimal(max, mCasasDecimais);
        
        android.util.Log.d("FiltroFragment", "Setting EditText values - min: '" + minText + "', max: '" + maxText + "'");
        
        mEditTextValorMinimo.setText(minText);
        mEditTextValorMaximo.setText(maxText);
    }

    /**
     * Only the product list bypasses the bundle. It stays in a field, which setRetainInstance
     * keeps across configuration changes.
     */
    public static FiltroFragment newInstance(List<Produto> produtos, int casasDecimais,
                                             boolean exibirPrecos, boolean exibirEstoque,
                                             boolean exibirFiltroEstoque, double fatorFinanceiro, double desconto) {
        FiltroFragment fragment = new FiltroFragment();
        fragment.setProdutoList(produtos);
        Bundle args = new Bundle();
        args.putInt(ARG_CASAS_DECIMAIS, casasDecimais);
        args.putBoolean(ARG_PRECOS_CHECKED, exibirPrecos);
        args.putBoolean(ARG_ESTOQUE_CHECKED, exibirEstoque);
        args.putBoolean(ARG_FILTRO_ESTOQUE, exibirFiltroEstoque);
        args.putDouble(ARG_FATOR_DESCONTO, fatorFinanceiro);
        args.putDouble(ARG_DESCONTO, desconto);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clears the screen, then tells the host so it can drop its own filtering.
     */
    private void resetFiltros() {
        cleanFiltros();
        if (mCallBack != null) {
            mCallBack.onReset();
        }
    }

    private void setProdutoList(List<Produto> produtoList) {
        mProdutoList = produtoList;
    }

    /**
     * Rebuilds the stock range entry from the two raw field texts. The entry is kept only while at
     * least one text is non-empty. For example, "5" and "" give an EstoqueRangeGrupo of 5.0 to -1,
     * and two empty texts remove the entry entirely.
     */
    private void setRangeEstoqueFiltro(String minimo, String maximo) {
        // Empty, ".", "-" or "-." become -1 for that side. Anything else is cut down to mCasasDecimais
        // places with FLOOR, so with 2 places "12.349" gives 12.34 and "-1.255" gives -1.26.
        double min = StringUtils.isNullOrEmpty(minimo)
                || ".".equals(minimo)
                || "-".equals(minimo) || "-.".equals(minimo)
                ? -1 : new BigDecimal(minimo).setScale(mCasasDecimais, RoundingMode.FLOOR).doubleValue();
        // Same rules as the minimum: a placeholder text gives -1, and any other text is floored to
        // mCasasDecimais places.
        double max = StringUtils.isNullOrEmpty(maximo) || ".".equals(maximo)
                || "-".equals(maximo) || "-.".equals(maximo)
                ? -1 : new BigDecimal(maximo).setScale(mCasasDecimais, RoundingMode.FLOOR).doubleValue();

        List<AbstractGrupo<AbsProduto>> list = new ArrayList<>();
        list.add(new EstoqueRangeGrupo(min, max, mCasasDecimais));

        Filtro filtro = new Filtro(EstoqueRangeGrupo.KEY, list);
        // HashMap.put keeps the old key object when an equal key is already present, so the old
        // entry is removed first to store the key holding the new bounds. The removal only matches
        // if Filtro equality is not plain identity, because the key here is a new object.
        mSelectedItens.remove(filtro);

        // A lone "." or "-" still counts as non-empty, so the entry is kept with -1 for that side.
        if ((!StringUtils.isNullOrEmpty(minimo) || !StringUtils.isNullOrEmpty(maximo))) {
            mSelectedItens.put(filtro, Collections.EMPTY_LIST);
        }
    }

    /**
     * Unlike the stock range, the price range entry is always stored, even at the seekbar's full
     * bounds. The PrecoGrupo also carries the current factor and discount.
     */
    private void setRangePrecoFiltro(double min, double max) {

        List<AbstractGrupo<AbsProduto>> list = new ArrayList<>();
        list.add(new PrecoGrupo(min, max, mCasasDecimais, mFatorFinanceiro, mDesconto));

        Filtro filtro = new Filtro(PrecoGrupo.KEY, list);

        //Se já existe no HashMap remove, pois os valores serão atualizados
        mSelectedItens.remove(filtro);
        // Putting the new key right after removing the old one replaces the stored PrecoGrupo, not
        // just the value.
        mSelectedItens.put(filtro, Collections.EMPTY_LIST);
    }

    /**
     * Hooks the seekbar to the price fields and the price filter. It does nothing if the view has
     * not been bound yet.
     */
    private void setupSeekBarListener() {
        if (mSeekBar == null) {
            android.util.Log.d("FiltroFragment", "setupSeekBarListener: mSeekBar is null");
            return;
        }
        
        android.util.Log.d("FiltroFragment", "Setting up seekbar listener");
        mSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                android.util.Log.d("FiltroFragment", "SeekBar touched");
                // Stops scrolling parents from taking over the gesture while a thumb is dragged.
                // Returning false still lets the seekbar handle the event.
                mSeekBar.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        mSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Double>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<Double> bar, Double minValue, Double maxValue) {
                android.util.Log.d("FiltroFragment", "SeekBar values changed - min: " + minValue + ", max: " + maxValue);
                
                // If an EditText watcher started this change, the flag is already set and the
                // fields are not rewritten. The price filter at the end is updated either way.
                if (!mIsChangedSeekBar) {
                    mIsChangedSeekBar = true;

                    mTextViewErroMensagem.setVisibility(View.GONE);
                    exibeValoresSeekBar(minValue, maxValue);

                    mIsChangedSeekBar = false;
                }
                // Stores the thumb values rounded to mCasasDecimais places, so a drag always
                // replaces the price entry.
                setRangePrecoFiltro(MathUtil.Arre(minValue, mCasasDecimais), MathUtil.Arre(maxValue, mCasasDecimais));
            }
        });
    }

    /**
     * Computes the seekbar's absolute price range from the products, then starts the task that
     * builds the filter groups. With a null or empty product list it only cancels a task that is
     * still running.
     */
    private void startFiltro() {
        // A running task is cancelled first, so only the newest product list feeds the group list.
        if (mFiltroTask != null && mFiltroTask.isRunning()) {
            mFiltroTask.cancel();
        }
        if (mProdutoList != null && !mProdutoList.isEmpty()) {
            // Only this copy is sorted, so the list passed to the task keeps its order.
            List<Produto> filtroList = new ArrayList<>(mProdutoList);
            android.util.Log.d("FiltroFragment", "Product list size: " + mProdutoList.size());
            android.util.Log.d("FiltroFragment", "Filter list size: " + filtroList.size());
            // Sorts by the factored and discounted lowest price, so the first element holds the
            // lowest price after adjustment.
            Collections.sort(filtroList, new Comparator<Produto>() {
                @Override
                public int compare(Produto o1, Produto o2) {
                    //Calculando o menor valor
                    double preco01 = o1.getMenorValor() * mFatorFinanceiro;
                    if (mDesconto != 0) {
                        preco01 = MathUtil.Arre((preco01 - ((mDesconto / 100) * preco01)), mCasasDecimais);
                    }

                    //Calculando o menor valor
                    double preco02 = o2.getMenorValor() * mFatorFinanceiro;
                    if (mDesconto != 0) {
                        preco02 = MathUtil.Arre((preco02 - ((mDesconto / 100) * preco02)), mCasasDecimais);
                    }

                    return Double.compare(preco01, preco02);
                }
            });

            // The raw lowest price of the cheapest product. The factor and discount are applied
            // below, after the loop.
            double minimo = filtroList.get(0).getMenorValor();
            // The maximum starts at 0, so if every highest price is 0 or below, the top of the
            // range stays 0.
            double maximo = 0;

            for (Produto p : filtroList) {
                if (p.getMaiorValor() > maximo) {
                    maximo = p.getMaiorValor();
                }
            }

            // Worked example: factor 1.1, discount 10 and a lowest price of 100 give 110.00 and
            // then 110.00 - 11.00 = 99.00. A highest price of 200 gives 220.00 and then 198.00.
            minimo = MathUtil.Arre(minimo * mFatorFinanceiro, mCasasDecimais);
            if (mDesconto != 0) {
                minimo = MathUtil.Arre((minimo - ((mDesconto / 100) * minimo)), mCasasDecimais);
            }

            maximo = MathUtil.Arre(maximo * mFatorFinanceiro, mCasasDecimais);
            if (mDesconto != 0) {
                maximo = MathUtil.Arre((maximo - ((mDesconto / 100) * maximo)), mCasasDecimais);
            }

            android.util.Log.d("FiltroFragment", "First product - menor: " + filtroList.get(0).getMenorValor() + ", maior: " + filtroList.get(0).getMaiorValor());
            android.util.Log.d("FiltroFragment", "Calculated range - min: " + minimo + ", max: " + maximo);
            android.util.Log.d("FiltroFragment", "FatorFinanceiro: " + mFatorFinanceiro + ", Desconto: " + mDesconto);
            
            // The scale is set before the range, so the range is applied with the current number
            // of places.
            mSeekBar.setScale(mCasasDecimais);
            
            // Only set the absolute range while no original range is stored
            if (mOriginalMinValue == 0 && mOriginalMaxValue == 0) {
                // The step is the range width divided by the product count, so 99 to 198 with 4
                // products gives 24.75. The count is never zero because of the earlier empty
                // check.
                mSeekBar.setRangeValues(minimo, maximo, (maximo - minimo) / (double) mProdutoList.size());
                // Store the original absolute range values
                mOriginalMinValue = minimo;
                mOriginalMaxValue = maximo;
                android.util.Log.d("FiltroFragment", "Storing original absolute range - min: " + mOriginalMinValue + ", max: " + mOriginalMaxValue);
            } else {
                android.util.Log.d("FiltroFragment", "Using stored original absolute range instead of calculated range");
                mSeekBar.setRangeValues(mOriginalMinValue, mOriginalMaxValue, (mOriginalMaxValue - mOriginalMinValue) / (double) mProdutoList.size());
            }
            
            android.util.Log.d("FiltroFragment", "SeekBar initialized - scale: " + mCasasDecimais + ", range: " + minimo + " to " + maximo);

            // Fills the price fields with the absolute bounds that the seekbar actually took,
            // which are the stored ones when those were reused.
            exibeValoresSeekBar(mSeekBar.getAbsoluteMinValue(), mSeekBar.getAbsoluteMaxValue());

            // Set only after the fields are filled. While the flag was still false, the writes
            // above only recorded mMinValue and mMaxValue without moving the seekbar.
            mInitValuesSeekBar = true;

            // The task receives the full, unsorted product list, not the sorted copy.
            mFiltroTask = CriaFiltroTaskFragment.newInstance(mProdutoList);
            mFiltroTask.attachListener(new TaskFragment.OnTaskListener() {

                @Override
                public void onBegin(int taskId) {
                    // The group list is hidden and the progress view shown while the task runs.
                    // onSuccess and onError both switch them back.
                    mRecyclerViewFiltro.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onUpdate(Progress lastReported, Progress current) {
                    //NAO UTILIZADO
                }

                @Override
                public void onSuccess(int taskId, Object object) {
                    List filtroList = (List) object;
                    // An empty result keeps whatever groups the adapter already had.
                    if (filtroList.size() > 0) {
                        mFilterListAdapter.setList(filtroList);
                    }
                    mRecyclerViewFiltro.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(int taskId, Exception e) {
                    // On failure the exception's message is shown as a toast and the group list is
                    // made visible again.
                    GuaDialog.showToast(getContext(), e.getMessage());
                    mRecyclerViewFiltro.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFinish(TaskFragment fragment) {
                    // The finished task removes itself through the fragment manager.
                    fragment.finish(getFragmentManager());
                }

                @Override
                public android.content.Context getmContext() {
                    return getContext();
                }
            });

            // The task runs as a headless fragment under a fixed tag. commit only schedules the
            // transaction, so the task starts afterwards.
            getFragmentManager().beginTransaction().add(mFiltroTask, "TAG_BUSCA_PRODUTOS_FILTRO").commit();

        }
    }

    /**
     * Uses a non-short-circuit & so both checks always run and both error labels are refreshed,
     * even when the price check already failed.
     */
    private boolean validaFiltros() {
        return validaQuantidadeMinMaxValor() & validaQuantidadeMinMaxQuantidadeEstoque();
    }

    /**
     * Checks the stock range only when both fields have text. Stock fields that fail to parse show
     * the conversion error and block applying.
     */
    private boolean validaQuantidadeMinMaxQuantidadeEstoque() {
        try {
            String de = mEditTextEstoqueDe.getText().toString();
            String ate = mEditTextEstoqueAte.getText().toString();
            boolean isValid = true;
            String msg = "";

            if (!StringUtils.isNullOrEmpty(de) && !StringUtils.isNullOrEmpty(ate)) {
                // Uses a point as decimal separator, as the key listener allows, while the price check below is fixed to pt-BR.
                DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                decimalFormat.setMaximumFractionDigits(mCasasDecimais);
                decimalFormat.setMinimumFractionDigits(mCasasDecimais);

                double valueDe = decimalFormat.parse(de).doubleValue();
                double valueAte = decimalFormat.parse(ate).doubleValue();
                // Example: from "10" to "5" is rejected. From "5" to "10", or from "5" to "5",
                // passes.
                if (valueDe > valueAte) {
                    isValid = false;
                    msg = getString(R.string.erro_minimo_maximo_estoque);
                }
            }

            if (!isValid) {
                mTextViewErroEstoqueMensagem.setText(msg);
                mTextViewErroEstoqueMensagem.setVisibility(View.VISIBLE);
            } else {
                mTextViewErroEstoqueMensagem.setText(null);
                mTextViewErroEstoqueMensagem.setVisibility(View.GONE);
            }
            return isValid;
        } catch (ParseException pe) {
            mTextViewErroEstoqueMensagem.setText(R.string.erro_conversao_numero);
            mTextViewErroEstoqueMensagem.setVisibility(View.VISIBLE);
            return false;
        }
    }

    /**
     * Checks the price fields in two steps: minimum must not exceed maximum, then maximum must not
     * exceed the seekbar's absolute maximum. The fields are parsed in pt-BR style, so "1.234,56"
     * reads as 1234.56.
     */
    private boolean validaQuantidadeMinMaxValor() {
        try {
            boolean valido = true;
            String msg = "";

            DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(new Locale("pt", "BR"));
            decimalFormat.setMaximumFractionDigits(mCasasDecimais);
            decimalFormat.setMinimumFractionDigits(mCasasDecimais);

            String min = mEditTextValorMinimo.getText().toString();
            // A formatted price can contain a non-breaking space, which DecimalFormat.parse would
            // stop at.
            min = min.replace("\u00A0", ""); //remove o espaço não separável antes do parser
            String max = mEditTextValorMaximo.getText().toString();
            max = max.replace("\u00A0", ""); //remove o espaço não separável antes do parser

            double valueMin = decimalFormat.parse(min).doubleValue();
            double valueMax = decimalFormat.parse(max).doubleValue();

            if (valueMin > valueMax) {
                valido = false;
                // Example: "50,00" to "40,00" fails, and the message quotes "40,00".
                msg = getString(R.string.erro_minimo_maximo, decimalFormat.format(valueMax));
            } else if (valueMax > mSeekBar.getAbsoluteMaxValue()) {
                valido = false;
                msg = getString(R.string.erro_maximo_maximo, decimalFormat.format(mSeekBar.getAbsoluteMaxValue()));
            }

            if (!valido) {
                mTextViewErroMensagem.setText(msg);
                mTextViewErroMensagem.setVisibility(View.VISIBLE);
            } else {
                mTextViewErroMensagem.setText(null);
                mTextViewErroMensagem.setVisibility(View.GONE);
            }

            return valido;
        } catch (ParseException pe) {
            mTextViewErroMensagem.setText(R.string.erro_conversao_numero);
            return true;
        }
    }

    /**
     * True when the item adapter reports at least one picked item.
     */
    public boolean isFilterGroupSelected() {
        return mFilterItemListAdapter.isContainsItensSelected();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Computes the price range and starts the group task. The search field is shown only when
        // a callback exists and enables it.
        startFiltro();
        mTextInputPesquisar.setVisibility(mCallBack != null && mCallBack.enablePesquisar() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity that implements the callback is used automatically. Otherwise
        // setCallBack must provide one.
        if (context instanceof FiltroProdutoCallBack) {
            mCallBack = (FiltroProdutoCallBack) context;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        List<AbstractGrupo<AbsProduto>> list = new ArrayList<>();
        Filtro f = new Filtro();
        switch (buttonView.getId()) {
            case R.id.checkbox_com_estoque:
                f.setDescricao("estoque");
                if (isChecked) {
                    list.add(new EstoqueGrupo());
                    f.setItensFiltro(list);
                    mSelectedItens.put(f, Collections.EMPTY_LIST);
                } else {
                    mSelectedItens.remove(f);
                }
                break;

            case R.id.checkbox_com_imagem:
                f.setDescricao("imagem");
                if (isChecked) {
                    list.add(new ImagemGrupo(null));
                    f.setItensFiltro(list);
                    mSelectedItens.put(f, Collections.EMPTY_LIST);
                } else {
                    mSelectedItens.remove(f);
                }
                break;

            case R.id.checkbox_com_preco:
                f.setDescricao(ComPrecoGrupo.KEY);
                if (isChecked) {
                    list.add(new ComPrecoGrupo(mCasasDecimais));
                    f.setItensFiltro(list);
                    mSelectedItens.put(f, Collections.EMPTY_LIST);
                } else {
                    mSelectedItens.remove(f);
                }
                break;
        }
    }

    @Override
    public void onClearFilter(Filtro filtro) {
        // Only filters that are actually stored are cleared. The picked list is emptied in place
        // because the item adapter may hold the same list, then the key is dropped and the filters
        // are reapplied as user input.
        if (mSelectedItens.get(filtro) != null) {
            mSelectedItens.get(filtro).clear();
            mSelectedItens.remove(filtro);
            mFilterListAdapter.notifyDataSetChanged();
            aplicarFiltros();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_aplicar:
                aplicarFiltros();
                break;
            case R.id.button_limpar:
                resetFiltros();
                break;
            case R.id.imageview_voltar:
                backToFiltros(true);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filtro, container, false);

        // Arguments are read on every view creation. Values saved earlier for the factor and
        // discount overwrite these later in onViewStateRestored.
        if (getArguments() != null) {
            mCasasDecimais = getArguments().getInt(ARG_CASAS_DECIMAIS);
            mFatorFinanceiro = getArguments().getDouble(ARG_FATOR_DESCONTO);
            mDesconto = getArguments().getDouble(ARG_DESCONTO);
        }

        mSeekBar = (RangeSeekBar<Double>) view.findViewById(R.id.seekBar);
        // A zero-width placeholder range until startFiltro sets the real one.
        mSeekBar.setRangeValues(0.0d, 0.0d, 0.0d);
        // Listener callbacks arrive during the drag, not only on release, so the price fields
        // follow the thumb.
        mSeekBar.setNotifyWhileDragging(true);

        mEditTextValorMinimo = (EditText) view.findViewById(R.id.et_value_min);
        mEditTextValorMaximo = (EditText) view.findViewById(R.id.et_value_max);
        mEditTextEstoqueDe = (EditText) view.findViewById(R.id.et_estoque_de);
        mEditTextEstoqueAte = (EditText) view.findViewById(R.id.et_estoque_ate);
        mTextViewErroMensagem = (TextView) view.findViewById(R.id.text_erro);
        mTextViewErroEstoqueMensagem = (TextView) view.findViewById(R.id.text_erro_estoque);
        mRecyclerViewFiltro = (RecyclerView) view.findViewById(R.id.recycler_main_filtro);
        mSearchViewFiltro = (androidx.appcompat.widget.SearchView) view.findViewById(R.id.search_view);
        mMessageSearchEmpty = (TextView) view.findViewById(R.id.text_search_empty);
        mTextInputPesquisar = (TextInputLayout) view.findViewById(R.id.text_input_pesquisar);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mCheckBoxEstoque = (CheckBox) view.findViewById(R.id.checkbox_com_estoque);
        mCheckBoxImagens = (CheckBox) view.findViewById(R.id.checkbox_com_imagem);
        mCheckBoxPrecos = (CheckBox) view.findViewById(R.id.checkbox_com_preco);
        mRelativeNavBar = (RelativeLayout) view.findViewById(R.id.relative_nav_bar);

        linearLayoutContent = (LinearLayout) view.findViewById(R.id.linear_layout_content);
        imageViewVoltar = (ImageView) view.findViewById(R.id.imageview_voltar);
        textViewTitleFiltro = (TextView) view.findViewById(R.id.text_title_filtro);
        buttonAplicar = (Button) view.findViewById(R.id.button_aplicar);
        buttonLimpar = (Button) view.findViewById(R.id.button_limpar);

        imageViewVoltar.setOnClickListener(this);
        buttonLimpar.setOnClickListener(this);
        buttonAplicar.setOnClickListener(this);
        mCheckBoxEstoque.setOnCheckedChangeListener(this);
        mCheckBoxImagens.setOnCheckedChangeListener(this);
        mCheckBoxPrecos.setOnCheckedChangeListener(this);

        mEditTextValorMinimo.addTextChangedListener(new MonetarioTextWatcher(mCasasDecimais, new MonetarioTextWatcher.CurrencyTextListener() {
            @Override
            public void onTextChanged(double value, CharSequence formattedText) {
                android.util.Log.d("FiltroFragment", "Min EditText changed - value: " + value + ", mInitValuesSeekBar: " + mInitValuesSeekBar + ", mIsChangedSeekBar: " + mIsChangedSeekBar);
                // The parsed value is always recorded, even when the seekbar is not yet synced.
                mMinValue = value;
                if (mInitValuesSeekBar && !mIsChangedSeekBar) {
                    android.util.Log.d("FiltroFragment", "Updating seekbar from min EditText");
                    mIsChangedSeekBar = true;
                    mTextViewErroMensagem.setVisibility(View.GONE);
                    
                    // Validate the min value to ensure it's not below the absolute minimum
                    double validatedMin = value;
                    // Example: with an absolute minimum of 99.00, typing 50 moves the thumb and
                    // the filter to 99.00. The field itself keeps showing 50.
                    if (value < mSeekBar.getAbsoluteMinValue()) {
                        validatedMin = mSeekBar.getAbsoluteMinValue();
                        mMinValue = validatedMin;
                    }
                    
                    setRangePrecoFiltro(validatedMin, mMaxValue);
                    mSeekBar.setSelectedMinValue(validatedMin);
                    // The maximum thumb is set again from mMaxValue, so both thumbs match the
                    // latest field values.
                    mSeekBar.setSelectedMaxValue(mMaxValue);
                    mIsChangedSeekBar = false;
                } else {
                    android.util.Log.d("FiltroFragment", "NOT updating seekbar from min EditText - condition failed");
                }
            }
        }));

        mEditTextValorMaximo.addTextChangedListener(new MonetarioTextWatcher(mCasasDecimais, new MonetarioTextWatcher.CurrencyTextListener() {
            @Override
            public void onTextChanged(double value, CharSequence formattedText) {
                android.util.Log.d("FiltroFragment", "Max EditText changed - value: " + value + ", mInitValuesSeekBar: " + mInitValuesSeekBar + ", mIsChangedSeekBar: " + mIsChangedSeekBar);
                // No clamping on this side. A maximum above the seekbar range is rejected later by
                // validaQuantidadeMinMaxValor.
                mMaxValue = value;
                if (mInitValuesSeekBar && !mIsChangedSeekBar) {
                    android.util.Log.d("FiltroFragment", "Updating seekbar from max EditText");
                    mIsChangedSeekBar = true;
                    setRangePrecoFiltro(mMinValue, value);
                    mTextViewErroMensagem.setVisibility(View.GONE);
                    mSeekBar.setSelectedMaxValue(value);
                    mIsChangedSeekBar = false;
                } else {
                    android.util.Log.d("FiltroFragment", "NOT updating seekbar from max EditText - condition failed");
                }
            }
        }));

        mEditTextEstoqueDe.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke rebuilds the stock entry from this text and the current text of
                // the other field.
                String ate = mEditTextEstoqueAte.getText().toString();
                setRangeEstoqueFiltro(s.toString(), ate);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEditTextEstoqueAte.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirror of the minimum watcher: this text is the maximum, and the current minimum
                // text is read from the other field.
                String de = mEditTextEstoqueDe.getText().toString();
                setRangeEstoqueFiltro(de, s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEditTextEstoqueAte.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Allows digits, a leading minus and a decimal point. That is why the stock parser splits
        // decimals on a point and not on the pt-BR comma.
        mEditTextEstoqueAte.setKeyListener(DigitsKeyListener.getInstance(true, true));
        mEditTextEstoqueDe.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mEditTextEstoqueDe.setKeyListener(DigitsKeyListener.getInstance(true, true));


        // Fresh adapters are built on first creation, or when no retained adapter exists.
        // Otherwise the retained group adapter is reattached with its data.
        if (savedInstanceState == null || mFilterListAdapter == null) {
            bindRecyclerView();
            bindSearchView();
        } else {
            mRecyclerViewFiltro.setAdapter(mFilterListAdapter);
            bindSearchView();
        }

        // The stock range block is shown unless the arguments explicitly turn it off.
        boolean filtroEstoque = getArguments() != null ? getArguments().getBoolean(ARG_FILTRO_ESTOQUE, true) : true;
        view.findViewById(R.id.linear_layout_estoque).setVisibility(filtroEstoque ? View.VISIBLE : View.GONE);

        // The default checkbox state is applied only on first creation. Each setChecked(true) adds
        // its entry through onCheckedChanged before the initial apply.
        if (savedInstanceState == null) {

            boolean exibirPreco = getArguments() != null ? getArguments().getBoolean(ARG_PRECOS_CHECKED, true) : true;
            boolean exibirEstoque = getArguments() != null ? getArguments().getBoolean(ARG_ESTOQUE_CHECKED, true) : true;

            if (exibirPreco) {
                mCheckBoxPrecos.setChecked(true);
            }

            if (exibirEstoque) {
                mCheckBoxEstoque.setChecked(true);
            }

            if (exibirEstoque || exibirPreco) {
                // Sent as non-user input. The price fields are still empty here, so the price
                // check takes its parse-failure path and returns true.
                aplicarFiltros(false);
            }
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Also drops a callback that was given through setCallBack.
        mCallBack = null;
    }

    @Override
    public void onDone(ArrayList<AbsProduto> data) {

    }

    @Override
    public void onRemoveItem(Filtro filtro, AbstractGrupo<AbsProduto> grupo) {
        List<AbstractGrupo<AbsProduto>> filtroList = new ArrayList<>();
        if (mSelectedItens.containsKey(filtro)) {
            filtroList = mSelectedItens.get(filtro);
        }

        filtroList.remove(grupo);
        if (filtroList.size() == 0) {
            mSelectedItens.remove(filtro);
        }

        mFilterItemListAdapter.updateFiltro(filtro, filtro.getItensFiltro(), filtroList);
        mFilterItemListAdapter.filter(mSearchViewFiltro.getQuery().toString(), checkSearchEmpty());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putDouble(EXTRA_MIN_VALUE, mMinValue);
        outState.putDouble(EXTRA_MAX_VALUE, mMaxValue);
        outState.putDouble(EXTRA_ORIGINAL_MIN_VALUE, mOriginalMinValue);
        outState.putDouble(EXTRA_ORIGINAL_MAX_VALUE, mOriginalMaxValue);
        outState.putDouble(ARG_FATOR_DESCONTO, mFatorFinanceiro);
        outState.putDouble(ARG_DESCONTO, mDesconto);
        outState.putCharSequence(ARG_SEARCH_TEXT, mTextInputPesquisar.getEditText().getText());
    }

    @Override
    public void onSelectFilter(Filtro filtro) {
        List<AbstractGrupo<AbsProduto>> filtroList = new ArrayList<>();
        if (!mSelectedItens.containsKey(filtro)) {
            filtroList = new ArrayList<>();
        } else {
            filtroList = mSelectedItens.get(filtro);
        }

        List<AbstractGrupo<AbsProduto>> list = filtro.getItensFiltro();
        // Sorts the group's own item list in place by description, so the stored Filtro keeps the
        // sorted order.
        Collections.sort(list, new Comparator<AbstractGrupo<AbsProduto>>() {
            @Override
            public int compare(AbstractGrupo<AbsProduto> o1, AbstractGrupo<AbsProduto> o2) {
                return o1.getDescricao().compareTo(o2.getDescricao());
            }
        });

        mFilterItemListAdapter.updateFiltro(filtro, list, filtroList);
        mRecyclerViewFiltro.setAdapter(mFilterItemListAdapter);

        RecyclerAnimation.runLayoutAnimation(getActivity(), mRecyclerViewFiltro, false);

        mRelativeNavBar.setVisibility(View.VISIBLE);
        linearLayoutContent.setVisibility(View.GONE);
        buttonLimpar.setVisibility(View.GONE);
        mSearchViewFiltro.setVisibility(View.VISIBLE);
        textViewTitleFiltro.setText(filtro.getDescricao());
    }

    @Override
    public void onSelectItem(Filtro filtro, AbstractGrupo<AbsProduto> grupo) {
        List<AbstractGrupo<AbsProduto>> filtroList;
        if (mSelectedItens.containsKey(filtro)) {
            filtroList = mSelectedItens.get(filtro);
        } else {
            filtroList = new ArrayList<>();
        }
        if (!filtroList.contains(grupo)) {
            filtroList.add(grupo);
        }
        this.mSelectedItens.put(filtro, filtroList);

        // The adapter is refreshed with the stored list, then the current query is reapplied so
        // the shown rows and the empty message stay correct.
        mFilterItemListAdapter.updateFiltro(filtro, filtro.getItensFiltro(), mSelectedItens.get(filtro));
        mFilterItemListAdapter.filter(mSearchViewFiltro.getQuery().toString(), checkSearchEmpty());
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        
        // Setup listener after state restoration
        setupSeekBarListener();
        
        // The factor and discount saved here replace the argument values read in onCreateView.
        if (savedInstanceState != null) {
            mTextInputPesquisar.getEditText().setText(savedInstanceState.getCharSequence(ARG_SEARCH_TEXT));
            mMinValue = savedInstanceState.getDouble(EXTRA_MIN_VALUE);
            mMaxValue = savedInstanceState.getDouble(EXTRA_MAX_VALUE);
            mOriginalMinValue = savedInstanceState.getDouble(EXTRA_ORIGINAL_MIN_VALUE);
            mOriginalMaxValue = savedInstanceState.getDouble(EXTRA_ORIGINAL_MAX_VALUE);
            mFatorFinanceiro = savedInstanceState.getDouble(ARG_FATOR_DESCONTO);
            mDesconto = savedInstanceState.getDouble(ARG_DESCONTO);
            
            android.util.Log.d("FiltroFragment", "Restoring values - min: " + mMinValue + ", max: " + mMaxValue);
            android.util.Log.d("FiltroFragment", "Restoring original absolute range - min: " + mOriginalMinValue + ", max: " + mOriginalMaxValue);
            
            // Delay the seekbar restoration by posting it to the view
            if (getView() != null) {
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mSeekBar != null) {
                            android.util.Log.d("FiltroFragment", "SeekBar range before restore - min: " + mSeekBar.getAbsoluteMinValue() + ", max: " + mSeekBar.getAbsoluteMaxValue());
                            android.util.Log.d("FiltroFragment", "SeekBar enabled: " + mSeekBar.isEnabled());
                            
                            // Ensure the saved values are within the current seekbar range
                            double validMinValue = Math.max(mSeekBar.getAbsoluteMinValue(), Math.min(mSeekBar.getAbsoluteMaxValue(), mMinValue));
                            double validMaxValue = Math.max(mSeekBar.getAbsoluteMinValue(), Math.min(mSeekBar.getAbsoluteMaxValue(), mMaxValue));
                            
                            android.util.Log.d("FiltroFragment", "Restoring user values - min: " + validMinValue + ", max: " + validMaxValue);
                            
                            mSeekBar.setSelectedMinValue(validMinValue);
                            mSeekBar.setSelectedMaxValue(validMaxValue);
                            
                            // Update EditText values to match the restored seekbar
                            exibeValoresSeekBar(validMinValue, validMaxValue);
                            
                            android.util.Log.d("FiltroFragment", "SeekBar values after restore - min: " + mSeekBar.getSelectedMinValue() + ", max: " + mSeekBar.getSelectedMaxValue());
                        } else {
                            android.util.Log.d("FiltroFragment", "SeekBar is null during restoration");
                        }
                        // Set at the end of the runnable, after the thumbs and fields have been
                        // restored.
                        mInitValuesSeekBar = true;
                    }
                });
            }
        } else {
            // Without saved state there is nothing to restore, so syncing can start now.
            mInitValuesSeekBar = true;
        }
    }

    /**
     * Reloads the screen for a new product list and selection while keeping the current checkbox
     * and search state. Price and stock bounds are taken from range entries found in the incoming
     * map. The price range is recomputed unless a price filter exists.
     */
    public void refreshFiltros(HashMap<Filtro, List<AbstractGrupo<AbsProduto>>> selectedItens, List<Produto> produtos, int casasDecimais, double fator, double desconto) {
        // Captured first because cleanFiltros below may clear these inputs. They are written back
        // after the reset.
        boolean estoque = mCheckBoxEstoque.isChecked();
        boolean imagem = mCheckBoxImagens.isChecked();
        boolean preco = mCheckBoxPrecos.isChecked();
        String pesquisar = mTextInputPesquisar.getEditText().getText().toString();

        mFatorFinanceiro = fator;
        mDesconto = desconto;

        PrecoGrupo precoGrupo = null;
        EstoqueRangeGrupo estoqueGrupo = null;
        for (Map.Entry<Filtro, List<AbstractGrupo<AbsProduto>>> entry : selectedItens.entrySet()) {
            // The price group found in the incoming map is updated in place to the new factor and
            // discount, so the caller's map changes as well.
            if (entry.getKey().getDescricao().equals(PrecoGrupo.KEY) && !entry.getKey().getItensFiltro().isEmpty()) {
                precoGrupo = (PrecoGrupo) entry.getKey().getItensFiltro().get(0);
                precoGrupo.setFatorFinanceiro(mFatorFinanceiro);
                precoGrupo.setDesconto(mDesconto);
            } else if (entry.getKey().getDescricao().equals(EstoqueRangeGrupo.KEY) && !entry.getKey().getItensFiltro().isEmpty()) {
                estoqueGrupo = (EstoqueRangeGrupo) entry.getKey().getItensFiltro().get(0);
            }
        }
        // An empty incoming map clears everything. Otherwise the caller's map becomes the working
        // map, and later picks mutate it directly.
        if (selectedItens.isEmpty()) {
            cleanFiltros();
        } else {
            mSelectedItens = selectedItens;
        }

        backToFiltros(false);

        mTextInputPesquisar.getEditText().setText(pesquisar);
        mCheckBoxEstoque.setChecked(estoque);
        mCheckBoxImagens.setChecked(imagem);
        // Restoring the checkboxes adds their entries back through onCheckedChanged, even after a
        // full clear.
        mCheckBoxPrecos.setChecked(preco);
        mCasasDecimais = casasDecimais;

        mProdutoList = produtos;
        // With a price filter the list is already cut to that range, so the stored range stays.
        if (precoGrupo == null) {
            mOriginalMinValue = 0;
            mOriginalMaxValue = 0;
        }
        startFiltro();

        // The price fields and the price entry are restored to the filter's bounds instead of the
        // seekbar's full range.
        if (precoGrupo != null) {
            exibeValoresSeekBar(precoGrupo.getMinimo(), precoGrupo.getMaximo());
            setRangePrecoFiltro(precoGrupo.getMinimo(), precoGrupo.getMaximo());
        } else {
            ViewUtil.setValue(FormatUtil.toDecimal(mSeekBar.getAbsoluteMinValue(), mCasasDecimais), mEditTextValorMinimo);
            ViewUtil.setValue(FormatUtil.toDecimal(mSeekBar.getAbsoluteMaxValue(), mCasasDecimais), mEditTextValorMaximo);
        }

        if (estoqueGrupo != null) {
            // String.valueOf gives text such as "5.0" or "-1.0". The last is not a placeholder
            // string and is parsed back to -1 at the current scale.
            setRangeEstoqueFiltro(String.valueOf(estoqueGrupo.getMinimo()), String.valueOf(estoqueGrupo.getMaximo()));
        } else {
            ViewUtil.setValue("", mEditTextEstoqueDe);
            ViewUtil.setValue("", mEditTextEstoqueAte);
        }
    }


    public void setCallBack(FiltroProdutoCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Returns to the group list without animation. It does nothing when the group list is already
     * showing.
     */
    public void showFiltroItens() {
        backToFiltros(false);
    }

    @Override
    public boolean onShowProgress() {
        return true;
    }

    /**
     * Keeps one group, named by the literal below, in sync with the entries read from ListaRep.
     * The group is added when new and non-empty, updated when present, and dropped when its
     * entries are gone. The group's picked items are then reduced to entries that still exist.
     * Lookups depend on Filtro equality matching the description.
     */
    public void verifyFiltroGuaraniList() {
        Filtro filtro = new Filtro();
        filtro.setDescricao("Guarani List");

        //Adicionar no nosso filtro os elementos que estão atualmente na lista
        List listaFilters = ListaRep.getInstance(getContext()).getAll();
        List filterList = new ArrayList<>(listaFilters);
        filtro.setItensFiltro(filterList);

        //Se a lista não contiver o filtro, adiciona
        if (!mFilterListAdapter.getList().contains(filtro)) {
            if (!filtro.getItensFiltro().isEmpty()) {
                //Adiciona o Filtro na lista
                mFilterListAdapter.getList().add(filtro);
            }
        } else {
            //Se já contem
            int list_position = mFilterListAdapter.getList().indexOf(filtro);
            if (!filtro.getItensFiltro().isEmpty()) {
                //atualiza os valores do filtro
                mFilterListAdapter.getList().get(list_position).setItensFiltro(filtro.getItensFiltro());
            } else {
                //Remove os valores do filtro já que não possuem elementos
                mFilterListAdapter.getList().remove(list_position);
            }
        }

        //Verificar se a pesquisa estiver aplicada
        if (mSelectedItens != null && !mSelectedItens.isEmpty() && mSelectedItens.containsKey(filtro)) {
            if (listaFilters.isEmpty()) {
                mSelectedItens.remove(filtro);
            } else {
                List<AbstractGrupo<AbsProduto>> filterSelected = new ArrayList<AbstractGrupo<AbsProduto>>(mSelectedItens.get(filtro));
                mSelectedItens.remove(filtro);
                // Keeps only picked items that are still present. Example: picked [A, B] and
                // current [A2, C], where A2 equals A, leave [A].
                filterSelected.retainAll(filterList);
                for (AbstractGrupo<AbsProduto> absProdutoAbstractGrupo : filterSelected) {
                    int position = filterList.indexOf(absProdutoAbstractGrupo);
                    // Each kept item is swapped for the equal instance from the current list, so
                    // [A] becomes [A2]. ArrayList.set does not count as a structural change, so
                    // the for-each loop keeps running.
                    filterSelected.set(filterSelected.indexOf(absProdutoAbstractGrupo), (AbstractGrupo<AbsProduto>) filterList.get(position));
                }
                mSelectedItens.put(filtro, filterSelected);
            }
        }
        // The group adapter is refreshed even when nothing changed.
        mFilterListAdapter.updateSelection(mSelectedItens);
    }

    /**
     * Sends the live selection map and the search text to the host, but only when both field
     * checks pass and a callback is set.
     */
    private void aplicarFiltros(boolean userInput) {
        if (validaFiltros()) {
            String searchText = mTextInputPesquisar.getEditText().getText().toString();
            if (mCallBack != null) {
                mCallBack.onFilter(mSelectedItens, searchText, userInput);
            }
        }
    }

    /**
     * Content area of group mode. It is hidden while a group's item list is showing.
     */
    private LinearLayout linearLayoutContent;

    /**
     * Contract with the host. onFilter gets the fragment's own map, not a copy, plus the search
     * text and whether the user triggered the apply.
     */
    public interface FiltroProdutoCallBack {

        void onFilter(Map<Filtro, List<AbstractGrupo<AbsProduto>>> filtros, String pesquisar, boolean volta);

        void onReset();

        void onOrder(int order);

        boolean enablePesquisar();
    }
}
