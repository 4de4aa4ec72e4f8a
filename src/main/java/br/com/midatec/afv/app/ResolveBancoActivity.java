/*
 * Decides at startup which local database folder and which representative the app will use, then
 * finishes with RESULT_OK once the connection parameters load. handleRootPath counts the
 * subfolders of ROOT_PATH: with none it selects the default path and starts SincActivity for a
 * first sync, with one it opens it directly, and with several it lists them through BancoAdapter.
 * After a folder is chosen, checkScriptUpdate applies pending upgrade scripts before the mobile
 * database parameters are read, which may switch the RecyclerView to a ParamAdapter list to pick a
 * representative. The chosen representative and company are written into the static
 * SincActivity.PARAMS_GUARANI_PROSYNC, which initAdapter and the unlock dialog read later.
 * SincActivity results under request code 1 restart the whole resolution from handleRootPath.
 */
package br.com.midatec.afv.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.app.adapter.BancoAdapter;
import br.com.midatec.afv.app.adapter.ParamAdapter;
import br.com.midatec.afv.app.model.Banco;
import br.com.midatec.afv.log.GuaLog;
import br.com.midatec.afv.validation.SincPassValidator;
import br.com.midatec.sinc.SincActivity;
import br.com.midatec.sinc.db.ScriptVersaoBanco;
import br.com.midatec.sinc.model.Parametros;
import br.com.midatec.sinc.persistence.GerenciadorBancoRep;
import br.com.midatec.sinc.persistence.SincRep;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.log.MyLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements two OnSelected callbacks: one receives a Banco from the folder list and the other a
 * Parametros from the representative list; onClick is an empty handler for the add-database
 * layout.
 */
public class ResolveBancoActivity extends AppCompatActivity implements View.OnClickListener, BancoAdapter.OnSelectedListener, ParamAdapter.OnSelectedListener {
    public static final String PARAM_REPRESENTANTE = "rep";
    public static final String PARAM_EMPRESA = "emp";
    /**
     * When this request returns RESULT_OK, onActivityResult starts SincActivity again under
     * request code 1.
     */
    private static final int REQUEST_POSICIONAMENTO_TITULOS = 2;
    /**
     * Filled by the members injector in onCreate before handleRootPath runs, because
     * resolveBancoMovel can be reached synchronously from there and writes PAR_CODIGO into it.
     */
    SharedPreferences sharedPreferences;
    private LinearLayout mLinearAddBanco;
    private RecyclerView mRecyclerView;
    private BancoAdapter mAdapter;
    /**
     * Backing list of BancoAdapter; handleInstall(File[]) clears and refills it.
     */
    private List<Banco> mBancoList = new ArrayList<>();

    private ParamAdapter mParamAdapter;
    /**
     * Reassigned rather than mutated by the parameter lookups; ParamAdapter receives each new list
     * through setList.
     */
    private List<Parametros> mParamList = new ArrayList<>();


    /**
     * Folders whose codigoEmpresa equals this value are labelled with their CNPJ in the folder
     * list.
     */
    private static final String PROSYNC = "PROSYNC";

