/*
 * Screen that records a collection entry for one product: quantity, shelf price, product photos
 * and competitor entries. The launching intent supplies either a new Coleta with its Produto, or
 * an existing ColetaItem to edit. Validation and persistence go to a ColetaPresenter attached in
 * onCreate, which talks back through the view methods implemented here. Each photo is taken by the
 * system camera into a timestamped file. On return, the file name becomes a ColetaFoto added to
 * the item list or to the competitor list, chosen by request code. CadastroConcorrenteDialog
 * reaches this activity through OnConcorrenteListener and gets competitor photos back through
 * updateList.
 */
package br.com.midatec.afv.coleta.cadastro;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.privario.ui.activities.FullScreenImageActivity;
import br.com.midatec.afv.R;
import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.coleta.ColetaPresenter;
import br.com.midatec.afv.coleta.ColetaView;
import br.com.midatec.afv.coleta.adapter.FotoListAdapter;
import br.com.midatec.afv.dados.Coleta;
import br.com.midatec.afv.dados.ColetaConcorrente;
import br.com.midatec.afv.dados.ColetaFoto;
import br.com.midatec.afv.dados.ColetaItem;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.util.AndroidUtil;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.Utils;
import br.com.midatec.util.ViewUtil;

import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CadastroColetaActivity extends BaseAppCompactActivity implements ColetaView.CadastroColetaView, CadastroConcorrenteDialog.OnConcorrenteListener {
    public static final String ARG_COLETA = "coleta";
    public static final String ARG_EDIT = "edit";
    public static final String ARG_PRODUTO = "produto";
    public static final String RESULT_COLETA = "result_coleta";
    private ImageView mImageViewProduto;
    private File mFileImageProduto;
    /**
     * Bare file name, without extension, of the most recent capture. It is set just before the
     * camera starts and read in onActivityResult. It is kept in saved state because the activity
     * can be recreated while the camera app is in front.
     */
    private String mPhotoName;
    /**
     * REQUEST_IMAGE_CAPTURE and REQUEST_IMAGE_CAPTURE_DIALOG are the camera request codes that
     * send a photo to the item list or the competitor list; REQUEST_CAMERA is only the permission
     * request code.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 1;
    public static final int REQUEST_CAMERA = 2;
    public static final int REQUEST_IMAGE_CAPTURE_DIALOG = 3;
    private static final String STATE_PHOTO_NAME = "photo_name";
    /**
     * Remembers which capture code to use once camera permission is granted, because the
     * permission callback only gets REQUEST_CAMERA back.
     */
    private int mPendingRequest = REQUEST_IMAGE_CAPTURE;
    private Coleta mColeta;
    private Produto mProduto;
    private TextInputLayout mInputQuantidade;
    private TextInputLayout mInputValorGondola;
    private ColetaPresenter mPresenter;
    private FotoListAdapter mAdapter;
    private TextView mTextViewDescricao;
    private CadastroConcorrenteDialog mDialogConcorrente;
    /**
     * Competitors collected through addConcorrente and sent with the item on save.
     */
    private List<ColetaConcorrente> concorrentesList = new ArrayList<>();
    /**
     * Photos for the competitor currently open in the dialog; emptied whenever the dialog is
     * dismissed so the next competitor starts with none.
     */
    private List<ColetaFoto> mFotosConcorrentes = new ArrayList<>();
    /**
     * Item photos; setFotosItens can swap in a new list, and later captures are added to that one,
     * so it must be mutable.
     */
    private List<ColetaFoto> mFotosItens = new ArrayList<>();
    /**
     * Non-null means edit mode, which makes bindColeta call editColeta instead of saveColeta.
     */
    private ColetaItem mColetaItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before anything else so a camera result delivered after recreation still gets
        // the right file name.
        if (savedInstanceState != null) {
            mPhotoName = savedInstanceState.getString(STATE_PHOTO_NAME);
        }
        setContentView(R.layout.activity_coleta_cadastro);
        bindToolbar();
        bindElements();
        if (mPresenter == null) {
            mPresenter = new ColetaPresenter();
        }
        mPresenter.attachView(this);

        // A new-collection extra takes precedence over an edit extra. If neither is present,
        // mProduto stays null and onPostCreate closes the screen.
        if (getIntent().getParcelableExtra(CadastroColetaActivity.ARG_COLETA) != null) {
            mColeta = getIntent().getParcelableExtra(CadastroColetaActivity.ARG_COLETA);
            mProduto = getIntent().getParcelableExtra(ARG_PRODUTO);
        } else if (getIntent().getParcelableExtra(CadastroColetaActivity.ARG_EDIT) != null) {
            mColetaItem = getIntent().getParcelableExtra(CadastroColetaActivity.ARG_EDIT);
            mPresenter.editMode(mColetaItem);
            if (mColetaItem != null) {
                mProduto = mColetaItem.getProduto();
            }
        }

        setTitle(mProduto != null ? mProduto.getCodigo() : "Coleta");
    }

    private void bindColeta() {
        TextInputLayout inputQuantidade = findViewById(R.id.layout_quantidade);
        TextInputLayout inputValorGondola = findViewById(R.id.layout_valor_gondola);
        String quantidade = inputQuantidade.getEditText().getText().toString();
        double valor = FormatUtil.toDouble(inputValorGondola.getEditText().getText().toString());
        if (mColetaItem != null) {
            mPresenter.editColeta(mColeta, mColetaItem, quantidade, valor, mFotosItens, concorrentesList);
        } else {
            mPresenter.saveColeta(mColeta, quantidade, valor, mProduto, mFotosItens, concorrentesList);
        }
    }

    private void bindElements() {
        mInputQuantidade = findViewById(R.id.layout_quantidade);
        mInputValorGondola = findViewById(R.id.layout_valor_gondola);
        mImageViewProduto = findViewById(R.id.imgProduto);
        mTextViewDescricao = findViewById(R.id.txtDescricao);
        findViewById(R.id.btnAddImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto(REQUEST_IMAGE_CAPTURE);
            }
        });
        RecyclerView recyclerViewImage = findViewById(R.id.list_image);
        // Starts empty; the shown list is replaced through setList by setFotosItens and after each
        // item capture.
        mAdapter = new FotoListAdapter(getContext(), new ArrayList<>());
        recyclerViewImage.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerViewImage.setAdapter(mAdapter);
    }

    /**
     * Builds the photo file as the collection folder plus a yyyyMMdd_HHmmss name plus ".jpg". Only
     * the bare name is kept in mPhotoName. The request code comes back unchanged to
     * onActivityResult.
     */
    protected void dispatchTakePictureIntent(int code) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Create the File where the photo should go
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String imageFileName = sdf.format(new Date());


        File imageFile = new File(ApplicationPath.getInstance().getPathColeta()
                + imageFileName
                + ".jpg");

        mPhotoName = imageFileName;

        if (android.os.Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    AndroidUtil.getEnvidoUriContentProvider(getContext(),
                            imageFile));
        } else {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
        }

        // Lets the camera app write the image through the granted URI.
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(takePictureIntent, code);
    }


    private boolean valid() {
        return Utils.validaCamposObrigatorios(this, mInputQuantidade, mInputValorGondola);
    }

    @Override
    public ColetaPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void addConcorrente(ColetaConcorrente coleta) {
        // Adds the competitor and closes the dialog. Dismissing triggers onClearFotosConcorrentes,
        // which empties mFotosConcorrentes for the next competitor.
        concorrentesList.add(coleta);
        if (mDialogConcorrente != null) {
            mDialogConcorrente.dismiss();
        }
    }

    @Override
    public void finishCadastro() {
        Intent intent = new Intent();
        // Returns the Coleta under RESULT_COLETA with RESULT_OK.
        intent.putExtra(CadastroColetaActivity.RESULT_COLETA, mColeta);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void finishEdicao(List<ColetaItem> list) {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        // The cast requires the presenter to pass an ArrayList; any other List type throws
        // ClassCastException here.
        b.putParcelableArrayList(CadastroColetaActivity.RESULT_COLETA, (ArrayList<? extends Parcelable>) list);
        intent.putExtras(b);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void setFotosItens(List<ColetaFoto> fotoList) {
        mFotosItens = fotoList;
        mAdapter.setList(mFotosItens);
    }

    @Override
    public void changeDecimal(boolean isDecimal) {
        // The decimal case accepts digits and a decimal point but no sign; otherwise only digits
        // are accepted.
        if (isDecimal) {
            mInputQuantidade.getEditText().setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
            mInputQuantidade.getEditText().setKeyListener(DigitsKeyListener.getInstance(false, true));
        } else {
            mInputQuantidade.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            mInputQuantidade.getEditText().setKeyListener(DigitsKeyListener.getInstance(false, false));
        }
    }

    @Override
    public void setQuantidade(String quantidade) {
        ViewUtil.setValue(quantidade, mInputQuantidade);
    }

    @Override
    public void setValor(double valor) {
        ViewUtil.setValue(valor, mInputValorGondola);
    }

    @Override
    public void showLoad(int message) {

    }

    @Override
    public void showToast(int text) {
        GuaDialog.showToast(this, text);
    }

    @Override
    public void showToast(String text) {
        GuaDialog.showToast(this, text);
    }

    @Override
    public void showError(int title, int message) {

    }

    @Override
    public void showError(int title, String message) {

    }

    @Override
    public void showError(String title, String message) {

    }

    @Override
    public void hideLoad() {

    }

    @Override
    public void setColeta(Coleta coleta) {
        mColeta = coleta;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cadastro_coleta_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save runs the presenter only when both required fields are filled. Add-competitor opens
        // an empty dialog, since it passes a null competitor, and registers this activity as its
        // listener. Home goes through the back dispatcher. Every case still falls through to
        // super.
        switch (item.getItemId()) {
            case R.id.action_save:
                if (valid()) {
                    bindColeta();
                }
                break;
            case R.id.action_add_concorrente:
                mDialogConcorrente = CadastroConcorrenteDialog.newInstance(null);
                mDialogConcorrente.setListener(this);
                mDialogConcorrente.showDialog(getSupportFragmentManager());
                break;
            case android.R.id.home:
                getOnBackPressedDispatcher().onBackPressed();
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_PHOTO_NAME, mPhotoName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture adds nothing. The request code decides the target: item photos keep
        // the default type, while competitor photos are marked Tipo.C and the open dialog is
        // refreshed.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE_CAPTURE:

                    ColetaFoto fotoItem = new ColetaFoto();
                    fotoItem.setNomeArquivo(mPhotoName);

                    if (mFotosItens != null) {
                        mFotosItens.add(fotoItem);
                    }
                    if (mAdapter != null) {
                        mAdapter.setList(mFotosItens);
                    }
                    break;
                case REQUEST_IMAGE_CAPTURE_DIALOG:

                    ColetaFoto fotoConcorrentes = new ColetaFoto();
                    fotoConcorrentes.setNomeArquivo(mPhotoName);
                    fotoConcorrentes.setTipo(ColetaFoto.Tipo.C);

                    if (mFotosConcorrentes != null) {
                        mFotosConcorrentes.add(fotoConcorrentes);
                    }
                    if (mDialogConcorrente != null) {
                        // The dialog receives this same list object, not a copy.
                        mDialogConcorrente.updateList(mFotosConcorrentes);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so mProduto has been resolved from the intent. The product image is
        // loaded only if its file exists, with a placeholder drawable otherwise. Tapping opens it
        // full screen, passing the path under "imagem". Without a product, the user sees a toast
        // and the screen closes.
        if (mProduto != null) {
            mTextViewDescricao.setText(mProduto.getDescricao());
            mFileImageProduto = new File(Utils.retornaNomeImagem(mProduto.getCodigo(), 1, true));
            if (mFileImageProduto.exists()) {
                Picasso.get()
                        .load(mFileImageProduto)
                        .fit()
                        .centerCrop()
                        .into(mImageViewProduto);
            } else {
                Picasso.get().load(R.drawable.sem_imagem).fit().centerCrop().into(mImageViewProduto);
            }
            mImageViewProduto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFileImageProduto != null && mFileImageProduto.exists()) {
                        Intent intent = new Intent(getContext(), FullScreenImageActivity.class);
                        intent.putExtra("imagem", mFileImageProduto.getPath());
                        if(getContext() != null) {
                            getContext().startActivity(intent);
                        }
                    } else {
                        GuaDialog.showToast(CadastroColetaActivity.this, "Imagem não encontrada");
                    }
                }
            });
        } else {
            GuaDialog.showToast(this, "Erro ao encontrar o produto");
            finish();
        }
    }

    public void takePhoto(int requestActivity) {
        // Without camera permission, the capture code is stored and permission is requested;
        // onRequestPermissionsResult then starts the camera with the stored code.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            mPendingRequest = requestActivity;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA);
        } else {
            dispatchTakePictureIntent(requestActivity);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dispatchTakePictureIntent(mPendingRequest);
                } else {
                    GuaDialog.showToast(this, R.string.permit_camera_not_granted);
                }
                return;
            }
        }
    }

    @Override
    public void onSaveConcorrente(ColetaConcorrente coleta, String ean, String descricao, String preco) {
        // Forwards the typed fields plus the current competitor photos to the presenter; the
        // ColetaConcorrente argument is not passed on.
        mPresenter.bindConcorrente(ean, descricao, preco, mFotosConcorrentes);
    }

    @Override
    public void onTakeFoto() {
        // The dialog's add-photo button ends up here, using the competitor request code so the
        // result is routed to mFotosConcorrentes.
        takePhoto(REQUEST_IMAGE_CAPTURE_DIALOG);
    }

    @Override
    public void onClearFotosConcorrentes() {
        mFotosConcorrentes.clear();
    }
}
