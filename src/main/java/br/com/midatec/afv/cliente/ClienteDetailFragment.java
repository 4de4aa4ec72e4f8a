/*
 * Shows one client record loaded from ClienteRep and turns its fields into a detail layout with
 * tap actions for calls, e-mail, maps and starting an order. onCreate loads the client from the id
 * in the arguments, onCreateView keeps the inflated root in mView, and onActivityCreated then
 * binds the client into that view, so the lifecycle order matters; binding is skipped when no
 * client was found. Taps arrive through onClick and the contacts adapter callback, and menu items
 * open related screens, delete the client or share a shortened B2B order link. mTelefonePendente
 * carries a number across the CALL_PHONE permission request, and a CompositeDisposable holds the
 * link work until onDestroy.
 */
package br.com.midatec.afv.cliente;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.parecer.ParecerListActivity;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Contato;
import br.com.midatec.afv.dados.FaixaFaturamento;
import br.com.midatec.afv.dados.RoteiroEntrega;
import br.com.midatec.afv.faturamento.FaturamentoActivity;
import br.com.midatec.afv.faturamento.Filtro;
import br.com.midatec.afv.mapa.LocationUtil;
import br.com.midatec.afv.pedido.PedidoActivity;
import br.com.midatec.afv.pedido.PedidoListActivity1;
import br.com.midatec.afv.pedido.PedidoStarter;
import br.com.midatec.afv.pedido.modulos.ShorterLink;
import br.com.midatec.afv.pedido.modulos.b2b.OrderTemplates;
import br.com.midatec.afv.pedido.modulos.b2b.OrderUrls;
import br.com.midatec.afv.persistence.ClienteRep;
import br.com.midatec.afv.produto.mixprodutos.MixProdutoListActivity;
import br.com.midatec.afv.produto.view.GridInsetDecoration;
import br.com.midatec.afv.titulo.TitulosActivity;
import br.com.midatec.comunicator.activity.EmailActivity;
import br.com.midatec.comunicator.dados.MapaEmails;
import br.com.midatec.comunicator.dados.ParametrosEmail;
import br.com.midatec.comunicator.util.GMailSender;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.util.AndroidUtil;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.observers.DisposableSingleObserver;

import javax.mail.internet.MimeMessage;

import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A fragment representing a single Cliente detail screen.
 */