    /**
     * Uses request code 1, so when SincActivity returns, onActivityResult re-runs handleRootPath.
     */
    private void callFirstSinc() {
        Intent intent = new Intent(this, SincActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Runs runnable at once when there are no pending scripts or the upgrade succeeds, in which
     * case a toast shows the new version. If the upgrade fails, a non-cancelable dialog lets the
     * user continue anyway through runnable or close the activity with finish.
     */
    private void checkScriptUpdate(final Runnable runnable) {
        List<ScriptVersaoBanco> scriptVersaoBanco = GerenciadorBancoRep.getInstance(this).retornaScriptsAtualizacao();
        DialogInterface.OnClickListener dialogOnclickContinuar = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                runnable.run();
            }
        };

        if (scriptVersaoBanco.size() > 0) {
            if (GerenciadorBancoRep.getInstance(this).atualizaBanco(scriptVersaoBanco)) {
                GuaDialog.showToast(this,
                        this.getString(R.string.dialog_msg_banco_atualizado,
                                GerenciadorBancoRep.getInstance(this).retornaVersaoBanco()));
                runnable.run();
            } else {
                new AlertDialog.Builder(this)
                        .setIcon(R.drawable.ic_dialog_alerta)
                        .setTitle(R.string.dialog_title_atencao)
                        .setMessage(R.string.dialog_banco_erro_atualizar)
                        .setPositiveButton(R.string.dialog_btn_nao_continuar, dialogOnclickContinuar)
                        .setNegativeButton(R.string.btn_nao, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setCancelable(false).create().show();
                GuaLog.getInstance().i("checkScriptUpdate() - O banco não foi atualizado corretamente", null);
            }
        } else {
            runnable.run();
        }
    }

    /**
     * Non-cancelable dialog for a database that cannot be used. The positive button starts
     * SincActivity under request 1, the negative button returns RESULT_CANCELED and finishes, and
     * the neutral button opens the unlock password prompt for the stored representative.
     */
    private void forceCloseGuarani() {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_dialog_alerta)
                .setTitle(R.string.dialog_title_atencao)
                .setMessage(R.string.dialog_erro_nao_restaurado)
                .setPositiveButton(R.string.dialog_btn_adicionar_backup, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ResolveBancoActivity.this, SincActivity.class);
                        startActivityForResult(intent, 1);
                    }
                })
                .setNegativeButton(R.string.btn_cancelar_banco, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ResolveBancoActivity.this.setResult(Activity.RESULT_CANCELED);
                        ResolveBancoActivity.this.finish();
                    }
                })
                .setNeutralButton(R.string.btn_desbloquear_banco, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mostraMensagemAlertaSenhaAutorizacao(SincActivity.PARAMS_GUARANI_PROSYNC.codigoRepresentante);
                    }
                })
                .setCancelable(false)
                .create();
        // The buttons exist only once the dialog is shown, hence the OnShowListener; unlocking
        // stays disabled while no representative code is stored.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
                if (StringUtils.isNullOrEmpty(SincActivity.PARAMS_GUARANI_PROSYNC.codigoRepresentante)) {
                    dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);
                }
            }
        });
        dialog.show();
    }

    /**
     * Only the name of f is used, not its full path; the mobile database path is rebuilt under
     * ROOT_PATH and its connection data is read from there.
     */
    private Parametros getParamByFolder(File f) {
        String folder = ApplicationPath.ROOT_PATH + f.getName() + ApplicationPath.FOLDERS.BANCO + ApplicationPath.FOLDERS.BANCO_MOVEL;
        return SincRep.getInstance(this).getDadosBaseConexao(folder);
    }

    /**
     * Trata a instalacao em que nao existe banco na pasta raiz:
     * seleciona o caminho padrao e inicia a primeira sincronizacao
     */
    private void handleFirstInstall() {
        ApplicationPath.getInstance().initPath(this);
        ApplicationPath.getInstance().selectDefaultPath();
        callFirstSinc();
    }

    /**
     * selectPath is called for each folder in turn, so the last folder stays selected until
     * OnSelected(Banco) picks one. The label is the CNPJ for PROSYNC folders, otherwise the
     * company name, falling back to the folder name: a folder "X" with an empty nomeEmpresa shows
     * "X".
     */
    private void handleInstall(File[] rootPahts) {
        mBancoList.clear();

        Parametros param;
        for (File f : rootPahts) {
            param = SincRep.getInstance(this).getDadosBaseConexao(ApplicationPath.ROOT_PATH + f.getName() + ApplicationPath.FOLDERS.BANCO + ApplicationPath.FOLDERS.BANCO_MOVEL);
            ApplicationPath.getInstance().selectPath(f.getName(), param.servidor);
            if (PROSYNC.equals(param.codigoEmpresa)) {
                mBancoList.add(new Banco(param.cnpjEmpresa, f.getName()));
            } else if (StringUtils.isNullOrEmpty(param.nomeEmpresa)) {
                mBancoList.add(new Banco(f.getName(), f.getName()));
            } else {
                mBancoList.add(new Banco(param.nomeEmpresa, f.getName()));
            }
        }
        mAdapter.setList(mBancoList);
    }

    /**
     * A missing root folder and an empty one both lead to first install; exactly one subfolder
     * skips the selection list.
     */
    private void handleRootPath() {
        File tmpFolder = new File(ApplicationPath.ROOT_PATH);

        if (!tmpFolder.exists()) handleFirstInstall();
        else {
            File[] rootPahts = ApplicationPath.getInstance().getRootPahts();

            if (rootPahts.length == 0) {
                handleFirstInstall();
            } else if (rootPahts.length == 1) {
                handleInstall(rootPahts[0]);
            } else {
                handleInstall(rootPahts);
            }
        }
    }

    /**
     * realizouConexao 1 loads the Guarani parameters for the stored representative and company
     * and, if that returns true, finishes with RESULT_OK; if it returns false the activity stays
     * open with no further step. Value 2 asks for confirmation and then shows forceCloseGuarani;
     * any other value shows it directly.
     */
    private void initAdapter() {
        if (SincRep.getInstance(this).realizouConexao() == 1) {
            //Tudo ok
            if (SincRep.getInstance(this).carregaParametrosGuarani(SincActivity.PARAMS_GUARANI_PROSYNC.codigoRepresentante,
                    SincActivity.PARAMS_GUARANI_PROSYNC.codigoEmpresa)) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (SincRep.getInstance(this).realizouConexao() == 2) {
            //atualiza
            GuaDialog.showAlertaOkCancelar(this,
                    R.string.request_sinc_atualizar_title,
                    R.string.request_sinc_atualizar_msg,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            forceCloseGuarani();
                        }
                    });
            GuaLog.getInstance().i("initAdapter  - atualizar data", null);
        } else {
            forceCloseGuarani();
        }
    }

    /**
     * repCodigo only fills the message text; the validator is built from the stored representative
     * code. On success the last sync time is set to now and resolution restarts at
     * resolveBancoMovel, cancel returns to the blocked dialog, and an error does nothing here.
     */
    private void mostraMensagemAlertaSenhaAutorizacao(String repCodigo) {
        GuaDialog.mostraMensageSenha(this,
                this.getString(R.string.dialog_header_banco_bloqueado),
                this.getString(R.string.dialog_banco_bloqueado_msg, repCodigo),
                new SincPassValidator(SincActivity.PARAMS_GUARANI_PROSYNC.codigoRepresentante),
                new GuaDialog.OnPassListener() {
                    @Override
                    public void onSucess() {
                        GuaDialog.showToast(ResolveBancoActivity.this, R.string.msg_banco_desbloqueado);
                        // SimpleDateFormat formats in the device's default time zone.
                        String ultimoAcessoAlterado = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                        GerenciadorBancoRep.getInstance(ResolveBancoActivity.this).atualizaDataUltimaSincronizacao(ultimoAcessoAlterado);
                        resolveBancoMovel();
                    }

                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onCancel() {
                        forceCloseGuarani();
                    }
                });
    }

    /**
     * Runs after a folder is picked from the list. It differs from resolveBancoMovel in that an
     * empty parameter list starts a first sync instead of the blocked dialog, a multi-row list
     * also changes the title, and PAR_CODIGO is not saved.
     */
    private void onBancoMovelSelected() {
        boolean hasMatrix = false;

        mParamList = SincRep.getInstance(this).getListDadosBaseConexao();
        for (Parametros param : mParamList) {
            if (PROSYNC.equals(param.codigoEmpresa)) hasMatrix = true;
        }
        if (mParamList.size() == 1) {

            setBaseParams(mParamList.get(0).codigoRepresentante, mParamList.get(0).codigoEmpresa);
            initAdapter();
        } else if (mParamList.size() > 1) {
            setTitle(R.string.title_banco_movel_seleciona_representante);
            mParamAdapter.setList(mParamList);
            mRecyclerView.swapAdapter(mParamAdapter, false);
        } else {
            callFirstSinc();
        }
    }

    /****
     * Carrega os bancos moveis encontrados
     * - NENHUM: mostra o dialogo de banco nao encontrado.
     * - UM: seleciona o representante, guarda o codigo e inicializa o adapter.
     * - VARIOS: mostra a lista de bancos moveis para selecao.
     */
    private void resolveBancoMovel() {
        mParamList = SincRep.getInstance(this).getListDadosBaseConexao();
        if (mParamList.isEmpty()) {
            forceCloseGuarani();
        } else if (mParamList.size() == 1) {
            setBaseParams(mParamList.get(0).codigoRepresentante, mParamList.get(0).codigoEmpresa);

            // Guarda o ultimo representanto em SharedPreferences
            SharedPreferences.Editor edit = this.sharedPreferences.edit();
            edit.putString("PAR_CODIGO", mParamList.get(0).codigoRepresentante);
            // commit writes synchronously, so the code is stored before initAdapter may finish the
            // activity.
            edit.commit();

            initAdapter();
        } else {
            mParamAdapter.setList(mParamList);
            mRecyclerView.swapAdapter(mParamAdapter, false);
        }
    }

    /**
     * Shared static state: initAdapter, forceCloseGuarani and the unlock prompt all read these two
     * codes after this call.
     */
    private void setBaseParams(String rep, String empresa) {
        SincActivity.PARAMS_GUARANI_PROSYNC.codigoRepresentante = rep;
        SincActivity.PARAMS_GUARANI_PROSYNC.codigoEmpresa = empresa;
    }

    /**
     * A representative picked from the ParamAdapter list becomes the current one and the
     * connection state is checked.
     */
    @Override
    public void OnSelected(Parametros params) {
        setBaseParams(params.codigoRepresentante, params.codigoEmpresa);
        initAdapter();
    }

    /**
     * Request 1 re-evaluates the root folders whatever its result code. Request 2 with any result
     * other than RESULT_OK, and any other request code, ends in forceCloseGuarani.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MyLog.d(this, "onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);

        if (requestCode == REQUEST_POSICIONAMENTO_TITULOS && resultCode == Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            Intent intent = new Intent(this, SincActivity.class);
            startActivityForResult(intent, 1);
        } else if (requestCode == 1) {
            super.onActivityResult(requestCode, resultCode, data);
            handleRootPath();
        } else {
            forceCloseGuarani();
        }
    }

    /**
     * Both adapters are built on the initial lists, but only BancoAdapter is attached;
     * ParamAdapter is swapped in later. Injection must precede handleRootPath.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resolve_banco);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mLinearAddBanco = (LinearLayout) findViewById(R.id.layout_add_banco);
        mLinearAddBanco.setOnClickListener(this);

        mRecyclerView = findViewById(R.id.recycle_app_list);
        mAdapter = new BancoAdapter(this, mBancoList, this);
        mParamAdapter = new ParamAdapter(this, mParamList, this);
        mRecyclerView.setAdapter(mAdapter);

        GuaApp.getInstance().getAppComponent().inject(this);
        handleRootPath();
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Null selections are ignored. The stored representative and company are cleared before the
     * new folder's parameters are resolved, so stale codes from a previous folder are not reused.
     */
    @Override
    public void OnSelected(Banco banco) {
        if (banco != null) {
            ApplicationPath.getInstance().initPath(this, banco.getPath());

            Parametros params = getParamByFolder(new File(banco.getPath()));
            ApplicationPath.getInstance().selectPath(banco.getPath(), params.servidor);
            setBaseParams(null, null);
            checkScriptUpdate(new Runnable() {
                @Override
                public void run() {
                    onBancoMovelSelected();
                }
            });
        }
    }

    /**
     * Single-folder case: the folder is selected with its server and, after the upgrade check,
     * resolveBancoMovel runs, so an empty parameter list shows the blocked dialog instead of
     * starting a first sync.
     */
    private void handleInstall(File rootPaht) {
        ApplicationPath.getInstance().initPath(this, rootPaht.getName());

        Parametros params = getParamByFolder(rootPaht);
        ApplicationPath.getInstance().selectPath(rootPaht.getName(), params.servidor);
        checkScriptUpdate(new Runnable() {
            @Override
            public void run() {
                resolveBancoMovel();
            }
        });
    }
}
