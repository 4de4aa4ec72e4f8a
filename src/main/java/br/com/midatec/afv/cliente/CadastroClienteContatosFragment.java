/*
 * Shows and edits the contacts of the client being registered, as one page of the client
 * registration flow. A RecyclerView driven by ContatoSimplesAdapter displays a copy of the
 * client's contacts, and a placeholder child fragment takes its place when the list is empty.
 * Adding and editing both open CadastroContatoClienteActivity for a result, and onActivityResult
 * applies the returned contact to the client, using mContatoSelecionado to tell an edit from an
 * add. The selected contact is kept across recreation through the saved instance state, and each
 * change calls marcaClienteAlterado.
 */
package br.com.midatec.afv.cliente;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.contatos.ContatoSimplesAdapter;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Contato;
import br.com.midatec.afv.dados.DadosAdicionais;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.persistence.ContatoRep;
import br.com.midatec.util.GuaDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class CadastroClienteContatosFragment extends CadastroClienteFragment
        implements ContatoSimplesAdapter.OnResultListener, View.OnClickListener {

    private final static String ARG_CLIENTE = "arg_cliente";
    private final static String SAVE_CONTATO_SELECIONADO = "save_contato_selecionado";
    // request code
    private static final int REQUEST_CODE_CONTATO = 1;


    private FloatingActionButton mFab;
    private RecyclerView mRecyclerView; // Controls the update of record rows displayed
    private ContatoSimplesAdapter mAdapter; // Who populates the RecyclerView
    /**
     * Owned here and handed to the adapter once; updateList refills it in place and passes it to
     * setList again.
     */
    private List<Contato> mContatoList = new ArrayList<>();
    private View mPlaceHolderView;

    /**
     * Contact being edited, or null when the next result is an add; set in onEdit, cleared in
     * goToAddContact and after an edit is applied.
     */
    private Contato mContatoSelecionado;

    public static Fragment newInstance(Cliente cliente) {
        Fragment f = new CadastroClienteContatosFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CLIENTE, cliente);
        f.setArguments(args);
        return f;
    }

    private void goToAddContact(){
        // Clearing the selection makes onActivityResult treat the returned contact as a new one.
        mContatoSelecionado = null;

        Intent intent = new Intent(getContext(), CadastroContatoClienteActivity.class);
        intent.putExtra("ARGS_CLIENTE", getCliente().getCodigoCliente());

        startActivityForResult(intent, REQUEST_CODE_CONTATO);
    }

    /**
     * Mostra o fragmento de lista vazia, e esconde a lista de linhas
     */
    private void showEmpty(){
        // Despite its name, this toggles both ways: the list shows when it has entries, otherwise
        // the placeholder fragment is committed into the placeholder view on every call.
        if(!mContatoList.isEmpty()){
            mPlaceHolderView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }else{
            mPlaceHolderView.setVisibility(View.VISIBLE);

            Fragment fragment = PlaceHolderFragment.newInstance(R.string.PNT6e);
            getChildFragmentManager().beginTransaction()
                    .replace(mPlaceHolderView.getId(), fragment)
                    .commit();
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Atualiza a lista da tela.
     */
    private void updateList(){
        // Cleared first so repeated calls from onResume and after each change do not duplicate
        // rows.
        mContatoList.clear();
        mContatoList.addAll(getCliente().getContatos());
        mAdapter.setList(mContatoList);
        showEmpty();
    }

    @Override
    protected boolean isValidState() {
        // A client that may not be changed and is not new passes without checks; otherwise at
        // least one contact is required, so a new client with zero contacts is invalid.
        if (!Param.getParam().isAlteraCliente() && !getCliente().isNovo())
            return true;
        return !getCliente().getContatos().isEmpty();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and other request codes skip straight to the super call.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CONTATO) {
            Contato contato;
            if(data == null){ // no intent data
                return;
            }
            // edited / added contact
            if(data.getExtras() != null){
                contato = data.getExtras().getParcelable("ARGS_CONTATO");
            }else{
                contato = null;
            }

            if(contato == null){
                Toast.makeText(getContext(), "Erro ao inserir o contato", Toast.LENGTH_LONG).show();
                return;
            }

            // The client's code is stamped on the returned contact before the duplicate check and
            // before it is stored.
            contato.setCodigo(getCliente().getCodigoCliente());

            if(getCliente().existeContato(contato)){
                // A contact already on the client is rejected with MSG1099 unless it equals the
                // one being edited, so re-saving an edit passes while adding a duplicate does not.
                if(mContatoSelecionado == null || !mContatoSelecionado.equals(contato)) {
                    Toast.makeText(getContext(), getString(R.string.MSG1099, contato.getNome()), Toast.LENGTH_LONG).show();
                    return;
                }
            }

            // Because the check above returns for any existing contact when nothing is selected,
            // the else branch always has a non-null mContatoSelecionado.
            if(mContatoSelecionado == null && !getCliente().existeContato(contato)) {
                getCliente().addContato(contato);
            }else{
                // Edit path: the old contact is removed from the client and from ContatoRep by its
                // old name before the new one is added and inserted, so a rename replaces the old
                // entry.
                getCliente().removeContato(mContatoSelecionado);
                ContatoRep.getInstance(getContext()).delete(getCliente(), mContatoSelecionado.getNome());
                getCliente().addContato(contato);
                ContatoRep.getInstance(getContext()).insert(getCliente(), contato);
                marcaClienteAlterado();
                GuaDialog.showToast(getContext(), R.string.msg_contato_alterado);
                mContatoSelecionado = null;
            }

            updateList();
            marcaClienteAlterado();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean showErrors() {
        // Always reports failure after showing the required-contact alert.
        GuaDialog.showAlertaOk(getContext(), R.string.obg_contato_obr, R.string.MSG1303);
        return false;
    }

    @Override
    protected Cliente onSave(Cliente cliente) {
        // Contacts are applied to the client as they change, so the client is returned unchanged.
        return cliente;
    }

    @Override
    protected DadosAdicionais onSaveDados(DadosAdicionais dadosAdicionais) {
        return null;
    }

    @Override
    public void onClick(View v) {
        goToAddContact();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null){
            // Restoring the selection lets a result that arrives after recreation still be handled
            // as an edit.
            mContatoSelecionado = savedInstanceState.getParcelable(SAVE_CONTATO_SELECIONADO);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_cliente_contatos_layout, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.cliente_contatos_rv);
        mPlaceHolderView = view.findViewById(R.id.layout_rv_placehoder);

        // Initial fill for the adapter; onResume later clears and refills the list.
        mContatoList.addAll(getCliente().getContatos());

        mAdapter = new ContatoSimplesAdapter(getContext(), mContatoList, getCliente(), this, canEdit());

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);
        mFab = view.findViewById(R.id.cliente_contatos_fab);
        mFab.setOnClickListener(this);
        showEmpty();
        return view;
    }

    @Override
    public void onDelete(final Contato contato) {
        // Deletion runs only inside the confirmation dialog's click callback.
        GuaDialog.showAlertaSimNao(getContext(), R.string.msg_desea_excluir, R.string.MSG1118, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The contact is checked again when the dialog is confirmed; it is deleted from
                // ContatoRep by name and then from the client, otherwise MSG1098 is shown.
                if(getCliente().existeContato(contato)){
                    ContatoRep.getInstance(getContext()).delete(getCliente(), contato.getNome());
                    getCliente().removeContato(contato);
                    marcaClienteAlterado();
                    updateList();
                    GuaDialog.showToast(getContext(), R.string.msg_contato_excluido);
                }else{
                    GuaDialog.showToast(getContext(), R.string.MSG1098);
                }
            }
        });
    }

    @Override
    public void onEdit(Cliente cliente, Contato contato) {
        // Remembered so that the matching result replaces this contact instead of adding a new
        // one.
        mContatoSelecionado = contato;
        Intent intent = new Intent(getContext(), CadastroContatoClienteActivity.class);
        intent.putExtra("ARGS_CLIENTE", cliente.getCodigoCliente());
        intent.putExtra("ARGS_CONTATO", contato);

        startActivityForResult(intent, REQUEST_CODE_CONTATO);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateList();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that an edit in progress survives recreation of the fragment.
        outState.putParcelable(SAVE_CONTATO_SELECIONADO, mContatoSelecionado);
    }
}