public class ClienteDetailFragment extends Fragment
        implements View.OnClickListener, ContatosListAdapter.OnContatoClickListener {

    /**
     * Holds the fully qualified class name, giving callers a fixed string that identifies this
     * fragment.
     */
    public static final String TAG = ClienteDetailFragment.class.getName();

    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";

    /**
     * Request codes for screens started from here. onActivityResult compares them one by one, so
     * each value must stay distinct. REQUEST_PEDIDO is used both by the PedidoStarter flow and by
     * novoPedido.
     */
    private static final int REQUEST_PEDIDO = 11;
    private static final int REQUEST_INVENTARIO = 21;
    private static final int REQUEST_CNPJ = 31;
    /**
     * Passed to the host activity's startActivityForResult, so the edit result goes to the
     * activity's onActivityResult and not to this fragment's.
     */
    private static final int REQUEST_EDITAR = 41;
    /**
     * A RESULT_OK under REQUEST_ENVIAR_EMAIL shows the sent toast. REQUEST_CODE_ASK_PERMISSIONS
     * links the CALL_PHONE request in ligar to onRequestPermissionsResult.
     */
    private static final int REQUEST_ENVIAR_EMAIL = 1;
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 2;

    /**
     * The Cliente this fragment is presenting.
     */
    private Cliente mItem;
    /**
     * Root view inflated in onCreateView. Every lookup in onActivityCreated and setOnClickGroup
     * goes through it, so it must be set before those run.
     */
    private View mView;

    /**
     * Starts true and is set to false when a REQUEST_CNPJ result returns OK, just before the order
     * flow restarts.
     */
    private boolean isRequestCNPJ = true;

    /**
     * Number waiting while the CALL_PHONE permission dialog is open, so that
     * onRequestPermissionsResult can dial it once the permission is granted.
     */
    private String mTelefonePendente;

    /**
     * Collects the B2B link subscriptions so onDestroy can dispose them all at once, stopping
     * callbacks into a destroyed fragment.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ClienteDetailFragment() {
    }

    /**
     * True when either the reference name or its phone has text. Because && binds tighter than ||,
     * the test reads as (ref non-empty) or (telef non-empty). Example: ref null and telef "3333"
     * gives true, so the row is shown. Both null or empty gives false, so the row is hidden.
     */
    private boolean hasRefComerciais(String ref, String telef) {
        if (ref != null && !ref.isEmpty() || telef != null && !telef.isEmpty()) return true;
        return false;
    }

    /**
     * Dials only when the number has text. Without CALL_PHONE granted, it stores the number and
     * asks for the permission instead. The permission callback calls this method again, which
     * checks the permission once more before dialing.
     */
    private void ligar(String telef) {
        if (!StringUtils.isNullOrEmpty(telef)) {
            int checkSelfPermission = ContextCompat.checkSelfPermission(getContext(),Manifest.permission.CALL_PHONE);
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                // Stored before the request because the result callback reads it only after the
                // dialog closes.
                mTelefonePendente = telef;
                String permissions[] = {Manifest.permission.CALL_PHONE};
                requestPermissions(permissions,REQUEST_CODE_ASK_PERMISSIONS);
            }else {
                AndroidUtil.actionDial(getContext(), telef);
            }
        }
    }

    /**
     * Opens an e-mail composer for the address and returns false only when building or launching
     * it throws. When the communicator login check passes, a message is built with GMailSender
     * from the ParametrosEmail credentials and string resources and handed to EmailActivity.
     * Otherwise a generic send chooser is used.
     */
    private boolean enviarEmail(String email) {
        // Comunicator
        if (Utils.verificaLoginComunicador()) {
            // Criar mensagem de e-mail
            final Intent intent = new Intent(getContext(), EmailActivity.class);
            // A null or empty address becomes "-", so the one-element recipient list never holds
            // null or an empty string.
            email = email == null || email.isEmpty() ? "-" : email;
            List<String> emailDestino = Collections.singletonList(email);
            GMailSender sender = new GMailSender(ParametrosEmail.usuario,
                    ParametrosEmail.senha, emailDestino,
                    getString(R.string.email_assunto),
                    getString(R.string.email_mensagem), null);
            try {
                MimeMessage message;
                message = sender.createEmailMessage();
                // EmailActivity receives only the id returned by MapaEmails, not the message
                // itself, so the message must be registered before the activity starts.
                intent.putExtra(EmailActivity.EXTRA_EMAIL_ID, MapaEmails.addEmailMessage(message));
                intent.putExtra(EmailActivity.EXTRA_TRAVA_EMAIL, EmailActivity.TRAVA_EMAIL_FALSE);
                intent.putExtra("extra_usuario", ParametrosEmail.usuario);
                intent.putExtra("extra_senha", ParametrosEmail.senha);
                intent.putExtra(EmailActivity.EXTRA_TIPO_ACAO, EmailActivity.TIPO_ACAO_ENVIO_EMAIL_SISTEMA);
                intent.putExtra(EmailActivity.EXTRA_HABILITA_CAMPO_PARA, true);
                // Started for a result so that onActivityResult can show the sent toast on
                // RESULT_OK.
                startActivityForResult(intent, REQUEST_ENVIAR_EMAIL);
            } catch (Exception e) {
                // On failure the exception message appears in an alert, and the method reports
                // false.
                GuaDialog.showAlertaOk(getContext(), R.string.alerta, e.getMessage());
                e.printStackTrace();
                return false;
            }
        }
        // Sem comunicator
        else {
            // Criar mensagem de e-mail
            try {
                // Without the communicator, any app that accepts ACTION_SEND_MULTIPLE may handle
                // the request. The address goes into EXTRA_EMAIL as a one-element array exactly as
                // given, with no "-" substitution.
                final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("file/*");
                intent.putExtra(EmailActivity.EXTRA_TRAVA_EMAIL, EmailActivity.TRAVA_EMAIL_TRUE);
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
                // Wrapped in a chooser so the user picks which app sends the message.
                startActivity(Intent.createChooser(intent, getString(R.string.title_send_email)));
            } catch (Exception e) {
                GuaDialog.mostraMensagem(getContext(), R.string.atencao, R.string.erro_envio_email);
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Looks up both the group and its member views in mView.
     */
    private void setOnClickGroup(int groupId) {
        setOnClickGroup(mView, groupId);
    }

    /**
     * Makes this fragment the click listener of every view referenced by a ConstraintLayout Group.
     * The group is found in mView and its member ids in v. A missing group is skipped. This is how
     * the address and reference rows reach onClick.
     */
    private void setOnClickGroup(View v, int groupId) {
        Group grup = mView.findViewById(groupId);
        if (grup != null) {
            int[] referencedIds = grup.getReferencedIds();
            for (int viewId : referencedIds) {
                v.findViewById(viewId).setOnClickListener(this);
            }
        }
    }

    /**
     * Replaces null or empty text with "-" so empty fields show a dash. Example: null becomes "-"
     * and "123" stays "123".
     */
    private String verify(String value) {
        return StringUtils.isNullOrEmpty(value) ? "-" : value;
    }

    /**
     * Public entry for the host to start an order for the shown client, taking the same path as
     * the FAB and the new-order menu item.
     */
    public void iniciaPedido() {
        selecionaClientePedido(mItem);
    }

    /**
     * Runs after onCreate has loaded mItem and onCreateView has set mView. When the lookup found
     * no client, all binding below is skipped and the layout stays as inflated.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mItem != null) {

            // Click Clientes
            if (!(getActivity() instanceof ClienteDetailActivity)) {
                // The order button appears only when the fragment is hosted outside
                // ClienteDetailActivity. Inside that activity it is hidden and its listener
                // removed, so it cannot start an order.
                mView.findViewById(R.id.fab_main).setVisibility(View.VISIBLE);
                mView.findViewById(R.id.fab_main).setOnClickListener(this);
            } else {
                mView.findViewById(R.id.fab_main).setVisibility(View.GONE);
                mView.findViewById(R.id.fab_main).setOnClickListener(null);
            }
            mView.findViewById(R.id.text_telefone).setOnClickListener(this);
            mView.findViewById(R.id.layout_ligar_telefone).setOnClickListener(this);
            mView.findViewById(R.id.text_email).setOnClickListener(this);
            mView.findViewById(R.id.layout_ligar_email).setOnClickListener(this);
            mView.findViewById(R.id.text_nfe).setOnClickListener(this);
            mView.findViewById(R.id.layout_ligar_nfe).setOnClickListener(this);

            // Dados Gerais
            ((TextView) mView.findViewById(R.id.text_telefone)).setText(verify(mItem.getTelefone()));

            Group layoutEmailNf = mView.findViewById(R.id.group_email_nf);
            Group layoutEmail = mView.findViewById(R.id.group_email);

            // The address is trimmed before the emptiness check, so an e-mail of only spaces hides
            // its group just like null does. The NF-e e-mail below follows the same rule.
            if (mItem.getEmail() != null && !StringUtils.isNullOrEmpty(mItem.getEmail().trim())) {
                ((TextView) mView.findViewById(R.id.text_email)).setText(verify(mItem.getEmail()));
            } else {
                layoutEmail.setVisibility(View.GONE);
            }
            if (mItem.getEmailNf() != null && !StringUtils.isNullOrEmpty(mItem.getEmailNf().trim())) {
                ((TextView) mView.findViewById(R.id.text_nfe)).setText(verify(mItem.getEmailNf()));
            } else {
                layoutEmailNf.setVisibility(View.GONE);
            }

            String textRazaoSocial = mItem.getRazaoSocial();
            String textNomeCliente = mItem.getNomeFantasia();

            // Pessoa fisica
            if (mItem.isPessoaFisica()) {
                mView.findViewById(R.id.text_nome_fantasia).setVisibility(View.GONE);
                ((TextView) mView.findViewById(R.id.textview_title_nome_cliente)).setText(R.string.titulo_cliente_nome);
                ((TextView) mView.findViewById(R.id.textview_title)).setText(R.string.label_info_cliente);

                // For a natural person the razao social is shown as the client name, and the
                // second line is cleared and hidden. Example: razao "Ana" and fantasia "Loja" give
                // the name "Ana" and an empty, hidden second line.
                textNomeCliente = textRazaoSocial;
                textRazaoSocial = "";
            }

            ((TextView) mView.findViewById(R.id.text_nome_cliente)).setText(textNomeCliente);
            ((TextView) mView.findViewById(R.id.text_nome_fantasia)).setText(textRazaoSocial);

            ((TextView) mView.findViewById(R.id.text_cpf_cnpj)).setText(verify(mItem.getCgccpf()));

            mView.findViewById(R.id.textview_bloqueado)
                    .setVisibility(mItem.isBloqueado() ? View.VISIBLE : View.GONE);


            TextView textMotivoBloqueio = mView.findViewById(R.id.textview_motivo_bloqueio);
            TextView mMotivoBloqueTitle = mView.findViewById(R.id.textview_motivo_bloqueio_label);

            String motivo = mItem.getMotivoBloqueio();
            // The blocking reason and its label are only made visible here, when the reason has
            // non-blank text. They are never hidden in this code, so their default state comes
            // from the layout.
            if (motivo != null && !motivo.isBlank()) {
                mMotivoBloqueTitle.setVisibility(View.VISIBLE);
                textMotivoBloqueio.setVisibility(View.VISIBLE);
                textMotivoBloqueio.setText(motivo);
            }

            ((TextView) mView.findViewById(R.id.text_rg)).setText(mItem.getInscricaoestadual());
            ((TextView) mView.findViewById(R.id.text_codigo_cliente)).setText(verify(mItem.getCodigoCliente()));

            //Verifica se o cliente é VIP
            ((TextView) mView.findViewById(R.id.textview_vip))
                    .setVisibility(mItem.isVip() ? View.VISIBLE : View.GONE);

            //Verifica se o cliente foi marcado para exclusão
            ((TextView) mView.findViewById(R.id.tv_cliente_excluido))
                    .setVisibility(mItem.isExcluido() ? View.VISIBLE : View.GONE);

            // Endereços
            setOnClickGroup(R.id.layout_endereco);
            // Address rows are wired to onClick, which opens maps with the matching address.
            setOnClickGroup(R.id.layout_cob);
            setOnClickGroup(R.id.layout_entrega);

            // replace is called on these results directly, so the full-address getters must not
            // return null.
            String enderecoGeral = mItem.getFullAdress();
            String enderecoEntrega = mItem.getFullAdressEntrega();
            String enderecoCobranca = mItem.getFullAdressCobranca();

            // Becomes true as soon as any of the three addresses is shown. If none is shown, the
            // section label is hidden as well.
            boolean existeEndereco = false;
            // Commas are stripped and the text trimmed before the emptiness test, so an address
            // made only of separators counts as empty. Example: ", , " becomes "" and the row is
            // hidden.
            if (StringUtils.isNullOrEmpty(enderecoGeral.replace(",", "").trim())) {
                mView.findViewById(R.id.text_endereco).setVisibility(View.GONE);
            } else {
                existeEndereco = true;
                ((TextView) mView.findViewById(R.id.text_endereco)).setText(enderecoGeral);
            }

            if (StringUtils.isNullOrEmpty(enderecoCobranca.replace(",", "").trim())) {
                mView.findViewById(R.id.text_endereco_cob).setVisibility(View.GONE);
            } else {
                existeEndereco = true;
                ((TextView) mView.findViewById(R.id.text_endereco_cob)).setText(enderecoCobranca);
            }

            if (StringUtils.isNullOrEmpty(enderecoEntrega.replace(",", "").trim())) {
                mView.findViewById(R.id.text_endereco_entrega).setVisibility(View.GONE);
            } else {
                existeEndereco = true;
                ((TextView) mView.findViewById(R.id.text_endereco_entrega)).setText(enderecoEntrega);
            }

            if (!existeEndereco) {
                mView.findViewById(R.id.layout_endereco_label).setVisibility(View.GONE);
            }

            // getContatos is used without a null check, so it must return a list. A non-empty list
            // is shown in a one-column grid with insets, and the adapter reports taps back through
            // onContatoClick.
            if (mItem.getContatos().isEmpty()) {
                mView.findViewById(R.id.layout_contatos).setVisibility(View.GONE);
            } else {
                final RecyclerView listaContatos = mView.findViewById(R.id.lista_contatos);
                listaContatos.setLayoutManager(new GridLayoutManager(getContext(), 1));
                listaContatos.addItemDecoration(
                        new GridInsetDecoration(getContext(), 1, 10, 10));
                final ContatosListAdapter adapter = new ContatosListAdapter(mItem.getContatos(), this);
                listaContatos.setAdapter(adapter);
            }

            ((TextView) mView.findViewById(R.id.text_transportadora))
                    .setText(verify(mItem.getNomeTranportadora()));
            ((TextView) mView.findViewById(R.id.text_frete)).setText(
                    Utils.getDescricaoFrete(mItem.getCondicaoEntrega()));

            // Informação geral
            ((TextView) mView.findViewById(R.id.text_ramo))
                    .setText(mItem.getRamoAtividade() != null
                            ? verify(mItem.getRamoAtividade().getDescricao()) : "-");
            ((TextView) mView.findViewById(R.id.text_grupo))
                    .setText(mItem.getGrupoEconomico() != null
                            ? verify(mItem.getGrupoEconomico().getDescricao()) : "-");

            // Tipo cliente
            ((TextView) mView.findViewById(R.id.text_tipo_cliente))
                    .setText(!StringUtils.isNullOrEmpty(mItem.getTipoPessoa())
                            ? Cliente.Tipo.get(mItem.getTipoPessoa()).getId() : "-");

            // Regime
            Cliente.Regime regimeTrib = Cliente.Regime.get(mItem.getRegimeTributario());
            // Regime.get can return null for an unknown code; the field then shows "-".
            if (regimeTrib != null) {
                ((TextView) mView.findViewById(R.id.text_regime)).setText(regimeTrib.getId());
            } else {
                ((TextView) mView.findViewById(R.id.text_regime)).setText("-");
            }

            // Roteiro de entrega
            RoteiroEntrega roteiro = mItem.getRoteiroEntrega();
            ((TextView) mView.findViewById(R.id.text_roteiro))
                    .setText(roteiro != null
                            ? verify(roteiro.getDescricao()) : "-");

            // Faixa de faturamento
            FaixaFaturamento faixa = mItem.getFaixaFaturamento();
            ((TextView) mView.findViewById(R.id.text_faixa_fat))
                    .setText(faixa != null
                            ? verify(faixa.getDescricao()) : "-");

            // Data
            ((TextView) mView.findViewById(R.id.text_data_cad))
                    .setText(StringUtils.isNullOrEmpty(mItem.getDataCadastro())
                            ? "-" : verify(DataUtil.format(mItem.getDataCadastro())));
            ((TextView) mView.findViewById(R.id.text_data_fund))
                    .setText(!StringUtils.isNullOrEmpty(mItem.getDataFundacao())
                            ? verify(DataUtil.format(mItem.getDataFundacao())) : "-");

            //Referencia Comercial
            setOnClickGroup(R.id.layout_ref1);
            setOnClickGroup(R.id.layout_ref2);
            setOnClickGroup(R.id.layout_ref3);

            // Same pattern as the addresses. Each reference row is shown when hasRefComerciais
            // finds text, and the whole reference section is hidden when none of the three has
            // any.
            boolean existRef = false;
            if (!hasRefComerciais(mItem.getReferenciaComercial1(),
                    mItem.getTelefoneReferenciaComercial1())) {
                mView.findViewById(R.id.layout_ref1).setVisibility(View.GONE);
            } else {
                existRef = true;
                ((TextView) mView.findViewById(R.id.text_ref1)).setText(
                        mItem.getReferenciaComercial1());
                ((TextView) mView.findViewById(R.id.text_fone_ref1)).setText(
                        mItem.getTelefoneReferenciaComercial1());
            }
            if (!hasRefComerciais(mItem.getReferenciaComercial2(),
                    mItem.getTelefoneReferenciaComercial2())) {
                mView.findViewById(R.id.layout_ref2).setVisibility(View.GONE);
            } else {
                existRef = true;
                ((TextView) mView.findViewById(R.id.text_ref2)).setText(
                        mItem.getReferenciaComercial2());
                ((TextView) mView.findViewById(R.id.text_fone_ref2)).setText(
                        mItem.getTelefoneReferenciaComercial2());
            }

            if (!hasRefComerciais(mItem.getReferenciaComercial3(),
                    mItem.getTelefoneReferenciaComercial3())) {
                mView.findViewById(R.id.layout_ref3).setVisibility(View.GONE);
            } else {
                existRef = true;
                ((TextView) mView.findViewById(R.id.text_ref3)).setText(
                        mItem.getReferenciaComercial3());
                ((TextView) mView.findViewById(R.id.text_fone_ref3)).setText(
                        mItem.getTelefoneReferenciaComercial3());
            }

            if (!existRef) {
                mView.findViewById(R.id.layout_referencia).setVisibility(View.GONE);
            }

            // Referencia bancaria
            if (StringUtils.isNullOrEmpty(mItem.getReferenciaBancaria())) {
                mView.findViewById(R.id.layout_referencia_bancaria).setVisibility(View.GONE);
            } else {
                ((TextView) mView.findViewById(R.id.text_referencia_bancaria))
                        .setText(verify(mItem.getReferenciaBancaria()));
            }

            // Obs
            if (StringUtils.isNullOrEmpty(mItem.getObsGeral())) {
                mView.findViewById(R.id.layout_obs).setVisibility(View.GONE);
            } else {
                ((TextView) mView.findViewById(R.id.text_observacao))
                        .setText(verify(mItem.getObsGeral()));
            }

            /** Adiciona as imagens do cliente ao layout */
            List<File> listaImagens = Utils.retornaImagensCliente(mItem.getCgccpf());
            // Photos are looked up by the client's CPF/CNPJ. A null or empty list hides the photo
            // section; otherwise the photos fill a horizontal list.
            if (listaImagens != null && !listaImagens.isEmpty()) {
                RecyclerView rvImagens = mView.findViewById(R.id.rv_horizontal_imgs);

                LinearLayoutManager llm = new LinearLayoutManager(getContext(),
                        RecyclerView.HORIZONTAL, false);
                rvImagens.setLayoutManager(llm);
                HorizontalFotosAdapter adapter = new HorizontalFotosAdapter(getContext(),
                        listaImagens);
                rvImagens.setAdapter(adapter);
            } else {
                mView.findViewById(R.id.layout_fotos).setVisibility(View.GONE);
            }

        }
    }

    /**
     * Acts only on RESULT_OK. An e-mail send shows a toast, and inventory or CNPJ returns restart
     * the order flow for the same client. REQUEST_PEDIDO results get no handling here beyond the
     * superclass call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_ENVIAR_EMAIL) {
                Toast.makeText(getContext(), getString(R.string.email_google_enviado),
                        Toast.LENGTH_SHORT).show();
            }
            if (requestCode == REQUEST_INVENTARIO) {
                selecionaClientePedido(mItem);
            }
            if (requestCode == REQUEST_CNPJ) {
                isRequestCNPJ = false;
                selecionaClientePedido(mItem);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dispatches by view id. Phone views call ligar, e-mail views call enviarEmail, address views
     * call openMaps, reference views dial that reference's phone, and the FAB starts an order. Any
     * other id does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Click contato
            case R.id.text_telefone:
            case R.id.layout_ligar_telefone:
                ligar(mItem.getTelefone());
                break;

            case R.id.text_email:
            case R.id.layout_ligar_email:
                enviarEmail(mItem.getEmail());
                break;

            case R.id.text_nfe:
            case R.id.layout_ligar_nfe:
                enviarEmail(mItem.getEmailNf());
                break;

            // Click endereço
            case R.id.img_geral:
            case R.id.text_endereco:
                // Builds "street, number - city". Example: "Rua A", "10" and city "Centro" give
                // "Rua A, 10 - Centro". A null municipality leaves "Rua A, 10 - ".
                openMaps(String.format("%s, %s - %s", mItem.getEndereco(),
                        mItem.getNumero(),
                        mItem.getMunicipio() != null ? mItem.getMunicipio().getCidade() : ""));
                break;

            case R.id.img_cobranca:
            case R.id.text_endereco_cob:
                // Billing and delivery use the Resolved getters of Cliente instead of the main
                // address fields, with the same format.
                openMaps(String.format("%s, %s - %s", mItem.getEnderecoCobrancaResolved(),
                        mItem.getNumeroCobrancaResolved(),
                        mItem.getMunicipioCobrancaResolved() != null ? mItem.getMunicipioCobrancaResolved().getCidade() : ""));
                break;

            case R.id.img_entrega:
            case R.id.text_endereco_entrega:
                openMaps(String.format("%s, %s - %s", mItem.getEnderecoEntregaResolved(),
                        mItem.getNumeroEntregaResolved(),
                        mItem.getMunicipioEntregaResolved() != null ? mItem.getMunicipioEntregaResolved().getCidade() : ""));
                break;

            // Click referencia
            case R.id.img_ref1:
            case R.id.layout_ligar_ref1:
            case R.id.text_fone_ref1:
            case R.id.text_ref1:
                ligar(mItem.getTelefoneReferenciaComercial1());
                break;

            case R.id.img_ref2:
            case R.id.layout_ligar_ref2:
            case R.id.text_fone_ref2:
            case R.id.text_ref2:
                ligar(mItem.getTelefoneReferenciaComercial2());
                break;

            case R.id.img_ref3:
            case R.id.layout_ligar_ref3:
            case R.id.text_fone_ref3:
            case R.id.text_ref3:
                ligar(mItem.getTelefoneReferenciaComercial3());
                break;

            // Inicia um pedido para o cliente
            case R.id.fab_main:
                selecionaClientePedido(mItem);
                break;
        }
    }

    /**
     * Starts the order through PedidoStarter with CNPJ validation, stock sync, draft mode and the
     * checkin flow enabled, passing this fragment and REQUEST_PEDIDO to start.
     */
    private void selecionaClientePedido(Cliente cliente) {

        PedidoStarter.build(cliente)
                .isValidaCnpj(true)
                .isSincronizaEstoque(true)
                .isRascunho(true)
                .isCheckinFlow(true)
                .start(this, REQUEST_PEDIDO);
    }

    /**
     * Opens PedidoActivity directly with the client and the draft flag under the same
     * REQUEST_PEDIDO code, bypassing the PedidoStarter checks.
     */
    private void novoPedido(Cliente cliente, boolean isRascunho) {
        final Intent intent = new Intent(getActivity(), PedidoActivity.class);
        intent.putExtra("extra_rascunho", isRascunho);
        intent.putExtra("extra_cliente", cliente);
        startActivityForResult(intent, REQUEST_PEDIDO);
    }

    /**
     * Hands the formatted address text to LocationUtil.goToClient.
     */
    private void openMaps(String endereco) {
        LocationUtil.goToClient(getContext(), endereco);
    }

    /**
     * Dials only when the contact is non-null and has a phone; otherwise the tap is ignored.
     */
    @Override
    public void onContatoClick(Contato contato) {
        if (contato != null && !StringUtils.isNullOrEmpty(contato.getTelefone())) {
            ligar(contato.getTelefone());
        }
    }

    /**
     * interface para escutar os botoes do fragment
     */
    public interface OnClienteListener {
        /**
         * O cliente foi excluido fisicamente ou marcado como excluido
         *
         * @param cliente
         * @param isFisico indica se o cliente foi excluido fisicamente
         */
        void onDelete(Cliente cliente, boolean isFisico);
    }

    /**
     * Loads the client by the string id in ARG_ITEM_ID. getArguments must be non-null here. When
     * the key is absent, mItem stays null and onActivityCreated skips binding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            ClienteRep clienteRep = ClienteRep.getInstance(getActivity());
            mItem = clienteRep.getById(getArguments().getString(ARG_ITEM_ID));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated before the null check. The B2B item stays hidden when mItem is null,
        // because its visibility reads the client's CPF/CNPJ.
        inflater.inflate(R.menu.menu_cliente_detalhes, menu);
        // The B2B item needs three things at once: the module flag, a loaded client and templates
        // for its CPF/CNPJ. Because && short-circuits, hasTemplates is never reached with a null
        // client.
        if (menu != null) {
            final MenuItem menuB2B = menu.findItem(R.id.action_menu_cliente_enviar_link);
            final boolean canView = GuaSharedRep.getInstance().hasB2BModule()
                    && mItem != null && OrderTemplates.hasTemplates(mItem.getCgccpf());
            menuB2B.setVisible(canView);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cliente_detalhes, container, false);

        // Without this call the fragment's menu callbacks would not run, and none of the client
        // menu items would appear.
        setHasOptionsMenu(true);
        mView = rootView;

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Disposing cancels any pending link shortening, so onSuccess cannot start an activity
        // after the fragment is gone.
        if (mCompositeDisposable != null) mCompositeDisposable.dispose();
        super.onDestroy();
    }

    /**
     * Builds the company order URL for the client's CPF/CNPJ and shortens it on the io scheduler.
     * Back on the main thread it shares the link through a chooser, with the client's e-mail, a
     * fixed subject and the link placed in a string resource. Failures show a toast only while the
     * fragment still has a context.
     */
    public void onEnviarLinkB2B(Cliente cliente) {
        final String cnpj = cliente.getCgccpf();
        // Single.just takes an already computed value, so companyOrderUrl runs on the calling
        // thread. Only map(ShorterLink::shorten) moves to io.
        Disposable validate =
                Single.just(OrderUrls.companyOrderUrl(cnpj))
                        .subscribeOn(Schedulers.io())
                        .map(ShorterLink::shorten)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableSingleObserver<String>() {
                            @Override
                            public void onSuccess(String link) {
                                final Intent intent = new Intent();
                                intent.setType("text/plain");
                                intent.setAction(Intent.ACTION_SEND);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra(Intent.EXTRA_EMAIL, new String[] { cliente.getEmail() });
                                intent.putExtra(Intent.EXTRA_SUBJECT, "[B2B] Link para acesso");
                                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.message_digital_order_link, link));
                                startActivity(Intent.createChooser(intent, getString(R.string.message_digital_order_title)));
                            }

                            @Override
                            public void onError(Throwable error) {
                                // The error may arrive after the fragment has detached; without
                                // this check the toast call would get a null context.
                                if (getContext() != null) {
                                    GuaDialog.showToast(getContext(), R.string.erro_abrir_link_b2b);
                                }
                            }
                        });
        // Registered so that onDestroy disposes it with the rest.
        mCompositeDisposable.add(validate);
    }

    /**
     * Each item opens a screen or action for mItem, passing the whole client, its id or its codigo
     * depending on the target. The superclass result is returned for every item, handled or not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_menu_cliente_financa:
                final Intent financaIntent = new Intent(getContext(), FinanceiroActivity.class);
                financaIntent.putExtra("extra_codigo_cliente", mItem);
                startActivity(financaIntent);
                break;
            case R.id.action_pedidos:
                final Intent pedidosIntent = new Intent(getContext(), PedidoListActivity1.class);
                pedidosIntent.putExtra("extra_query", mItem.getId());
                startActivity(pedidosIntent);
                break;
            case R.id.action_menu_cliente_editar:
                // Editing proceeds only when validateToEditar passes. The request goes through the
                // host activity, so this fragment never sees the edit result.
                final ClienteValidator validator = new ClienteValidator(getContext(), mItem);
                if (validator.validateToEditar()) {
                    final Intent intent = new Intent(getContext(), CadastroClienteActivity.class);
                    intent.putExtra("CadastroClienteActivity.extra_client", mItem);
                    intent.putExtra("CadastroClienteActivity.extra_edit_mode", true);
                    getActivity().startActivityForResult(intent, REQUEST_EDITAR);
                }
                break;
            case R.id.action_menu_cliente_mix_produtos:
                final Intent mixProdIntent = new Intent(getContext(), MixProdutoListActivity.class);
                mixProdIntent.putExtra("codigo_cliente", mItem.getCodigoCliente());
                startActivity(mixProdIntent);
                break;
            case R.id.action_menu_cliente_titulos:
                final Intent tituloIntent = new Intent(getContext(), TitulosActivity.class);
                tituloIntent.putExtra("extra_cliente_codigo", mItem.getCodigoCliente());
                startActivity(tituloIntent);
                break;
            // Deletion runs only after the validator passes and the user confirms. A new client or
            // pre-client whose enviado flag is "N" or "P" is removed physically. Any other client
            // gets status "E" and goes through ClienteRep.delete. Finally the host, if it
            // implements OnClienteListener, learns which path ran.
            case R.id.action_excluir:
                final ClienteValidator excluirValidator = new ClienteValidator(getContext(), mItem);
                if (excluirValidator.validateToExcluir()) {
                    GuaDialog.showAlertaOkCancelar(getContext(), R.string.excl_cliente, R.string.dialog_confirmar_excluir_cliente, new
                            DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    boolean fisico = false;
                                    // Exclusão fisica enquanto não enviado
                                    if ((mItem.isNovo() || mItem.isPreCliente()) && (mItem.getEnviado().equals("N")
                                            || mItem.getEnviado().equals("P"))) {
                                        // Exlcuir do banco
                                        ClienteRep.getInstance(getContext()).deletePhysical(mItem);
                                        fisico = true;
                                    }

                                    else {
                                        // The status is set on the object before delete, so the
                                        // repository receives the record already marked.
                                        mItem.setStatus("E");
                                        ClienteRep.getInstance(getContext()).delete(mItem);
                                    }
                                    // Callback
                                    if (getActivity() instanceof OnClienteListener) {
                                        ((OnClienteListener) getActivity()).onDelete(mItem, fisico);
                                    }
                                }
                            });

                }
                break;
            case R.id.action_novo_pedido:
                selecionaClientePedido(mItem);
                break;
            case R.id.action_cliente_faturamento:
                FaturamentoActivity.start(getContext(), mItem.getCodigoCliente(), Filtro.TipoFiltroQuery.CODIGO_CLIENTE);
                break;
            case R.id.action_menu_cliente_pareceres:
                ParecerListActivity.start(getContext(), mItem);
                break;
            case R.id.action_menu_cliente_enviar_link:
                onEnviarLinkB2B(mItem);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles only the call-permission request. The map is seeded with CALL_PHONE as granted and
     * then overwritten by the actual results, so only a reported denial shows the toast. ligar
     * checks the permission again before it dials.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);

                // Fill with results
                for (int i = 0; i < permissions.length; i++) {
                    // Index i pairs each requested permission with its grant result; the two
                    // arrays run in parallel.
                    perms.put(permissions[i], grantResults[i]);
                }
                // Check for CALL_PHONE
                if (perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    // All Permissions Granted
                    ligar(mTelefonePendente);
                } else {
                    // Permission Denied
                    GuaDialog.showToast(getContext(),R.string.allow_make_call);
                }
                break;
        }
    }
}
