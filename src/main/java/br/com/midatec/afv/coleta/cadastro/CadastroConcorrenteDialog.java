/*
 * Dialog form for one competitor product: EAN, description, price, and a horizontal photo strip.
 * It keeps no data of its own. Save, photo capture and dismissal are reported to an
 * OnConcorrenteListener, set through setListener or taken from the attaching context. The host
 * pushes captured photos back with updateList. A competitor passed to newInstance fills the form
 * in advance, while null leaves it blank.
 */
package br.com.midatec.afv.coleta.cadastro;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.coleta.adapter.FotoListAdapter;
import br.com.midatec.afv.dados.ColetaConcorrente;
import br.com.midatec.afv.dados.ColetaFoto;
import br.com.midatec.afv.pedido.view.dialog.BaseDialog;
import br.com.midatec.util.Utils;
import br.com.midatec.util.ViewUtil;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

public class CadastroConcorrenteDialog extends BaseDialog implements View.OnClickListener {
    public static final String TAG = CadastroConcorrenteDialog.class.getName();
    private static final String KEY_CONCORRENTE = "concorrente";
    private FotoListAdapter mAdapter;
    private OnConcorrenteListener mListener;
    private TextInputLayout mInputEan;
    private TextInputLayout mInputDescricao;
    private TextInputLayout mInputPreco;

    /**
     * A null competitor is allowed and stored as such; getConcorrente then returns null, so init
     * leaves the fields empty.
     */
    public static CadastroConcorrenteDialog newInstance(ColetaConcorrente concorrente) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_CONCORRENTE, concorrente);
        CadastroConcorrenteDialog dialog = new CadastroConcorrenteDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_concorrente, container, false);
    }

    @Override
    protected void init(View view) {
        mInputEan = view.findViewById(R.id.layout_ean);
        mInputDescricao = view.findViewById(R.id.layout_descricao);
        mInputPreco = view.findViewById(R.id.layout_preco);

        view.findViewById(R.id.btnAddImage).setOnClickListener(this);
        RecyclerView recyclerViewImage = view.findViewById(R.id.list_image);
        mAdapter = new FotoListAdapter(getContext(), new ArrayList<>());
        recyclerViewImage.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerViewImage.setAdapter(mAdapter);
        view.findViewById(R.id.btnSave).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);

        if (getConcorrente() != null) {
            ViewUtil.setValue(getConcorrente().getEan(), mInputEan);
            ViewUtil.setValue(getConcorrente().getDescricao(), mInputDescricao);
            ViewUtil.setValue(getConcorrente().getPreco(), mInputPreco);
            mAdapter.setList(getConcorrente().getItemFotoList());
        }
    }

    private ColetaConcorrente getConcorrente() {
        // Relies on newInstance having set the arguments; a dialog created another way would have
        // none here.
        return (ColetaConcorrente) getArguments().getParcelable(KEY_CONCORRENTE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host context implements the interface, attaching replaces any listener set
        // earlier through setListener.
        if (context instanceof OnConcorrenteListener) {
            mListener = (OnConcorrenteListener) context;
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        if (childFragment instanceof OnConcorrenteListener) {
            mListener = (OnConcorrenteListener) childFragment;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onClearFotosConcorrentes();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.btnSave:
                saveConcorrente();
                break;
            case R.id.btnAddImage:
                if (mListener != null) {
                    mListener.onTakeFoto();
                }
                break;
        }
    }

    /**
     * Only EAN and description are required; price may be left empty.
     */
    private boolean isValid() {
        return Utils.validaCamposObrigatorios(getContext(), mInputEan, mInputDescricao);
    }

    /**
     * Sends the original competitor argument (null for a new one) and the raw field text. The
     * dialog does not close itself here; the host closes it after accepting the entry.
     */
    private void saveConcorrente() {
        if (isValid()) {
            String ean = mInputEan.getEditText().getText().toString();
            String descricao = mInputDescricao.getEditText().getText().toString();
            String preco = mInputPreco.getEditText().getText().toString();

            mListener.onSaveConcorrente(getConcorrente(), ean, descricao, preco);
        }
    }

    public void setListener(OnConcorrenteListener listener) {
        mListener = listener;
    }

    @Override
    public void showDialog(FragmentManager fm) {
        // Removes any fragment already shown under TAG before showing, so re-opening does not
        // stack two copies.
        Fragment fragment = fm.findFragmentByTag(TAG);

        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commit();
        }

        show(fm, TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog is resized through BaseDialog only on landscape tablets; other devices keep
        // the default size.
        if (getContext() != null && Utils.isLandScapeTablet(getContext())) {
            changeWidthHeight(80, 60);
        }
    }

    public void updateList(List<ColetaFoto> mFotosConcorrentes) {
        // The adapter shows the host's list object, so later changes to it are visible once the
        // adapter is refreshed.
        mAdapter.setList(mFotosConcorrentes);
    }

    public interface OnConcorrenteListener {
        void onSaveConcorrente(ColetaConcorrente coleta, String ean, String descricao, String preco);

        void onTakeFoto();

        void onClearFotosConcorrentes();
    }
}
