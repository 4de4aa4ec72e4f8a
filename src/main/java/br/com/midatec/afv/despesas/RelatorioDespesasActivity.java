package br.com.midatec.afv.despesas;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.ItemDespesa;
import br.com.midatec.afv.dados.RelatorioDespesas;
import br.com.midatec.afv.persistence.ItemDespesaRep;
import br.com.midatec.afv.persistence.RelatorioDespesaRep;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;

import java.util.List;

/**
 * The day's expense report (GUA_RDVDESPESA): its expenses with the report total. New expenses are
 * entered in DialogCadastroDespesa; an expense opens in DetailsDespesaFragment, which can delete
 * it.
 */
public class RelatorioDespesasActivity extends BaseAppCompactActivity implements
        DialogCadastroDespesa.OnClickDialogDespesaListener, OnDespesaListener {

    private RelatorioDespesas mRelatorio;
    private DespesaAdapter mAdapter;
    private TextView mTextViewTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relatorio_despesas);
        bindToolbar();
        mTextViewTotal = findViewById(R.id.text_view_valor_total);
        RecyclerView recyclerView = findViewById(R.id.lista_despesas);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new DespesaAdapter(this);
        recyclerView.setAdapter(mAdapter);
        findViewById(R.id.fab_add_despesa).setOnClickListener(v ->
                DialogCadastroDespesa.newInstance(mRelatorio).showDialog(getSupportFragmentManager()));
        carregaRelatorio();
    }

    /**
     * Reads today's report, creating it on first use, with its expenses.
     */
    private void carregaRelatorio() {
        RelatorioDespesaRep rep = RelatorioDespesaRep.getInstance(this);
        String hoje = DataUtil.getHoje(true);
        mRelatorio = rep.getPorData(hoje);
        if (mRelatorio == null) {
            mRelatorio = new RelatorioDespesas();
            mRelatorio.setData(hoje);
            mRelatorio.setFinalizado("N");
            rep.insert(mRelatorio);
            mRelatorio = rep.getPorData(hoje);
        }
        mRelatorio.setItensDespesa(ItemDespesaRep.getInstance(this).getAllItens(mRelatorio));
        mAdapter.setList(mRelatorio.getItensDespesa());
        mTextViewTotal.setText(FormatUtil.toDecimalCifrao(mRelatorio.getValorTotal()));
        findViewById(R.id.fab_add_despesa).setVisibility(mRelatorio.isFinalizado() || mRelatorio.isEnviado() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSuccess() {
        RelatorioDespesaRep.getInstance(this).updateValorTotal(mRelatorio);
        carregaRelatorio();
    }

    @Override
    public void onEditar(ItemDespesa despesa) {
        // DetailsDespesaFragment only deletes; an expense is not edited once saved.
    }

    @Override
    public void onDeletar(ItemDespesa despesa) {
        ItemDespesaRep.getInstance(this).delete(despesa);
        RelatorioDespesaRep.getInstance(this).updateValorTotal(mRelatorio);
        getSupportFragmentManager().popBackStack();
        carregaRelatorio();
    }

    private void abreDespesa(ItemDespesa despesa) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_detalhe_despesa, DetailsDespesaFragment.newInstance(despesa, mRelatorio.isFinalizado()))
                .addToBackStack(null)
                .commit();
    }

    private class DespesaAdapter extends BaseAdapter<ItemDespesa> {

        DespesaAdapter(Context context) {
            super(context, null);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.item_despesa, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final ItemDespesa despesa = getItem(position);
            ((TextView) holder.itemView.findViewById(R.id.descricao)).setText(despesa.getDescricao());
            ((TextView) holder.itemView.findViewById(R.id.nota)).setText(despesa.getNota());
            ((TextView) holder.itemView.findViewById(R.id.valor)).setText(FormatUtil.toDecimalCifrao(despesa.getValor()));
            holder.itemView.setOnClickListener(v -> abreDespesa(despesa));
        }
    }
}
