package br.com.midatec.afv.coleta;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.coleta.adapter.ConcorrenteListAdapter;
import br.com.midatec.afv.coleta.adapter.ItemColetaListAdapter;
import br.com.midatec.afv.coleta.cadastro.CadastroColetaActivity;
import br.com.midatec.afv.coleta.cadastro.CadastroConcorrenteDialog;
import br.com.midatec.afv.dados.Coleta;
import br.com.midatec.afv.dados.ColetaConcorrente;
import br.com.midatec.afv.dados.ColetaFoto;
import br.com.midatec.afv.dados.ColetaItem;
import br.com.midatec.util.AndroidUtil;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.GuaDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One coleta: its items with price, stock and photos. Items are added through the coleta
 * catalogue, edited in CadastroColetaActivity or deleted; each item's competitors open in a list
 * where they can be edited or deleted.
 */
public class ColetaMainActivity extends BaseAppCompactActivity implements ColetaView.MainView,
        ItemColetaListAdapter.OnItemColetaListener, ConcorrenteListAdapter.ConcorrenteListListener,
        CadastroConcorrenteDialog.OnConcorrenteListener {

    public static final String EXTRA_COLETA = "extra_coleta";
    private static final int REQUEST_CATALOGO = 1;
    private static final int REQUEST_EDITAR = 2;
    private static final int REQUEST_FOTO_CONCORRENTE = 3;

    private ColetaPresenter mPresenter;
    private ItemColetaListAdapter mAdapter;
    private ProgressBar mProgress;
    private Coleta mColeta;
    private ConcorrentesDialog mDialogConcorrentes;
    private CadastroConcorrenteDialog mDialogConcorrente;
    private final List<ColetaFoto> mFotosConcorrente = new ArrayList<>();
    private String mPhotoName;

    public static void start(Activity activity, Coleta coleta) {
        Intent intent = new Intent(activity, ColetaMainActivity.class);
        intent.putExtra(EXTRA_COLETA, coleta);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coleta_main);
        bindToolbar();
        mColeta = getIntent().getParcelableExtra(EXTRA_COLETA);
        if (mColeta.getCliente() != null) {
            setTitle(mColeta.getCliente().getNomeFantasia());
        }
        mProgress = findViewById(R.id.progress_coleta);
        RecyclerView recyclerView = findViewById(R.id.list_itens_coleta);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ItemColetaListAdapter(this, mColeta.getItensColetaList(), this);
        recyclerView.setAdapter(mAdapter);

        View fab = findViewById(R.id.fab_add_produto);
        fab.setVisibility(mColeta.isEnviado() ? View.GONE : View.VISIBLE);
        fab.setOnClickListener(v -> {
            Intent intent = new Intent(this, ConsultaCatalogoColetaActivity.class);
            intent.putExtra(ConsultaCatalogoColetaActivity.EXTRA_COLETA, mColeta);
            startActivityForResult(intent, REQUEST_CATALOGO);
        });

        mPresenter = new ColetaPresenter();
        mPresenter.attachView(this);
    }

    @Override
    protected void onDestroy() {
        mPresenter.detachView();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CATALOGO:
                if (data != null && data.getParcelableExtra(ConsultaCatalogoColetaActivity.EXTRA_COLETA) != null) {
                    mColeta = data.getParcelableExtra(ConsultaCatalogoColetaActivity.EXTRA_COLETA);
                    mAdapter.setList(mColeta.getItensColetaList());
                }
                break;
            case REQUEST_EDITAR:
                if (data != null) {
                    List<ColetaItem> itens = data.getParcelableArrayListExtra(CadastroColetaActivity.RESULT_COLETA);
                    if (itens != null) {
                        mColeta.setItensColetaList(itens);
                        mAdapter.setList(mColeta.getItensColetaList());
                    }
                }
                break;
            case REQUEST_FOTO_CONCORRENTE:
                ColetaFoto foto = new ColetaFoto();
                foto.setNomeArquivo(mPhotoName);
                foto.setTipo(ColetaFoto.Tipo.C);
                mFotosConcorrente.add(foto);
                if (mDialogConcorrente != null) {
                    mDialogConcorrente.updateList(mFotosConcorrente);
                }
                break;
        }
    }

    @Override
    public void onExcluir(ColetaItem coleta, int position) {
        mPresenter.excluirItem(coleta, position);
    }

    @Override
    public void onEditar(ColetaItem coleta) {
        Intent intent = new Intent(this, CadastroColetaActivity.class);
        intent.putExtra(CadastroColetaActivity.ARG_EDIT, coleta);
        startActivityForResult(intent, REQUEST_EDITAR);
    }

    @Override
    public void onConcorrentes(ColetaItem coleta) {
        mPresenter.loadConcorrentes(coleta);
    }

    @Override
    public boolean isEnviado() {
        return mColeta.isEnviado();
    }

    @Override
    public void showDialogConcorrentes(List<ColetaConcorrente> data) {
        mDialogConcorrentes = ConcorrentesDialog.newInstance(new ArrayList<>(data));
        mDialogConcorrentes.setListener(this);
        mDialogConcorrentes.showDialog(getSupportFragmentManager());
    }

    @Override
    public void onExcluir(ColetaConcorrente concorrente, int position) {
        mPresenter.excluirConcorrente(concorrente, position);
    }

    @Override
    public void onEditar(ColetaConcorrente concorrente) {
        mFotosConcorrente.clear();
        mDialogConcorrente = CadastroConcorrenteDialog.newInstance(concorrente);
        mDialogConcorrente.setListener(this);
        mDialogConcorrente.showDialog(getSupportFragmentManager());
    }

    @Override
    public void onSaveConcorrente(ColetaConcorrente concorrente, String ean, String descricao, String preco) {
        mPresenter.saveConcorrente(concorrente, ean, descricao, preco, mFotosConcorrente);
    }

    @Override
    public void onTakeFoto() {
        mPhotoName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File imageFile = new File(ApplicationPath.getInstance().getPathColeta() + mPhotoName + ".jpg");
        Uri uri = AndroidUtil.getEnvidoUriContentProvider(this, imageFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_FOTO_CONCORRENTE);
        } else {
            GuaDialog.showToast(this, R.string.nenhum_app_camera);
        }
    }

    @Override
    public void onClearFotosConcorrentes() {
        mFotosConcorrente.clear();
    }

    @Override
    public void finishConcorrente() {
        if (mDialogConcorrente != null) {
            mDialogConcorrente.dismiss();
        }
        if (mDialogConcorrentes != null) {
            mDialogConcorrentes.refreshList();
        }
    }

    @Override
    public void excluirConcorrente(int position) {
        if (mDialogConcorrentes != null) {
            mDialogConcorrentes.deleteItem(position);
        }
    }

    @Override
    public void excluirItem(int position) {
        mAdapter.remove(position);
    }

    @Override
    public ColetaPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void showLoad(int resMessage) {
        mProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoad() {
        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void showError(int titulo, String message) {
        GuaDialog.showToast(this, message);
    }

    @Override
    public void showError(int titulo, int message) {
        GuaDialog.showToast(this, message);
    }

    @Override
    public void showError(String titulo, String message) {
        GuaDialog.showToast(this, message);
    }

    @Override
    public void showToast(int message) {
        GuaDialog.showToast(this, message);
    }

    @Override
    public void showToast(String message) {
        GuaDialog.showToast(this, message);
    }

    @Override
    public Context getContext() {
        return this;
    }
}
