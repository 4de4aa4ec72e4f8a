package br.com.midatec.afv.pedido.sugestao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Lista;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.GuaDialog;

/**
 * Sales suggestion for the order being typed: the seller picks the sources (sales prediction,
 * promotions, line of business, nearby clients, launches) and the suggested list opens in the
 * suggested catalogue, where its products can be added to the order.
 */
public class SugestaoVendaActivity extends BaseAppCompactActivity {

    private SugestaoVendaPresenter mPresenter;
    private CompoundButton mPredicao;
    private CompoundButton mPromocoes;
    private CompoundButton mRamoAtividade;
    private CompoundButton mProximidades;
    private CompoundButton mLancamentos;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SugestaoVendaActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sugestao_venda_iara);
        bindToolbar();
        setTitle(R.string.sugestao_vendas);

        mPresenter = new SugestaoVendaPresenter(this);

        mPredicao = findViewById(R.id.sugestao_predicao);
        mPromocoes = findViewById(R.id.sugestao_promocoes);
        mRamoAtividade = findViewById(R.id.sugestao_ramo_atividade);
        mProximidades = findViewById(R.id.sugestao_proximidades);
        mLancamentos = findViewById(R.id.sugestao_lancamentos);

        findViewById(R.id.sugestao_gerar).setOnClickListener(v -> {
            if (!mPredicao.isChecked() && !mPromocoes.isChecked() && !mRamoAtividade.isChecked()
                    && !mProximidades.isChecked() && !mLancamentos.isChecked()) {
                GuaDialog.showToast(this, R.string.sugestao_selecione_fonte);
                return;
            }
            mPresenter.geraSugestao(mPromocoes.isChecked(), mRamoAtividade.isChecked(),
                    mProximidades.isChecked(), mLancamentos.isChecked(), mPredicao.isChecked());
        });
    }

    @Override
    public void showLoad(int msg) {
        super.showLoad(msg);
    }

    @Override
    public void hideLoad() {
        super.hideLoad();
    }

    void showSugestao(Lista lista) {
        CatalogoIaraSugestaoActivity.start(this, lista);
        finish();
    }

    void showSugestaoVazia() {
        GuaDialog.showAlertaOk(this, R.string.sugestao_vendas, R.string.sugestao_vazia);
    }

    void showError(Exception e) {
        GuaDialog.showAlertaOk(this, getString(R.string.erro), String.valueOf(e.getMessage()));
    }
}
