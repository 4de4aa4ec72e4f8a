/*
 * Shows the clients scheduled for a chosen calendar day together with that day's visit statistics.
 * On start and on each date pick it reloads the client list from ClienteRep, looks up or creates
 * the day's RelatorioVisita, and refreshes the header and counters. It then hands the list,
 * report, date and sale reason to RoteiroDetailFragment: in an embedded container when the layout
 * has one, otherwise through RoteiroDetailActivity. mCalendar is the selected day that every
 * loader reads.
 */
package br.com.midatec.afv.roteiro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.ItemRelatorioVisita;
import br.com.midatec.afv.dados.MotivoNaoVenda;
import br.com.midatec.afv.dados.RelatorioVisita;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.persistence.ClienteRep;
import br.com.midatec.afv.persistence.ItemRelatorioVisitaRep;
import br.com.midatec.afv.persistence.MotivoNaoVendaRep;
import br.com.midatec.afv.persistence.RelatorioVisitaRep;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.Utils;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class RoteiroActivity extends BaseAppCompactActivity implements OnDateSelectedListener {

    private Calendar mCalendar;
    private RelatorioVisita mRelatorioVisita;
    private MotivoNaoVenda mMotivoDeVenda;
    /**
     * This starts empty so size checks work even when neither agenda nor RDV is enabled and
     * getClienteList leaves it untouched.
     */
    private List<Cliente> mClienteList = new ArrayList<>();
    /**
     * Set in onCreate when the layout contains the detail container. It decides whether showAgenda
     * embeds a fragment or starts a new activity.
     */
    private boolean mTwoPane;

    private void atualizarHeaderCalendario(Calendar calendar) {
        TextView txtDay = findViewById(R.id.txtDay);
        TextView txtWeekDay = findViewById(R.id.txtWeekDay);

        txtDay.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        txtWeekDay.setText(DataUtil.getDayOfWeekComplete(mCalendar));
    }

    private void bindCalendarView() {
        MaterialCalendarView materialCalendarView = findViewById(R.id.materialCalendarView);
        // Preselects today in the widget, matching the initial value of mCalendar.
        materialCalendarView.setSelectedDate(Calendar.getInstance().getTime());
        materialCalendarView.setOnDateChangedListener(this);
    }

    private void bindToolbar(Toolbar toolBar) {
        toolBar.setTitle(getTitle());
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Both assigns and returns mClienteList. The agenda source takes precedence over RDV, and only
     * the agenda path shows the total-clients frame. If neither parameter is on, the previous list
     * is returned unchanged.
     */
    private List<Cliente> getClienteList() {
        RelativeLayout frameTotalClientes = findViewById(R.id.layout_total_clientes);

        if(Param.getParam().isHabilitaAgenda()) {
            mClienteList = ClienteRep.getInstance(this).getClientesAgenda('H', mCalendar.getTime());
            frameTotalClientes.setVisibility(View.VISIBLE);
        } else if(Param.getParam().isTemRdv()) {
            mClienteList = ClienteRep.getInstance(this).getClientesRDV('H', mCalendar.getTime());
            frameTotalClientes.setVisibility(View.GONE);
        }

        return mClienteList;
    }

    /**
     * Formats mCalendar, not a passed-in date, as year-month-day separated by hyphens. This is the
     * key passed to RelatorioVisitaRep.getPorData.
     */
    private String getDataString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dataString = sdf.format(mCalendar.getTime());

        return dataString;
    }

    private void showAgenda() {
        if (mTwoPane) {
            RoteiroDetailFragment fragment = RoteiroDetailFragment.newInstance(mClienteList, mRelatorioVisita, mCalendar, mMotivoDeVenda);
            getSupportFragmentManager().beginTransaction().replace(R.id.roteiro_detail_container, fragment).commit();
        } else {
            Intent intentRoteiroDetail = new Intent(this, RoteiroDetailActivity.class);
            Bundle args = new Bundle();
            // The cast requires mClienteList to actually be an ArrayList, otherwise a
            // ClassCastException is thrown.
            args.putParcelableArrayList(RoteiroDetailActivity.EXTRA_LISTA_CLIENTE, (ArrayList<? extends Parcelable>) mClienteList);
            args.putParcelable(RoteiroDetailActivity.EXTRA_RELATORIO, mRelatorioVisita);
            args.putSerializable(RoteiroDetailActivity.EXTRA_DATA, mCalendar);
            args.putParcelable(RoteiroDetailActivity.EXTRA_MOTIVO_VENDA, mMotivoDeVenda);
            intentRoteiroDetail.putExtras(args);
            startActivity(intentRoteiroDetail);
        }
    }

    /**
     * Looks up the report for the date string of mCalendar; dataRvisita is used only for the
     * day-difference check. A report is created and inserted only when none exists and
     * Utils.diasEntreDatas returns 0 for now and dataRvisita. After a successful insert, its items
     * are filled from ItemRelatorioVisitaRep.getUltimos. Otherwise the result can be null, for
     * example for another day with no stored report.
     */
    protected RelatorioVisita associaRelatorioDeVisitaData(final Calendar dataRvisita) {
        RelatorioVisita relatorioVisita = RelatorioVisitaRep.getInstance(this)
                .getPorData(getDataString());
        final Calendar hoje = Calendar.getInstance();

        if(relatorioVisita == null && Utils.diasEntreDatas(hoje, dataRvisita)== 0) {
            relatorioVisita = new RelatorioVisita(getDataString(), null, "N", "N", null);

            if(RelatorioVisitaRep.getInstance(this).insert(relatorioVisita)) {

                relatorioVisita.setItensRelatorioVisita( ItemRelatorioVisitaRep.getInstance(this).getUltimos(relatorioVisita) );
            }
        }
        return relatorioVisita;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.roteiro_main_activity_2);
        mCalendar = Calendar.getInstance(new Locale("pt","br"));

        bindCalendarView();

        mClienteList = getClienteList();
        // First loads today's report. When clients exist it is replaced by the result of
        // associaRelatorioDeVisitaData, which can create one, and the sale reason is loaded too.
        mRelatorioVisita = RelatorioVisitaRep.getInstance(this).getPorData(DataUtil.getHoje());
        if(mClienteList.size() > 0) {
            mRelatorioVisita = associaRelatorioDeVisitaData(mCalendar);

            mMotivoDeVenda = MotivoNaoVendaRep
                    .getInstance(this)
                    .getPorTipo(MotivoNaoVenda.VENDA);
        }

        Toolbar toolbar;

        //Condição necessária para o app funcionar tanto em celulares como tablets
        if (findViewById(R.id.roteiro_detail_container) != null) {
            // Only in two-pane mode is the detail shown at startup; single-pane mode waits for a
            // date pick before launching RoteiroDetailActivity.
            mTwoPane = true;

            if(findViewById(R.id.title_toolbar) != null){
                findViewById(R.id.title_toolbar).setVisibility(View.GONE);
            }

            toolbar = findViewById(R.id.actionbar);
            toolbar.setVisibility(View.VISIBLE);

            showAgenda();

        } else {
            toolbar = findViewById(R.id.title_toolbar);
            toolbar.setVisibility(View.VISIBLE);

            findViewById(R.id.actionbar).setVisibility(View.GONE);
        }

        bindToolbar(toolbar);

        atualizarHeaderCalendario(mCalendar);

        setEstatisticas();
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        // Everything below reads mCalendar, so it is replaced first. In single-pane mode,
        // showAgenda starts a new detail activity on every pick.
        mCalendar = date.getCalendar();
        mClienteList = getClienteList();
        mRelatorioVisita = RelatorioVisitaRep.getInstance(this).getPorData(getDataString());

        setEstatisticas();
        atualizarHeaderCalendario(mCalendar);
        showAgenda();
    }

    /**
     * Recomputes the counters for the day in mCalendar. It reloads the client list and, when
     * clients exist, may create today's report as a side effect.
     */
    public void setEstatisticas() {
        TextView textTotalClientes = findViewById(R.id.textViewTotalClientes);
        TextView textViewVisitaSemVenda = findViewById(R.id.textViewVisitasSemVendas);
        TextView textViewPercentualSemVenda = findViewById(R.id.textViewPercentualSemVendas);
        TextView textViewFuros = findViewById(R.id.textViewFuros);
        TextView textViewVisitasComPedido = findViewById(R.id.textViewVisitaComPedido);
        TextView textViewPercentualComPedido = findViewById(R.id.textViewPercentualComPedido);

        NumberFormat formatter = new DecimalFormat("00");
        // The return value is ignored; the call is made to refresh mClienteList.
        getClienteList();
        if(mClienteList.size() > 0) {
            mRelatorioVisita = associaRelatorioDeVisitaData(mCalendar);
        }

        int totalClientes = mClienteList.size();
        int visitaSemVenda;
        int visitasComPedido;
        int furosRoteiro;

        // Requiring totalClientes > 0 keeps the divisions below from dividing by zero.
        if (mRelatorioVisita != null && mRelatorioVisita.getItensRelatorioVisita() != null && mRelatorioVisita.getItensRelatorioVisita().size() >= 0 && totalClientes > 0) {
            furosRoteiro = mRelatorioVisita.getNumeroFurosRoteiro();
            int furosPermitidos = mRelatorioVisita.maximoFurosPermitidos(totalClientes);
            visitasComPedido = 0;
            visitaSemVenda = 0;

            for(ItemRelatorioVisita itemRelatorioVisitaTemp: mRelatorioVisita.getItensRelatorioVisita()) {
                // Items with a non-sale reason add to visitaSemVenda. Items with pedido "S" add
                // to visitasComPedido.
                if (itemRelatorioVisitaTemp.getMotivoNaoVenda() != null) {
                    visitaSemVenda++;
                }

                // The two checks are independent, so an item with a non-sale reason and pedido "S"
                // counts in both totals.
                if ("S".equals(itemRelatorioVisitaTemp.getPedido())) {
                    visitasComPedido++;
                }
            }

            // Both are fractions of all scheduled clients. For example, 3 items without sale out
            // of 12 clients gives 0.25, shown as 25.00 % with the default locale's decimal
            // separator.
            double percentualSemPedido = (double) visitaSemVenda / (double) totalClientes;
            double percentualComPedido = (double) visitasComPedido / (double) totalClientes;


            textViewVisitaSemVenda.setText(String.valueOf(visitaSemVenda));
            textViewPercentualSemVenda.setText(String.format("%.2f %%", percentualSemPedido * 100));

            textViewVisitasComPedido.setText(String.valueOf(visitasComPedido));
            textViewPercentualComPedido.setText(String.format("%.2f %%", percentualComPedido * 100));

            // The "00" pattern pads to two digits, so furosRoteiro 3 and furosPermitidos 5 display
            // as 03/05.
            textViewFuros.setText(formatter.format(furosRoteiro) + "/" + formatter.format(furosPermitidos));
        }
        else{
            // Fallback when there is no report, no item list or no clients.
            textViewVisitaSemVenda.setText(String.valueOf(0));
            textViewPercentualSemVenda.setText("0,00 %");
            textViewVisitasComPedido.setText(String.valueOf(0));
            textViewPercentualComPedido.setText("0,00 %");
            textViewFuros.setText("00/00");
        }

        textTotalClientes.setText(String.valueOf(totalClientes));
    }
}
