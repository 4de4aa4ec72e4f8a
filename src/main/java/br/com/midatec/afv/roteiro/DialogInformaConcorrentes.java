/*
 * Dialog for picking concorrente entries for a client and adding typed ones. init() loads the
 * catalogue groups of type "N", marks those already saved in the client's ItemRelatorioVisita, and
 * shows mConcorrentes in a RecyclerView. Buttons add a typed entry, clear all selections, cancel
 * or save. Saving encodes the selection as a semicolon-separated string and passes it to the
 * listener from setOnConcorrenteListener(), which must be set before a selection is saved.
 * bindConcorrentes() parses the same string format, so encoding and parsing must change together.
 */
package br.com.midatec.afv.roteiro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.AdapterModelConcorrente;
import br.com.midatec.afv.dados.GrupoConcorrente;
import br.com.midatec.afv.dados.ItemRelatorioVisita;
import br.com.midatec.afv.pedido.view.dialog.BaseDialog;
import br.com.midatec.afv.persistence.GrupoRep;
import br.com.midatec.afv.persistence.ItemRelatorioVisitaRep;
import br.com.midatec.util.StringUtils;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class DialogInformaConcorrentes extends BaseDialog implements View.OnClickListener {

    public interface OnSelectConcorrenteListener {
        void onSelectConcorrentes(String idsSelecionados);
    }

    private static final String TAG = DialogInformaConcorrentes.class.getName();
    /**
     * Null or empty skips the saved-report lookup, so nothing starts selected.
     */
    private final String codigoCliente;
    private RecyclerView mRecyclerView;
    private List<GrupoConcorrente> mGrupoConcorrentes = new ArrayList<>();
    private List<AdapterModelConcorrente> mConcorrentes = new ArrayList<>();
    private OnSelectConcorrenteListener mListener;
    private TextInputLayout mTextInputLayout;

    private DialogInformaConcorrentes(String codigoCliente) {
        this.codigoCliente = codigoCliente;
    }

    private void addConcorrente() {
        if (mTextInputLayout != null && mTextInputLayout.getEditText() != null
                && mTextInputLayout.getEditText().getText() != null) {
            String concorrente = mTextInputLayout.getEditText().getText().toString();
            // Empty input does nothing and leaves any earlier error shown.
            if (!StringUtils.isNullOrEmpty(concorrente)) {
                // The check is case-insensitive and covers catalogue entries too, e.g. typing
                // "abc" while "ABC" is listed shows the error instead of adding a second entry.
                if (!containsDescriptionIgnoreCase(mConcorrentes, concorrente)) {
                    // A typed entry has no code and both flags true;
                    // getConcorrentesSelecionadosText() later writes it as out_ plus its
                    // description.
                    mConcorrentes.add(new AdapterModelConcorrente(null, concorrente, true, true));
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                    mTextInputLayout.setError(null);
                    mTextInputLayout.getEditText().setText("");
                } else {
                    mTextInputLayout.setError(getString(R.string.error_concorrente_ja_adicionado));
                }
            }
        }
    }

    private void bindConcorrentes() {
        // mConcorrentes is replaced by a new list here, which is why init() runs this before
        // creating the adapter.
        mGrupoConcorrentes = GrupoRep.getInstance(GuaApp.getInstance()).getAllPorTipo("N");
            mConcorrentes = getConcorrentes(mGrupoConcorrentes);
            String concorrentes = "";
            if (!StringUtils.isNullOrEmpty(codigoCliente)) {
                ItemRelatorioVisita itemRelatorioVisita = ItemRelatorioVisitaRep.getInstance(GuaApp.getInstance()).getPorCliente(codigoCliente);
                if (itemRelatorioVisita != null) {
                    concorrentes = itemRelatorioVisita.getConcorrentes();
                }
            }
            if (!StringUtils.isNullOrEmpty(concorrentes)) {
                // Example: "12;out_XYZ;" selects catalogue code 12 and adds a selected typed entry
                // XYZ. The empty piece after the trailing ';' is skipped, and codes absent from
                // the catalogue are dropped.
                String[] splitCodigos = concorrentes.split(";");
                for (String codigoConcorrente : splitCodigos) {
                    if (!StringUtils.isNullOrEmpty(codigoConcorrente)) {
                        // Concorrentes digitados pelo usuário são gravados pela descrição com o prefixo "out_"
                        if (codigoConcorrente.startsWith("out_")) {
                            String descricaoConcorrente = codigoConcorrente.replace("out_", "");
                            AdapterModelConcorrente concorrente =
                                    new AdapterModelConcorrente(null, descricaoConcorrente, true, true);
                            mConcorrentes.add(concorrente);
                        } else {
                            // Only the first catalogue entry with this code is marked selected.
                            Optional<AdapterModelConcorrente> optionalConcorrente = mConcorrentes.stream()
                                    .filter(c -> codigoConcorrente.equals(c.getCodigo()))
                                    .findFirst();
                            if (optionalConcorrente.isPresent()) {
                                AdapterModelConcorrente concorrente = optionalConcorrente.get();
                                concorrente.setSelected(true);
                            }
                        }
                    }
                }
            }
    }


    /**
     * Only deselects: typed entries stay in the list.
     */
    private void clearSelection(){
        mConcorrentes.forEach(c -> c.setSelected(false));
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    private boolean containsDescriptionIgnoreCase(List<AdapterModelConcorrente> concorrentes, String description) {
        return concorrentes.stream()
                .map(AdapterModelConcorrente::getDescricao)
                .filter(Objects::nonNull)
                .anyMatch(descricao -> descricao.equalsIgnoreCase(description));
    }

    private List<AdapterModelConcorrente> getConcorrentes(List<GrupoConcorrente> concorrentes) {
        return concorrentes
                .stream()
                .map(it -> new AdapterModelConcorrente(it.getCodigo(), it.getDescricao(), false, false))
                .collect(Collectors.toList());
    }

    /**
     * Each selected entry is followed by ';', e.g. code 12 and a typed XYZ give "12;out_XYZ;".
     * Returns "" when nothing is selected, which onClick treats as no selection.
     */
    private String getConcorrentesSelecionadosText() {
        if (mConcorrentes != null && !mConcorrentes.isEmpty()) {
            StringBuilder concorrentes = new StringBuilder();
            for (AdapterModelConcorrente c : mConcorrentes) {
                if (c.isSelected()) {
                    if (c.isOutros()) {
                        concorrentes.append("out_").append(c.getDescricao()).append(";");
                    } else {
                        concorrentes.append(c.getCodigo()).append(";");
                    }
                }
            }
            return concorrentes.toString();
        }
        return "";
    }

    public static DialogInformaConcorrentes newInstance(String codigoCliente) {
        return new DialogInformaConcorrentes(codigoCliente);
    }

    @Override
    protected void init(View view) {
        bindConcorrentes();

        mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.setNestedScrollingEnabled(false);
        // The adapter receives the list bindConcorrentes() just built; addConcorrente() and
        // clearSelection() change that list and then call notifyDataSetChanged() on this adapter.
        mRecyclerView.setAdapter(new InformaConcorrentesAdapter(getContext(), mConcorrentes));

        mTextInputLayout = view.findViewById(R.id.tilConcorrente);

        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.save).setOnClickListener(this);
        view.findViewById(R.id.btnClear).setOnClickListener(this);
        view.findViewById(R.id.btnAdd).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                // The text is built once to test and again to send. The dialog closes whether or
                // not anything was selected; with no selection the listener is not called and a
                // toast is shown instead.
                if (!StringUtils.isNullOrEmpty(getConcorrentesSelecionadosText())) {
                    mListener.onSelectConcorrentes(getConcorrentesSelecionadosText());
                }else{
                    Toast.makeText(getContext(), R.string.error_no_concorrentes_selecionado, Toast.LENGTH_SHORT).show();
                }
                dismiss();
                break;
            case R.id.cancel:
                dismiss();
                break;
            case R.id.btnClear:
                clearSelection();
                break;
            case R.id.btnAdd:
                addConcorrente();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_informa_concorrentes, container, false);
    }

    public void setOnConcorrenteListener(OnSelectConcorrenteListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }
}
