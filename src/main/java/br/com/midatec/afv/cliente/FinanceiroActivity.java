/*
 * Shows one client's financial summary. The client arrives as a Parcelable intent extra, and
 * bindElements reads the client's financial record, the total of unsent orders and the no-sale
 * reason from their repositories, then formats each value and writes it into the layout's views.
 * Several fields combine the record with the unsent total, so those figures count orders still
 * held on the device. The toolbar's up arrow acts as back.
 */
package br.com.midatec.afv.cliente;

import br.com.midatec.afv.R;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.DadosFinanceiro;
import br.com.midatec.afv.dados.MotivoNaoVenda;
import br.com.midatec.afv.persistence.DadosFinanceiroRep;
import br.com.midatec.afv.persistence.MotivoNaoVendaRep;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.ViewUtil;

public class FinanceiroActivity extends AppCompatActivity {

    /**
     * Key under which callers put the Cliente object itself as a Parcelable, not only a code;
     * onCreate reads it back with getParcelableExtra.
     */
    public static final String EXTRA_CODIGO_CLIENTE="extra_codigo_cliente";

    /**
     * Set once in onCreate from the intent; bindElements reads its bonus credit limit and its
     * tolerance from it directly.
     */
    private Cliente mCliente;

    private void bindElements(){
        // The record is used below without a null check, so this screen expects one to exist for
        // the client.
        DadosFinanceiro dadosFinanceiro = DadosFinanceiroRep.getInstance(this).getDadosFinanceiroPorCliente(mCliente);

        int totalAtraso = dadosFinanceiro.getNumeroTitulosAtrasados();

        ViewUtil.setValue(FormatUtil.toDecimalCifrao(dadosFinanceiro.getClienteSaldo()),findViewById(R.id.finan_valor_aberto));
        ViewUtil.setValue(FormatUtil.toDecimalCifrao(dadosFinanceiro.getLimiteCredito()),findViewById(R.id.finan_limite_credito));
        ViewUtil.setValue(FormatUtil.toDecimalCifrao(mCliente.getLimiteCreditoBonificacao()),findViewById(R.id.finan_limite_credito_bonificadoo));
        ViewUtil.setValue(FormatUtil.toDecimalCifrao(dadosFinanceiro.getVrOrdensAFaturar()),findViewById(R.id.finan_limite_comprometido));
        ViewUtil.setValue(FormatUtil.toDecimalCifrao(dadosFinanceiro.getVrVencido()),findViewById(R.id.finan_valor_vencido));
        ViewUtil.setValue(FormatUtil.toDecimalCifrao(dadosFinanceiro.getVrAVencer()),findViewById(R.id.finan_valor_a_vencer));
        ViewUtil.setValue(FormatUtil.toDecimalCifrao(dadosFinanceiro.getVrChequesACompensar()),findViewById(R.id.finan_valor_cheques_a_compensar));
        ViewUtil.setValue(FormatUtil.toPercent(mCliente.getToleranciaLimiteCred()),findViewById(R.id.finan_tolerancia_limite));
        // Credit limit raised by the tolerance percentage: a limit of 1000 with a tolerance of 10
        // gives 1000 * (1 + 10/100.0) = 1100; dividing by 100.0 keeps the ratio fractional.
        ViewUtil.setValue(FormatUtil.toDecimalCifrao(dadosFinanceiro.getLimiteCredito()*((1+mCliente.getToleranciaLimiteCred()/100.0))),findViewById(R.id.finan_limite_credito_tolerancia));
        // Orders stored on the device but not yet sent; the next two lines subtract this total
        // from available credit and add it to committed credit.
        double valorNaoEnviado = PedidoRep.getInstance(this).getValorTotalNaoEnviado(mCliente);
        ViewUtil.setValue(FormatUtil.toDecimalCifrao(valorNaoEnviado),findViewById(R.id.finan_nao_enviados));
        // For example, 500 available less 120 unsent shows 380, and the figure goes negative when
        // unsent orders exceed the available credit.
        ViewUtil.setValue(FormatUtil.toDecimalCifrao(dadosFinanceiro.getCreditoDisponivel()-valorNaoEnviado),findViewById(R.id.finan_disponivel));
        ViewUtil.setValue(FormatUtil.toDecimalCifrao(dadosFinanceiro.getVrFinComprometido()+valorNaoEnviado),findViewById(R.id.finan_total_comprometido));

        ViewUtil.setValue(totalAtraso,findViewById(R.id.finan_qtde_vencido));
        // The overall title amount is overdue plus due-later titles; both parts are also shown on
        // their own below.
        double totalTitulos = dadosFinanceiro.getValorTitulosAtraso()+dadosFinanceiro.getValorTitulosVencer();
        ViewUtil.setValue(FormatUtil.toDecimalCifrao(totalTitulos), findViewById(R.id.finan_valor_titulos));
        ViewUtil.setValue(FormatUtil.toDecimalCifrao(dadosFinanceiro.getValorTitulosVencer()), findViewById(R.id.finan_valor_vencer));
        ViewUtil.setValue(FormatUtil.toDecimalCifrao(dadosFinanceiro.getValorTitulosAtraso()), findViewById(R.id.finan_valor_vencido_2));

        // The last visit date takes priority, and the same field shows the last order date only
        // when the visit date is null.
        if(dadosFinanceiro.getDataUltimaVisita()!=null){
            ViewUtil.setValue(dadosFinanceiro.getDataUltimaVisita(),findViewById(R.id.finan_data_ultimo_pedido));
        }else{
            ViewUtil.setValue(dadosFinanceiro.getDataUltimoPedido(),findViewById(R.id.finan_data_ultimo_pedido));
        }
        // The occurrence code is looked up as a no-sale reason; when no reason matches, the
        // localized placeholder text is shown instead.
        MotivoNaoVenda motivoNaoVenda = MotivoNaoVendaRep.getInstance(this).getById(dadosFinanceiro.getOcorrencia());
        if(motivoNaoVenda!=null) {
            ViewUtil.setValue(FormatUtil.capitalize(motivoNaoVenda.getDescricao()), findViewById(R.id.finan_motivo));
        }else{
            ViewUtil.setValue(getString(R.string.sem_motivo), findViewById(R.id.finan_motivo));
        }

        ViewUtil.setValue(dadosFinanceiro.getDataUltimoPedido(), findViewById(R.id.finan_data_ultima_venda));
        ViewUtil.setValue(FormatUtil.toDecimalCifrao(dadosFinanceiro.getValorUltimoPedido()), findViewById(R.id.finan_valor_ultima_venda));
        ViewUtil.setValue(dadosFinanceiro.getQuantidadePedidosTipoVenda(), findViewById(R.id.finan_quantidade_pedido));
        ViewUtil.setValue(FormatUtil.toDecimalCifrao(dadosFinanceiro.getMediaTodosPedidos()), findViewById(R.id.finan_media_venda_total));
        ViewUtil.setValue(dadosFinanceiro.getMixPositivados(), findViewById(R.id.finan_mix_positivado));
        // The average mix is truncated, not rounded, so 3.7 shows as 3.
        ViewUtil.setValue((int)dadosFinanceiro.getMixMedio(), findViewById(R.id.finan_mix_medio));
        ViewUtil.setValue(FormatUtil.toDecimalCifrao(dadosFinanceiro.getValorMaiorPedido()), findViewById(R.id.finan_maior_venda));
        ViewUtil.setValue((dadosFinanceiro.getDataMaiorPedido()), findViewById(R.id.finan_data_maior_venda));
    }

    /**
     * Must run after setContentView so the toolbar view exists; once it is set as the action bar,
     * getSupportActionBar returns it and the up arrow can be enabled.
     */
    private void bindToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar_finan);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_financeiro);
        bindToolbar();
        // Without the extra, the layout keeps its default values and no repository is queried.
        if(getIntent().getParcelableExtra(EXTRA_CODIGO_CLIENTE)!=null) {
            mCliente = getIntent().getParcelableExtra(EXTRA_CODIGO_CLIENTE);
            bindElements();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through the back dispatcher, so any registered back callbacks run; the
        // call still falls through to the superclass result.
        if (item.getItemId() == android.R.id.home) {

            getOnBackPressedDispatcher().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
