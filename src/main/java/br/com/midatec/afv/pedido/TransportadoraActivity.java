/*
 * Lets the user pick a Transportadora from the ones the repository returns for the freight type in
 * the launching intent, shown in a RecyclerView inside a window 95% of the screen wide. Typing in
 * the search field drives onTextChanged, which filters the full list, sorts the matches by where
 * the text first appears and passes them to the adapter through updateData. An empty field
 * restores the full list. Tapping a row calls the adapter's Listener, which puts the chosen
 * Transportadora into the launching intent as the result and finishes. The Transportadora passed
 * in as already selected is highlighted for the whole session.
 */
package br.com.midatec.afv.pedido;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.PlaceHolderFragment;
import br.com.midatec.afv.dados.Transportadora;
import br.com.midatec.afv.persistence.TransportadoraRep;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.StringUtils;

import com.google.android.material.textfield.TextInputLayout;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TransportadoraActivity extends BaseAppCompactActivity implements TextWatcher {

    /**
     * Key for the Transportadora to highlight as currently chosen; it is read by
     * getTransportadoraSelecionada.
     */
    public static final String EXTRA_TRANSPORTADORA_SELECIONADA = "extra_trasportadora_selecionada";
    public static final String EXTRA_TIPO_FRETE = "extra_tipo_frete";
    /**
     * Key under which the tapped Transportadora is returned in the result intent.
     */
    public static final String RESULT_TRANSPORTADORA = "result_transportadora";

    private TransportadoraAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Full list loaded once in onCreate; every search filters this list, so it must never be
     * replaced by a filtered one.
     */
    private List<Transportadora> mTransportadoraList;
    /**
     * Latest search result; it is replaced with a fresh list on each non-empty query.
     */
    private List<Transportadora> mFilteredList = new ArrayList<>();

    private Transportadora getTransportadoraSelecionada() {
        // Returns null when the caller sent no selection; onBindViewHolder then highlights
        // nothing.
        return getIntent().getParcelableExtra(EXTRA_TRANSPORTADORA_SELECIONADA);
    }

    /**
     * The placeholder fragment is only swapped in when showing; hiding just sets the container to
     * GONE and leaves the old fragment in place.
     */
    private void showPlaceHolder(boolean show) {

        if (show) {
            PlaceHolderFragment fragment = PlaceHolderFragment.newInstance(R.string.pesquisar_sem_resultados);
            getSupportFragmentManager().beginTransaction().replace(R.id.recycler_view_placeholder, fragment).commit();
        }

        findViewById(R.id.recycler_view_placeholder).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transportadora);

        Point point = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(point);
        // Width is 95% of the display, truncated to int, so a 1080-pixel display gives 1026; the
        // height fills the parent.
        getWindow().setLayout((int) (point.x * 0.95), ViewGroup.LayoutParams.MATCH_PARENT);

        bindToolbar();

        final TextInputLayout textInputLayout = findViewById(R.id.text_input_search_transportadora);

        // getEditText may return null, in which case typing never filters the list.
        if (textInputLayout.getEditText() != null) {
            textInputLayout.getEditText().addTextChangedListener(this);
        }

        mRecyclerView = findViewById(R.id.recycler_view_transportadoras);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        String tipoFrete = getIntent().getStringExtra(TransportadoraActivity.EXTRA_TIPO_FRETE);
        // Freight type comes from EXTRA_TIPO_FRETE; the adapter starts on this same list object.
        mTransportadoraList = TransportadoraRep.getInstance(this).getTransportadorasPorFrete(tipoFrete);
        mAdapter = new TransportadoraAdapter(mTransportadoraList, new TransportadoraAdapter.Listener() {
            @Override
            public void OnSelect(Transportadora transportadora) {
                // The launching intent is reused as result data, so the original extras go back
                // together with RESULT_TRANSPORTADORA.
                Intent data = getIntent();
                data.putExtra(RESULT_TRANSPORTADORA, transportadora);
                setResult(RESULT_OK, data);
                finish();
            }
        }, getTransportadoraSelecionada());

        mRecyclerView.setAdapter(mAdapter);
    }

    private static class TransportadoraAdapter extends RecyclerView.Adapter<TransportadoraAdapter.ViewHolder> {

        /**
         * Set only in the constructor; tapping a row finishes the activity instead of moving the
         * highlight.
         */
        private Transportadora mSelectedItem;

        public interface Listener {
            void OnSelect(Transportadora transportadora);
        }

        List<Transportadora> mTransportadoraList;
        Listener mListener;

        public TransportadoraAdapter(List<Transportadora> transportadoraList, Listener listener, Transportadora selectedItem) {
            this.mTransportadoraList = transportadoraList;
            this.mListener = listener;
            this.mSelectedItem = selectedItem;
        }

        @Override
        public int getItemCount() {
            return mTransportadoraList.size();
        }

        /**
         * Swaps in the given list without copying it, then redraws every row, since no finer
         * change information is available.
         */
        public void updateData(List<Transportadora> data) {
            this.mTransportadoraList = data;
            notifyDataSetChanged();
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull TransportadoraAdapter.ViewHolder holder, int position) {

            final Transportadora transportadora = this.mTransportadoraList.get(position);
            // Each field is trimmed, so these getters must not return null or binding throws.
            final String endereco = transportadora.getEndereco().trim();
            final String bairro = transportadora.getBairro().trim();
            final String cidade = transportadora.getCidade().trim();
            final String uf = transportadora.getUF().trim();
            final String telefone = transportadora.getTelefone().trim();

            // With fields E, B, C, U and T this gives "E, B" on the first line and "C - U. T" on
            // the second.
            String dadosText = String.format("%s, %s\n%s - %s. %s",
                    endereco, bairro, cidade, uf, telefone);

            // A CNPJ line is prepended only when the value is non-empty, making the text three
            // lines instead of two.
            if (!StringUtils.isNullOrEmpty(transportadora.getCnpj())) {
                dadosText = "CNPJ: " + transportadora.getCnpj().trim() + "\n" + dadosText;
            }

            holder.textViewCodigo.setText(transportadora.getCodigo().trim());
            holder.textViewNome.setText(transportadora.getNome().trim());
            holder.textViewDados.setText(dadosText);

            // The listener is reattached on every bind because holders are recycled; each click
            // captures the Transportadora bound at that moment.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.OnSelect(transportadora);
                }
            });

            // Selection is reset on every bind, so a recycled row does not keep an earlier
            // highlight.
            holder.rootLayout.setSelected(mSelectedItem != null && mSelectedItem.equals(transportadora));
        }

        @NonNull
        @Override
        public TransportadoraAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_transportadora, parent, false);
            return new ViewHolder(view);
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {

            private final TextView textViewCodigo;
            private final TextView textViewNome;
            private final TextView textViewDados;
            private final View rootLayout;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                textViewCodigo = itemView.findViewById(R.id.list_item_transportadora_codigo);
                textViewNome = itemView.findViewById(R.id.list_item_transportadora_nome);
                textViewDados = itemView.findViewById(R.id.list_item_transportadora_dados);
                rootLayout = itemView.findViewById(R.id.list_item_transportadora_root);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //NOP
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (s == null) {
            return;
        }

        final String newText = s.toString();

        // An empty query hides the placeholder and shows the untouched full list again.
        if (newText.length() == 0) {
            // nao filtra nada
            showPlaceHolder(false);
            mAdapter.updateData(mTransportadoraList);
        } else {

            // Guava's filter yields a view, which is copied into a new ArrayList so it can be
            // sorted and kept independently of the full list.
            mFilteredList = new ArrayList(Collections2.filter(mTransportadoraList,
                    new Predicate<Transportadora>() {
                        @Override
                        public boolean apply(Transportadora input) {
                            // The searchable text is nome, cidade and codigo, plus the CNPJ with
                            // and without its dots, slashes and dashes, so "1.2/3-4" is found by
                            // typing either "1234" or "1.2/3-4".
                            String filterString = input.getNome() + " " + input.getCidade() + " " + input.getCodigo();

                            if (input.getCnpj() != null) {
                                filterString += " " + input.getCnpj().replaceAll("[./-]", "") + " " + input.getCnpj();
                            }

                            // Matching is case-insensitive and accepts the query anywhere in the
                            // combined text.
                            return filterString.toLowerCase().contains(newText.toLowerCase());
                        }
                    }));

            // Ranks results by where the query first occurs in the same combined text, so a hit at
            // index 0 in the nome sorts before one found later in the cidade. Collections.sort is
            // stable, so ties keep the repository's order.
            Collections.sort(mFilteredList, new Comparator<Transportadora>() {
                @Override
                public int compare(Transportadora item1, Transportadora item2) {

                    String filterString1 = item1.getNome() + " " + item1.getCidade() + " " + item1.getCodigo();

                    if (item1.getCnpj() != null) {
                        filterString1 += " " + item1.getCnpj().replaceAll("[./-]", "") + " " + item1.getCnpj();
                    }

                    String filterString2 = item2.getNome() + " " + item2.getCidade() + " " + item2.getCodigo();

                    if (item2.getCnpj() != null) {
                        filterString2 += " " + item2.getCnpj().replaceAll("[./-]", "") + " " + item2.getCnpj();
                    }

                    // Both indexes are at least 0 because only matching items reach this
                    // comparator.
                    return Integer.valueOf(filterString1.toLowerCase().indexOf(newText.toLowerCase())).compareTo(filterString2.toLowerCase().indexOf(newText.toLowerCase()));
                }
            });

            // The placeholder appears when nothing matches; the list is still updated below, so
            // the RecyclerView empties.
            showPlaceHolder(mFilteredList == null || mFilteredList.isEmpty());

            mAdapter.updateData(mFilteredList);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        //NOP
    }
}
