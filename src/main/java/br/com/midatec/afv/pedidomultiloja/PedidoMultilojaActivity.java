/*
 * Runs the PedidoMultiloja editing screen as a four-page ViewPager (PEDIDO, ITENS, TOTAIS,
 * FINALIZAR) and serves as the view that PedidoMultilojaPresenter drives. onCreate installs the
 * pager adapter, creates the presenter, hands it the clients resolved from the intent ids, and
 * checks the configured working hours; outside them it shows a dialog that ends the process. Each
 * page fragment registers itself in onAttachFragment into one of four interface fields, and the
 * activity forwards presenter calls to those fields. Page changes go through onPageSelected and
 * doNext: moving forward from the header page needs a valid header, and position 4 asks the
 * presenter to validate the order. finish releases the app's multiloja component, and onStop saves
 * a draft when one exists.
 */
package br.com.midatec.afv.pedidomultiloja;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.app.horario.DialogHorarioTrabalho;
import br.com.midatec.afv.app.horario.HorarioTrabalho;
import br.com.midatec.afv.app.horario.HorarioTrabalhoRep;
import br.com.midatec.afv.app.horario.NetworkTimeTask;
import br.com.midatec.afv.cliente.ClientesPedidoActivity;
import br.com.midatec.afv.customerx.CustomerXTrackable;
import br.com.midatec.afv.customerx.IdentifierTracker;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.parametro.ParametrosRep;
import br.com.midatec.afv.pedido.BaseHeaderInterface;
import br.com.midatec.afv.pedido.BaseInfoInterface;
import br.com.midatec.afv.pedido.PedidoListActivity1;
import br.com.midatec.afv.pedido.Rascunho;
import br.com.midatec.afv.persistence.ClienteRep;
import br.com.midatec.afv.produto.ProdutoCatalogoActivity;
import br.com.midatec.afv.produto.ProdutoCatalogoPresenter;
import br.com.midatec.sinc.LoadDialog;
import br.com.midatec.sinc.model.Representante;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.AndroidUtil;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.ViewUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PedidoMultilojaActivity extends BasePedidoActivity implements PedidoMultilojaView, CustomerXTrackable {

    /**
     * Key for a String ArrayList of client ids; getClientes resolves each id through ClienteRep.
     */
    public static final String EXTRA_CLIENTES = "extra_clientes";
    public static final String EXTRA_PEDIDO_MULTILOJA = "extra_pedido_multiloja";

    /**
     * Created and attached in onCreate and detached in onDestroy, so it is usable only between
     * those two calls.
     */
    private PedidoMultilojaPresenter mPresenter;

    /**
     * These four fields are filled only by onAttachFragment and stay null until their page's
     * fragment attaches. montaTotais, updateTotais and showPedido check for null first. showItens
     * and the header delegates do not, so they need the fragment to be attached already.
     */
    private PedidoMultilojaHeaderInterface mHeaderInterface;
    private PedidoMultilojaItemInterface mItemInterface;
    private PedidoMultilojaSummaryInterface mSummaryInterface;
    private PedidoMultilojaInfoInterface mFinalInterface;
    /**
     * Lazy cache built by getClientes from the EXTRA_CLIENTES ids.
     */
    private ArrayList<Cliente> mClientes;

    /**
     * Holds only the dialog from the latest showLoad; hideLoad and updateProgress do nothing while
     * it is null.
     */
    private LoadDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onAttachSectionsPager(new PedidoMultilojaActivity.SectionsPagerAdapter(getSupportFragmentManager()));
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_pedido_multiloja);

        mPresenter = new PedidoMultilojaPresenter();
        mPresenter.attachView(this);
        // This is the first getClientes call, so the client list is built from the intent extra
        // here.
        mPresenter.attachClientes(getClientes());

        // The working-hours check runs only when the repository returns a non-empty list;
        // getHorariosTrabalho is queried again for each use.
        if(HorarioTrabalhoRep.getInstance(this).getHorariosTrabalho() != null && !HorarioTrabalhoRep.getInstance(this).getHorariosTrabalho().isEmpty()) {
            verificaHorarioTrabalho(HorarioTrabalhoRep.getInstance(this).getHorariosTrabalho());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pedido_multiloja, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        mPresenter.detachView();
        super.onDestroy();
    }

    @Override
    public void onDisplayedDialog(boolean comando) {
        // Only a true answer finalizes the order through the presenter; false leaves the screen as
        // it is.
        if(comando) {
            mPresenter.finalizaPedido();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Only the clients entry returns true. The ordering, payment-fee and save-draft entries
        // are handled but fall through to return false.
        switch (item.getItemId()) {
            case R.id.menu_clientes_multiloja:
                ClientesPedidoActivity.start(this, getClientes());
                return true;
            case R.id.menu_ordenar_itens_multiloja:
                mPresenter.ordernarItens();
                break;
            case R.id.menu_taxas_forma_pagto_multiloja:
                mPresenter.showTaxasFormaPagto();
                break;
            case R.id.menu_salvar_rascunho_multiloja:
                // The draft is saved before finaliza, which goes through finish and releases the
                // multiloja component.
                getPresenter().salvarRascunho();
                finaliza();
                break;
        }
        return false;
    }

    @Override
    public void onPageSelected(int position) {
        // The default icon covers positions outside 0–3. Page 2 reuses the header icon.
        int icon = R.drawable.ic_multiloja_cabecalho;
        switch (position) {
            case 0: {
                icon = R.drawable.ic_multiloja_cabecalho;
                break;
            }
            case 1: {
                icon = R.drawable.ic_multiloja_itens;
                // Entering the items page reloads the item list, and entering the totals page
                // recalculates totals, before doNext runs its checks.
                mPresenter.listaItens();
                break;
            }
            case 2: {
                mPresenter.calculaTotais();
                icon = R.drawable.ic_multiloja_cabecalho;
                break;
            }
            case 3: {
                icon = R.drawable.ic_multiloja_info;
                break;
            }
        }
        mFab.setImageResource(icon);
        hideFab();
        showFab();

        doNext(position);
    }

    /**
     * Only forward moves away from page 0 are gated. The header's factor, discount, freight value
     * and percent, bonus and financial-discount values go to isCabecalhoValido, and on failure the
     * errors are shown and the pager is sent back. For example, swiping from 0 to 1 with an
     * invalid header calls showErrors and setCurrentItem(0), and currentPosition stays 0. Moving
     * backward from 0, or moving from any other page, is not validated.
     */
    @Override
    protected void doNext(int position) {
        if(currentPosition == 0) {
            if(position > currentPosition) {
                if(mPresenter.isCabecalhoValido(false, mHeaderInterface.provideFator(), mHeaderInterface.provideDesconto(), mHeaderInterface.provideFreteValor(), mHeaderInterface.provideFretePercentual(), mHeaderInterface.provideBonificacao(), mHeaderInterface.providePercDescontoFinanceiro())) {
                    mViewPager.setCurrentItem(position);
                    currentPosition = position;
                } else {
                    mHeaderInterface.showErrors();
                    mViewPager.setCurrentItem(currentPosition);
                }
            } else {
                mViewPager.setCurrentItem(position);
                currentPosition = position;
            }
        } else {
            // From pages 1–3, currentPosition takes any position, even one that matches no case.
            // Going back to 0 from page 2 sets currentPosition to 0 without calling
            // setCurrentItem.
            switch (position) {
                case 1:
                case 2:
                case 3: {
                    mViewPager.setCurrentItem(position);
                    break;
                }
                // Position 4 is one past the last page (getCount is 4), so it works as a finalize
                // request that validates the order against the final page instead of changing
                // pages.
                case 4: {
                    mPresenter.validaPedido(mFinalInterface);
                    break;
                }
            }
            currentPosition = position;
        }

        /*
        Expansiona a toolbar
         */
        ViewUtil.expandToolbar(findViewById(R.id.toolbar_catalogo), true);

        // esconde o teclado
        hideKeyBoard();

    }

    @Override
    public void enableDigitacaoRede(boolean b) {
        mHeaderInterface.enableDigitacaoRede(b);
    }

    @Override
    public void finaliza() {
        finish();
    }

    /**
     * finaliza, finishSuccess and the temRestricao dialog all end here, so the GuaApp multiloja
     * component is released before the activity closes.
     */
    @Override
    public void finish() {
        GuaApp.getInstance().releasePedidoMultilojaComponent();
        super.finish();
    }

    @Override
    public void finishSuccess() {
        // Opens PedidoListActivity1 with CLEAR_TOP. extra_filter is 0 when the header reports
        // DigitacaoRede and 3 otherwise.
        Intent intent = new Intent(this, PedidoListActivity1.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_filter", mHeaderInterface.provideDigitacaoRede() ? 0 : 3 );
        startActivity(intent);
        finish();
    }

    @Override
    public BaseHeaderInterface getHeaderInterface() {
        return mHeaderInterface;
    }

    @Override
    public IdentifierTracker getIdentifier() {
        return IdentifierTracker.PEDIDO_MULTILOJA;
    }

    @Override
    public BaseInfoInterface getInfoInterface() {
        return mFinalInterface;
    }

    @Override
    public BaseItemInterface getItemInterface() {
        return mItemInterface;
    }

    @Override
    public BaseSummaryInterface getSummaryInterface() {
        return mSummaryInterface;
    }

    @Override
    public void hideLoad() {
        // dismissAllowingStateLoss lets the dialog close even after the activity state has been
        // saved.
        if(progressDialog != null) progressDialog.dismissAllowingStateLoss();
    }

    @Override
    public void montaTotais() {
        if(mSummaryInterface != null) mSummaryInterface.montaTotais();
    }

    /**
     * The type checks run in order, so a fragment that implements more than one interface fills
     * only the first matching field. A fragment that attaches again replaces the earlier
     * reference.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        if(fragment instanceof PedidoMultilojaHeaderInterface) {
            mHeaderInterface = (PedidoMultilojaHeaderInterface) fragment;
        } else if(fragment instanceof PedidoMultilojaItemInterface) {
            mItemInterface = (PedidoMultilojaItemInterface) fragment;
        } else if(fragment instanceof PedidoMultilojaSummaryInterface) {
            mSummaryInterface = (PedidoMultilojaSummaryInterface) fragment;
        } else if(fragment instanceof PedidoMultilojaInfoInterface) {
            mFinalInterface = (PedidoMultilojaInfoInterface) fragment;
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    /**
     * These header delegates dereference mHeaderInterface directly and require the header fragment
     * to be attached.
     */
    @Override
    public boolean provideDigitacaoRede() {
        return mHeaderInterface.provideDigitacaoRede();
    }

    @Override
    public void selecionaRepresentante(boolean limiteLiberaSenha) {
        mHeaderInterface.selecionaRepresentante(limiteLiberaSenha);
    }

    @Override
    public void setDigitacaoRede(boolean b) {
        mHeaderInterface.setDigitacaoRede(b);
    }

    @Override
    public void showAboutMultiloja() {
        AboutMultilojaActivity.start(this);
    }

    @Override
    public void showError(int titleId, String mensagem) {
        super.showError(titleId, mensagem);
    }

    @Override
    public void showErrorEstoqueFisicoInvalido() {
        GuaDialog.showAlertaOk(this, R.string.erro_estoque_fisico_titulo, R.string.erro_estoque_fisico_mensagem);
    }

    @Override
    public void showErrorGeneratePedidos(String message) {
        showError(R.string.catalogo_erro, message);
    }

    @Override
    public void showItens(boolean filtro) {
        mItemInterface.showItens(filtro);
    }

    @Override
    public void showLoad(int titleId) {
        // Each call creates a new LoadDialog and drops the reference to the previous one, so
        // hideLoad closes only the latest dialog.
        progressDialog = LoadDialog.newInstance(titleId, R.string.msg_calculando_pedido);
        progressDialog.setStyleProgress(100);
        progressDialog.show(getSupportFragmentManager());
    }

    /**
     * The header page gets the whole PedidoMultiloja, while the final page gets only the
     * transportadora and observacoes. Each page is updated only if it has attached.
     */
    @Override
    public void showPedido(PedidoMultiloja pedido) {
        if(mHeaderInterface != null) {
            mHeaderInterface.showPedido(pedido);
        }
        if(mFinalInterface != null) {
            mFinalInterface.showPedido(pedido.getTransportadora());
            mFinalInterface.setObservacoes(pedido.getObservacoes());
        }
    }

    @Override
    public void showPedidoValorMinimo(String s, int indice, Double minimo, int mcx, String unidade) {

    }

    @Override
    public void showOpTriangularClienteField(boolean b) {

    }

    @Override
    public void setOpTriangularClientesId(String cliente) {

    }

    @Override
    public void showErrorOpTriangularClienteObrigatorio() {

    }

    @Override
    public void setRepresentante(Representante representante) {

    }

    /**
     * Opens the catalog with PEDIDO_MULTILOJA as extra_tipo_pedido; the overload below also passes
     * the search type as extra_query.
     */
    @Override
    protected void startCatalogo() {
        Intent intent = new Intent(PedidoMultilojaActivity.this, ProdutoCatalogoActivity.class);
        intent.putExtra("extra_tipo_pedido", ProdutoCatalogoActivity.PEDIDO_MULTILOJA);
        startActivity(intent);
    }

    @Override
    protected void startCatalogo(ProdutoCatalogoPresenter.SEARCH_TYPE type) {
         Intent intent = new Intent(PedidoMultilojaActivity.this, ProdutoCatalogoActivity.class);
         intent.putExtra("extra_tipo_pedido", ProdutoCatalogoActivity.PEDIDO_MULTILOJA);
         intent.putExtra("extra_query", type);
         startActivity(intent);
    }

    @Override
    public void temRestricao() {
        // Tapping OK on the restriction alert closes this activity through finish.
        GuaDialog.showAlertaOk(getContext(), getString(R.string.titulo_restricao), getString(R.string.msg_restricao_aparelho),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PedidoMultilojaActivity.this.finish();
                    }
                });
    }

    @Override
    public void showDialogLimiteBonificacaoLiberaSenha(Pedido pedido, String mensagemLimite, String pedidoTitulo, String header) {
    }

    @Override
    public void invisibleTabPreco(boolean invisible) {
    }

    @Override
    public void updateProgress(br.com.midatec.async.Progress progress) {
        // Progress updates arriving when no dialog is shown are dropped.
        if(progressDialog != null)
            progressDialog.setProgress(progress.getPercentage(), progress.getTotal());
    }

    @Override
    public void updateTotais() {
        if(mSummaryInterface != null) mSummaryInterface.updateTotais();
    }

    /**
     * The list is rebuilt whenever the cache is null or empty. With no extra, the list stays empty
     * and every later call reads the intent again. With ids "10" and "20", two getById lookups
     * fill the list, and the next call returns it without lookups. Each getById result is added
     * exactly as returned.
     */
    @Override
    public ArrayList<Cliente> getClientes() {
        if(mClientes == null || mClientes.isEmpty()) {
            List<String> cliList = getIntent().hasExtra(EXTRA_CLIENTES) ?
                    getIntent().getStringArrayListExtra(EXTRA_CLIENTES) :
                    new ArrayList<>();

            // An existing empty list is filled in place, so a list object returned by an earlier
            // call receives the new entries.
            if(mClientes == null) mClientes = new ArrayList<>();

            for (String cli : cliList) {
                mClientes.add(ClienteRep.getInstance(this).getById(cli));
            }
        }
        return mClientes;
    }


    /**
     * Verifica se o dia e hora atual é permitido
     */
    private void verificaHorarioTrabalho(final List<HorarioTrabalho> horarios){
        verificaHorarioTrabalho(horarios, true);
    }

    /**
     * Only entries whose getDiaSemana equals Date.getDay as a string are checked; getDay gives 0
     * for Sunday through 6 for Saturday. Each matching entry that fails the check shows its own
     * DialogHorarioTrabalho.
     */
    private void verificaHorarioTrabalho(final List<HorarioTrabalho> horarios, boolean usarHoraRede){
        // Online, the allowed-hours check uses the time from NetworkTimeTask. Offline, or when that
        // time cannot be had, it uses the device clock.
        if(usarHoraRede && AndroidUtil.isOnline(GuaApp.getInstance())){
            NetworkTimeTask.newInstance().attachListener(new TaskFragment.OnTaskListener() {
                @Override
                public Context getmContext() {
                    return null;
                }

                @Override
                public void onBegin(int i) {

                }

                @Override
                public void onFinish(TaskFragment taskFragment) {

                }

                @Override
                public void onSuccess(int i, Object obj) {
                    // This loop compares against the Date the network task delivers, and it still
                    // takes the weekday from the device clock.
                    for(HorarioTrabalho horarioTrabalho : horarios){
                        if(!horarioTrabalho.getDiaSemana().equals(String.valueOf(Calendar.getInstance().getTime().getDay())))continue;

                        String horarioInicial = horarioTrabalho.getHorarioInicial();
                        String incioIntervalo = horarioTrabalho.getIncioIntervalo();
                        String fimIntervalo = horarioTrabalho.getFimIntervalo();
                        String horarioFinal = horarioTrabalho.getHorarioFinal();

                        // The success payload is cast to Date, so the task must deliver a Date
                        // object.
                        Date dataAtual = (Date) obj;

                        if(!DataUtil.isTimeIn(horarioInicial, incioIntervalo, fimIntervalo, horarioFinal, dataAtual)){
                            String mensagem = "Horário permitido: " + horarioTrabalho.getHorarioInicial()+"h até "+horarioTrabalho.getIncioIntervalo() +"h, "+horarioTrabalho.getFimIntervalo()
                                    + "h até "+horarioTrabalho.getHorarioFinal()+"h";

                            // DataUtil.nextTime gets the same four times and the network date to
                            // build the message with the time the app is available again.
                            DialogHorarioTrabalho.newInstance("O aplicativo será encerrado e voltará a ficar disponível às "+DataUtil.nextTime(horarioTrabalho.getHorarioInicial(), horarioTrabalho.getIncioIntervalo(), horarioTrabalho.getFimIntervalo(),horarioTrabalho.getHorarioFinal(), dataAtual)+".",
                                    mensagem,
                                    new DialogHorarioTrabalho.OnShowHorarioTrabalho() {
                                        @Override
                                        public void onClickOk() {
                                            // killProcess ends the whole app process, not just
                                            // this activity.
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                        }
                                    }).show(getSupportFragmentManager());
                        }
                    }

                }

                @Override
                public void onError(int i, Exception e) {
                    // On a network error the check runs again with usarHoraRede false, which goes
                    // to the device-clock branch instead of retrying the network.
                    PedidoMultilojaActivity.this.verificaHorarioTrabalho(horarios, false);
                }

                @Override
                public void onUpdate(Progress progress, Progress progress1) {

                }
            });
        }else{
            // If the device clock reads earlier than the last sync date, a confirm dialog is shown
            // whose listener kills the process. For example, a last sync at 10:00 with the clock
            // at 09:00 shows it. The working-hours loop below still runs either way.
            if(ParametrosRep.getInstance(this).getLastSincDate() != null && Calendar.getInstance().getTime().before(ParametrosRep.getInstance(this).getLastSincDate())){
                DialogInterface.OnClickListener listener = (dialog, which) -> {
                    android.os.Process.killProcess(android.os.Process.myPid());
                };

                GuaDialog.showAlertaOkCancelar(this, R.string.catalogo_erro, R.string.msg_confirma_sair_pedido_multiloja, listener);
            }

            for(HorarioTrabalho horarioTrabalho : horarios){
                if(!horarioTrabalho.getDiaSemana().equals(String.valueOf(Calendar.getInstance().getTime().getDay())))continue;

                String horarioInicial = horarioTrabalho.getHorarioInicial();
                String incioIntervalo = horarioTrabalho.getIncioIntervalo();
                String fimIntervalo = horarioTrabalho.getFimIntervalo();
                String horarioFinal = horarioTrabalho.getHorarioFinal();

                // Unlike the network branch, no date is passed to isTimeIn here; nextTime below
                // receives the device clock's current time.
                if(!DataUtil.isTimeIn(horarioInicial, incioIntervalo, fimIntervalo, horarioFinal)){
                    String mensagem = "Horário permitido: " + horarioTrabalho.getHorarioInicial()+"h até "+horarioTrabalho.getIncioIntervalo() +"h, "+horarioTrabalho.getFimIntervalo()
                            + "h até "+horarioTrabalho.getHorarioFinal()+"h";

                    DialogHorarioTrabalho.newInstance("O aplicativo será encerrado e voltará a ficar disponível às "+DataUtil.nextTime(horarioTrabalho.getHorarioInicial(), horarioTrabalho.getIncioIntervalo(), horarioTrabalho.getFimIntervalo(),horarioTrabalho.getHorarioFinal(), Calendar.getInstance().getTime())+".",
                            mensagem,
                            new DialogHorarioTrabalho.OnShowHorarioTrabalho() {
                                @Override
                                public void onClickOk() {
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }).show(getSupportFragmentManager());
                }
            }
        }

    }

    /**
     * The adapter has four fixed pages. POSITION_NONE tells the ViewPager that no item keeps its
     * position, so every page is reloaded on notifyDataSetChanged.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: return PedidoMultilojaAddHeaderFragment.newInstance();
                case 1: return PedidoMultilojaItensListFragment.newInstance();
                case 2: return PedidoMultilojaResumoFragment.newInstance();
                case 3: return PedidoMultilojaInfoFragment.newInstance();
            }
            // Because getCount is 4, the pager never requests these positions; the blank Fragment
            // only fills the required return value.
            return new Fragment();
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0: return "PEDIDO";
                case 1: return "ITENS";
                case 2: return "TOTAIS";
                case 3: return "FINALIZAR";
            }
            return null;
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onStop() {
        // The presenter saves a draft only when Rascunho reports a multiloja draft for the current
        // clients, and it does so before super.onStop.
        if(Rascunho.hasRascunhoMultiloja(getClientes())) getPresenter().salvarRascunho();
        super.onStop();
    }

    /**
     * PedidoMultilojaFragment.getPresenter casts its context to PedidoMultilojaView and reaches
     * the presenter through this method.
     */
    @Override
    public PedidoMultilojaPresenter getPresenter() {
        return mPresenter;
    }

}
