/*
 * Hosts the screen that creates or edits a client record, spread across seven tabbed pages in a
 * ViewPager. Each page is a CadastroClienteFragment that gets the shared Cliente through
 * onFragmentInteraction, checks its own fields, and copies them into that Cliente and into a
 * DadosAdicionais object when the user saves. Moving forward between tabs is blocked while the
 * current tab is invalid, and saving runs every page in order before writing the client, its image
 * queues and its additional data. When the activity is created it also checks the configured
 * working hours and the device clock, and can end the whole process if the check fails.
 */
package br.com.midatec.afv.cliente;

import br.com.midatec.afv.R;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.app.horario.DialogHorarioTrabalho;
import br.com.midatec.afv.app.horario.HorarioTrabalho;
import br.com.midatec.afv.app.horario.HorarioTrabalhoRep;
import br.com.midatec.afv.app.horario.NetworkTimeTask;
import br.com.midatec.afv.dados.CamposAdicionais;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.DadosAdicionais;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.log.LogFile;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.parametro.ParametrosRep;
import br.com.midatec.afv.persistence.CamposAdicionaisRep;
import br.com.midatec.afv.persistence.ClienteRep;
import br.com.midatec.afv.persistence.DadosAdicionaisRep;
import br.com.midatec.afv.persistence.ItensEnviarRep;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.AndroidUtil;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.StringUtils;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class CadastroClienteActivity extends BaseAppCompactActivity
        implements CadastroClienteFragment.OnFragmentInteractionListener, ViewPager.OnPageChangeListener {

    /**
     * Intent flag for read-only mode; when true, canSave returns false, so no save menu is shown
     * and back closes without asking.
     */
    private static final String EXTRA_BLOCK_MODE = "CadastroClienteActivity.extra_block_mode";

    public static final String EXTRA_CLIENT = "CadastroClienteActivity.extra_client";
    public static final String EXTRA_EDIT_MODE = "CadastroClienteActivity.extra_edit_mode";
    public static final String RESULT_CLIENT = "CadastroClienteActivity.extra_new_client";

    public static final int REQUEST_CODE_CONTATO = 1;
    /**
     * True when an existing client is opened; onCreate then reloads the client from ClienteRep
     * instead of using the intent copy as it is.
     */
    private boolean mIsEditMode;

    private Cliente mCliente;

    private static final String SAVE_CLIENTE = "save_cliente";

    private static final String SAVE_CURRENTPAGE = "save_currentpage";
    /**
     * Collects the custom-field values that each page writes in onSaveDados; it is created in
     * onCreate and stored under the client code in salvarCliente.
     */
    private  DadosAdicionais mDadosAdicionais;

    private TabLayout mTabLayout;
    private boolean mBlockFields;

    /**
     * Written as the client's maximum term on every save that canSave allows.
     */
    private static final int PRAZO_INICIAL_MEDIO_SEM_LIMITE = 999;

    /**
     * Fragments ask this to know if their inputs must be locked; it is simply the opposite of
     * canSave.
     */
    @Override
    public boolean blockFields() {
        return !canSave();
    }

    private class CadastroClientePagerAdapter extends FragmentPagerAdapter {

        public CadastroClientePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions 0 to 5 map to fixed pages, and any other position, in practice 6 since
         * getCount is 7, builds the custom-fields page. That page queries both repositories at the
         * moment it is created.
         */
        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 5:
                    return CadastroClienteObservacaoFragment.newInstance(mCliente, mIsEditMode);
                case 4:
                    return CadastroClienteEnderecoFragment.newInstance(mCliente, mIsEditMode);
                case 3:
                    return CadastroClienteFotosFragment.newInstance(mCliente);
                case 2:
                    return CadastroClienteContatosFragment.newInstance(mCliente);
                case 1:
                    return CadastroClienteReferenciasFragment.newInstance(mCliente, mIsEditMode);
                case 0:
                    return CadastroClienteBasicoFragment.newInstance(mCliente, mIsEditMode);
                default:
                    return CadastroClienteCamposAdicionaisFragment.newInstance(mCliente, mIsEditMode, buscaCamposAdiconais(), buscaDadosAdicionais(), getApplicationContext());
            }
        }

        @Override
        public int getCount() {
            return 7;
        }

        /**
         * Titles follow the same position mapping as getItem, with the default case covering the
         * custom-fields page at position 6.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                default:
                    return "CAMPOS PERSONALIZADOS";
                case 5:
                    return "MAIS";
                case 4:
                    return "ENDERE\u00c7OS";
                case 3:
                    return "FOTOS";
                case 2:
                    return "CONTATOS";
                case 1:
                    return "REFER\u00caNCIAS";
                case 0:
                    return "B\u00c1SICO";
            }

        }

    }

    private CadastroClientePagerAdapter mSectionsPagerAdapter;

    private ViewPager mViewPager;


    /**
     * Loads the custom-field definitions that apply to clients; the empty list made first is
     * replaced at once by the repository result.
     */
    private  ArrayList<CamposAdicionais> buscaCamposAdiconais() {
        ArrayList<CamposAdicionais> arrayList = new ArrayList<>();
        arrayList = CamposAdicionaisRep.getInstance(getApplicationContext()).getCamposGuaClientes();
        return arrayList;
    }

    /**
     * Loads this client's stored custom-field values, so mCliente must already be set before the
     * custom-fields page is created.
     */
    private ArrayList<DadosAdicionais> buscaDadosAdicionais() {
        ArrayList<DadosAdicionais> arrayList = new ArrayList<>();
        arrayList = DadosAdicionaisRep.getInstance(getApplicationContext()).getAllPorCliente(mCliente.getCodigoCliente());
        return arrayList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cadastro_cliente);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mDadosAdicionais= new DadosAdicionais();
        mIsEditMode = getIntent().getBooleanExtra(EXTRA_EDIT_MODE, false);
        mBlockFields = getIntent().getBooleanExtra(EXTRA_BLOCK_MODE, false);

        // After recreation the saved client and page take priority, so edits not yet saved survive
        // rotation.
        if (savedInstanceState != null) {
            mCliente = savedInstanceState.getParcelable(SAVE_CLIENTE);
           currentPosition = savedInstanceState.getInt(SAVE_CURRENTPAGE, 0);
        }

         // Runs on a fresh start, or when the saved state had no client. In edit mode the intent
         // must carry a client whose code is used to reload the stored record, and its status is
         // then normalized.
         if (savedInstanceState == null || mCliente == null) {
             mCliente = getIntent().getParcelableExtra(EXTRA_CLIENT);
             if (mIsEditMode){
                 mCliente = ClienteRep.getInstance(this).getById(mCliente.getCodigoCliente());
                 verifyStatusCliente();
             }
        }

        if (mCliente != null)
            setTitle(getString(R.string.title_activity_cadastro_cliente,mCliente.getCgccpf()));

        mSectionsPagerAdapter = new CadastroClientePagerAdapter(getSupportFragmentManager());

        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        mTabLayout = findViewById(R.id.tab_layout);
        mTabLayout.setupWithViewPager(mViewPager);

        // Keeps all seven pages alive, so getPage and isAllValid find each fragment already
        // attached, with its entered data.
        mViewPager.setOffscreenPageLimit(7);

        mViewPager.addOnPageChangeListener(this);
        // Restores the page from saved state; on a fresh start currentPosition is 0.
        mViewPager.setCurrentItem(currentPosition);

        // The working-hours check only runs when at least one schedule is configured.
        if (HorarioTrabalhoRep.getInstance(this).getHorariosTrabalho() != null && !HorarioTrabalhoRep.getInstance(this).getHorariosTrabalho().isEmpty())
            verificaHorarioTrabalho(HorarioTrabalhoRep.getInstance(this).getHorariosTrabalho());

        // Every back action, including the toolbar home button, goes through the exit
        // confirmation.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
               mostraMensagemSair();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save action is only added when the record may be saved, so read-only screens show no
        // menu items.
        if (canSave()) {
            getMenuInflater().inflate(R.menu.activity_cadastro_cliente, menu);
        }
        return true;
    }

    @Override
    public Cliente onFragmentInteraction() {
        return mCliente;
    }

    /**
     * Index of the last page the user was allowed to reach; doNext compares new selections against
     * it.
     */
    int currentPosition = 0;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getOnBackPressedDispatcher().onBackPressed();
                return true;

            case R.id.action_save_cliente:
                salvarCliente();
                break;

        }
        return true;
    }

    @Override
    public void onPageSelected(int position) {
        doNext(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Forward moves are allowed only when the page being left is valid, while backward moves are
     * always allowed. For example, on page 1 with an invalid field, swiping to 2 shows the errors
     * and snaps back to 1, so currentPosition stays 1. The snap-back selects page 1 again, and
     * that call lands in the else branch with the same value.
     */
    private void doNext(int pos) {
        hideKeyBoard();
        // The page being left is read before currentPosition changes.
        CadastroClienteFragment page = getPage(currentPosition);

        if (pos > currentPosition) {

            if (page != null && page.isAdded() && !page.isValidState()) {
                page.showErrors();
                mViewPager.setCurrentItem(currentPosition);//prevent the page from moving further
                return;
            }
            mViewPager.setCurrentItem(pos);
            currentPosition = pos;
        } else
            currentPosition = pos;

    }

    /**
     * instantiateItem returns the fragment the adapter has already attached for this position, or
     * builds one through getItem; every page is cast to CadastroClienteFragment.
     */
    private CadastroClienteFragment getPage(int position) {
        return (CadastroClienteFragment) mSectionsPagerAdapter.instantiateItem(mViewPager, position);
    }

    /**
     * Returns the pages in position order, which isAllValid relies on to report the first invalid
     * index.
     */
    private List<Fragment> getAllFragments() {
        List<Fragment> lista = new LinkedList<>();
        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
            lista.add(getPage(i));
        }
        return lista;
    }

    private CadastroClienteFragment getCurrentPage() {
        return (CadastroClienteFragment)
                getSupportFragmentManager().findFragmentByTag(
                        "android:switcher:" + R.id.container +
                                ":" + (mViewPager.getCurrentItem() - 1));
    }

    /**
     * Read-only mode always blocks saving. If the parameters forbid changing clients and this is
     * an edit, only a client marked new or pre-client stays editable. Every other case may be
     * saved.
     */
    private boolean canSave(){
        if (mBlockFields) {
            return false;
        }

        if (!Param.getParam().isAlteraCliente()&&mIsEditMode) {
            if (mCliente == null || (!mCliente.isNovo() && !mCliente.isPreCliente())) {
                return false;
            }
        }

        return true;
    }

    /**
     * In read-only mode the screen just closes. Otherwise, after confirmation, the image files
     * added during this session are deleted, each failure is ignored, and the image lists are
     * cleared. finish runs without setResult, so the caller gets the default cancelled result.
     */
    private void mostraMensagemSair() {

        if (!canSave()) {
            finish();
            return;
        }

        GuaDialog.showAlertaOkCancelar(this,
                R.string.atencao,
                mIsEditMode ? R.string.confirma_cancelar_edicao : R.string.confirma_cancelar_cadastro,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // apaga a foto, se existir
                        if (mCliente.getImagensAdicionadas() != null && !mCliente.getImagensAdicionadas().isEmpty()) {
                            for (String imagem: mCliente.getImagensAdicionadas()) {
                            try {
                                File file = new File(imagem);
                                file.delete();
                            }
                            catch (Exception e){}
                            }
                        }
                        mCliente.clearImagens();
                        finish();
                    }
                });
    }

    /**
     * isAllValid both validates and copies every page into mCliente and mDadosAdicionais, so it
     * must run before anything is written; a negative result means all pages passed.
     */
    private void salvarCliente(){

        int pos = isAllValid();

        if (mCliente != null && pos < 0 ) {
            Cliente cliente = null;

            if (canSave()) {

                // Registration date, maximum term and status are reset on every allowed save, for
                // edits as well as new clients.
                mCliente.setDataCadastro(DataUtil.getHoje());
                mCliente.setPrazoMaximo(PRAZO_INICIAL_MEDIO_SEM_LIMITE);
                verifyStatusCliente();
                // For a new client, a missing price table is filled with the default table and
                // marked "N" in the alt flag. If a table was already chosen, or there is no
                // default, an empty flag becomes "S".
                if(mCliente.isNovo()){
                    mCliente.setFinanceiroIsento("N");
                    if (StringUtils.isNullOrEmpty(mCliente.getCodigoTabPreco()) && !StringUtils.isNullOrEmpty(Param.getParam().getTabelaPadrao())){
                        mCliente.setCodigoTabPreco(Param.getParam().getTabelaPadrao());
                        mCliente.setAltTabPreco("N");
                    } else {
                        if(StringUtils.isNullOrEmpty(mCliente.getAltTabPreco())) {
                            mCliente.setAltTabPreco("S");
                        }
                    }
                }

                mCliente.setEmpresaPadrao(Param.getParam().getCodigoEmpresa());
                // Marks the record as not yet sent, so an edit is queued for sending again.
                mCliente.setEnviado("N");

                // If the insert fails, the user sees an error and the screen stays open with its
                // data. Images are not queued or deleted and no result is returned.
                if (!ClienteRep.getInstance(this).insert(mCliente)) {
                    GuaDialog.showAlertaOk(CadastroClienteActivity.this,
                            R.string.error,
                            R.string.message_cliente_nao_salvo);
                    return;
                }

                // New images are queued for upload only after the client row was stored.
                if (mCliente.getImagensAdicionadas() != null && !mCliente.getImagensAdicionadas().isEmpty()) {
                    ItensEnviarRep.getInstance().insertImagensClientesEnviar(new ArrayList<String>(mCliente.getImagensAdicionadas()));
                }

                // Removed images leave the upload queue and their local files are deleted; errors
                // on deleting are ignored.
                if (mCliente.getImagensRemovidas() != null && !mCliente.getImagensRemovidas().isEmpty()) {
                    ItensEnviarRep.getInstance().clearImagensClientesEnviar(new ArrayList<String>(mCliente.getImagensRemovidas()));
                    for (String imagem : mCliente.getImagensRemovidas()) {
                        try {
                            File file = new File(imagem);
                            file.delete();
                        }
                        catch (Exception e){}
                    }
                }

                // The same is done for the second removal list, which goes through
                // clearEnvioImagensClientes instead of clearImagensClientesEnviar.
                if (mCliente.getImagensRemovidasEnviar() != null && !mCliente.getImagensRemovidasEnviar().isEmpty()) {
                    ItensEnviarRep.getInstance().clearEnvioImagensClientes(new ArrayList<String>(mCliente.getImagensRemovidasEnviar()));
                    for (String imagem : mCliente.getImagensRemovidasEnviar()) {
                        try {
                            File file = new File(imagem);
                            file.delete();
                        }
                        catch (Exception e){}
                    }
                }

                // Clearing the lists after saving keeps a later cancel from deleting images that
                // now belong to the saved client.
                mCliente.clearImagens();

                // Logs the client code, document number and delivery condition as they stand after
                // saving.
                GeradorLog.InsereLog(LogFile.DEBUG,String.format(" %s %S -> Cliente %s (%s) - Tipo frete ap\u00f3s salvar: %s ",
                        DataUtil.getHoje(), DataUtil.getHoraCompleta(), mCliente.getCodigoCliente(), mCliente.getCgccpf(), mCliente.getCondicaoEntrega()));

                GuaDialog.showToast(CadastroClienteActivity.this, mIsEditMode ?
                                R.string.message_cliente_editado :                                R.string.message_cliente_cadastrado

                );
                cliente = mCliente;
            }

            // When saving was not allowed, the caller gets the stored client instead of the copy
            // on screen.
            if (cliente == null) {
                cliente = ClienteRep.getInstance(CadastroClienteActivity.this).getById(mCliente.getCodigoCliente());
            }

            // The additional data is stored under the client code even when canSave was false,
            // because this block sits outside that check.
            if (mDadosAdicionais!=null  ){
                mDadosAdicionais.setClienteCodigo(mCliente.getCodigoCliente());
                DadosAdicionaisRep.getInstance(this).insert(mDadosAdicionais);
            }

            // The original intent is reused as the result, so the caller also gets back the extras
            // it sent, plus RESULT_CLIENT.
            Intent intent = getIntent();
            intent.putExtra(RESULT_CLIENT, cliente);
            setResult(RESULT_OK, intent);

            finish();

        } else {
            // Shows the first invalid page and its errors; pages before it have already written
            // their data into mCliente.
            mViewPager.setCurrentItem(pos);
            CadastroClienteFragment page = getPage(pos);

            if (page != null) {
                page.showErrors();
            }
        }
    }

    /**
     * Returns the index of the first invalid page, or -1. Each valid page writes into mCliente and
     * mDadosAdicionais before the next page is checked. For example, if pages 0 to 2 pass and page
     * 3 fails, the result is 3 and only 0 to 2 have written. After all pages pass, a client that
     * is not a natural person also needs a valid state registration on the basic page, or the
     * result is 0.
     */
    private int isAllValid() {
        List<Fragment> fragmentList = getAllFragments();

        for (int i = 0 ; i < fragmentList.size(); i++) {
            CadastroClienteFragment page = (CadastroClienteFragment) fragmentList.get(i);
            if (!page.isValidState()) {
                return i;
            }

            page.onSave(mCliente);
            page.onSaveDados(mDadosAdicionais);
        }

        if (!mCliente.isPessoaFisica()) {
            CadastroClienteFragment page = getPage(0);

            if (page instanceof CadastroClienteBasicoFragment) {

                if (!((CadastroClienteBasicoFragment) page).validaInscricaoEstadual()) {
                    return 0;
                }

            }
        }

        return -1;
    }

    /**
     * Fragments call this as the name changes; an empty name puts back the title built from the
     * document number.
     */
    @Override
    public void onName(String name) {
        if (name != null && !name.isEmpty()) {
            setTitle(name);
        } else {
            setTitle(getString(R.string.title_activity_cadastro_cliente, mCliente.getCgccpf()));
        }
    }

    /**
     * Saves the client with all changes copied into it by the pages, and the visible page, which
     * onCreate reads back as currentPosition.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(SAVE_CLIENTE, mCliente);
        outState.putInt(SAVE_CURRENTPAGE,mViewPager!=null?mViewPager.getCurrentItem():0);
    }

    /**
     * A missing status or status "P" becomes "N"; any other status is kept.
     */
    private void verifyStatusCliente() {
        if(mCliente.getStatus() == null || mCliente.isStatus("P")){
            mCliente.setStatus("N");
        }
    }

    private void verificaHorarioTrabalho(List<HorarioTrabalho> horarios) {
        verificaHorarioTrabalho(horarios, true);
    }

    /**
     * When online and usarHoraRede is true, the schedule is checked against network time. The
     * method returns right after attaching the listener, so the local-clock check below does not
     * run in that case. If the network time fails, the method runs again with usarHoraRede false.
     */
    private void verificaHorarioTrabalho(List<HorarioTrabalho> horarios, boolean usarHoraRede) {
        if (usarHoraRede && AndroidUtil.isOnline(GuaApp.getInstance())) {

            NetworkTimeTask.newInstance().attachListener(new TaskFragment.OnTaskListener() {
                @Override
                public void onBegin(int taskCode) {

                }

                @Override
                public void onUpdate(Progress prog, Progress total) {

                }

                @Override
                public void onError(int taskCode, Exception e) {
                    CadastroClienteActivity.this.verificaHorarioTrabalho(horarios, false);
                }

                @Override
                public void onSuccess(int taskCode, Object response) {
                    // Schedules are matched by weekday using Date.getDay, which counts from 0 for
                    // Sunday, so Monday must be stored as "1". Only the entries for today are
                    // checked.
                    for (HorarioTrabalho horarioTrabalho : horarios) {

                        if (horarioTrabalho.getDiaSemana().equals(String.valueOf(Calendar.getInstance().getTime().getDay()))) {
                            String incial = horarioTrabalho.getHorarioInicial();
                            String inicioInterv = horarioTrabalho.getIncioIntervalo();
                            String fimInterv = horarioTrabalho.getFimIntervalo();
                            String fim = horarioTrabalho.getHorarioFinal();
                            // The task result is cast to Date and used as the current time for
                            // both the hours test and the time of the next opening.
                            Date date = (Date) response;

                            boolean isHoraTrabalho = DataUtil.isTimeIn(incial, inicioInterv, fimInterv, fim, date);

                            if (!isHoraTrabalho) {

                                String informacao = "Hor\u00e1rio permitido: " + horarioTrabalho.getHorarioInicial() + "h" + " at\u00e9 " + horarioTrabalho.getIncioIntervalo() + "h" + ", " + horarioTrabalho.getFimIntervalo() + "h" + " at\u00e9 " + horarioTrabalho.getHorarioFinal() + "h";
                                String time = DataUtil.nextTime(horarioTrabalho.getHorarioInicial(), horarioTrabalho.getIncioIntervalo(), horarioTrabalho.getFimIntervalo(), horarioTrabalho.getHorarioFinal(), date);

                                String mensagem = "O aplicativo ser\u00e1 encerrado e voltar\u00e1 a ficar dispon\u00edvel \u00e0s " + time + ".";

                                // Outside allowed hours a dialog shows the allowed ranges and when
                                // the app opens again; confirming it kills the app process.
                                DialogHorarioTrabalho.newInstance(mensagem, informacao, new DialogHorarioTrabalho.OnShowHorarioTrabalho() {
                                    @Override
                                    public void onClickOk() {
                                        Process.killProcess(Process.myPid());
                                    }
                                })
                                        .show(getSupportFragmentManager());
                            }
                        }
                    }
                }

                @Override
                public void onFinish(TaskFragment taskFragment) {

                }

                @Override
                public Context getmContext() {
                    return null;
                }
            });
            return;
        } else if (ParametrosRep.getInstance(this).getLastSincDate() != null) {

            Date now = Calendar.getInstance().getTime();

            if (now.before(ParametrosRep.getInstance(this).getLastSincDate())) {

                GuaDialog.showAlertaOkCancelar(this, R.string.error, R.string.message_hora_invalida, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Process.killProcess(Process.myPid());
                    }
                });
            }

        }

        // Repeats the weekday schedule check using the device clock, both for deciding if work is
        // allowed now and for computing the next opening time.
        for (HorarioTrabalho horarioTrabalho : horarios) {

            if (horarioTrabalho.getDiaSemana().equals(String.valueOf(Calendar.getInstance().getTime().getDay()))) {
                String incial = horarioTrabalho.getHorarioInicial();
                String inicioInterv = horarioTrabalho.getIncioIntervalo();
                String fimInterv = horarioTrabalho.getFimIntervalo();
                String fim = horarioTrabalho.getHorarioFinal();

                boolean isHoraTrabalho = DataUtil.isTimeIn(incial, inicioInterv, fimInterv, fim);

                if (!isHoraTrabalho) {

                    String informacao = "Hor\u00e1rio permitido: " + horarioTrabalho.getHorarioInicial() + "h" + " at\u00e9 " + horarioTrabalho.getIncioIntervalo() + "h" + ", " + horarioTrabalho.getFimIntervalo() + "h" + " at\u00e9 " + horarioTrabalho.getHorarioFinal() + "h";
                    String time = DataUtil.nextTime(horarioTrabalho.getHorarioInicial(), horarioTrabalho.getIncioIntervalo(), horarioTrabalho.getFimIntervalo(), horarioTrabalho.getHorarioFinal(), Calendar.getInstance().getTime());

                    String mensagem = "O aplicativo ser\u00e1 encerrado e voltar\u00e1 a ficar dispon\u00edvel \u00e0s " + time + ".";

                    DialogHorarioTrabalho.newInstance(mensagem, informacao, new DialogHorarioTrabalho.OnShowHorarioTrabalho() {
                        @Override
                        public void onClickOk() {
                            Process.killProcess(Process.myPid());
                        }
                    })
                            .show(getSupportFragmentManager());
                }
            }
        }
    }
}
