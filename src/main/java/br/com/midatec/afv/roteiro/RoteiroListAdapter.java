/*
 * Binds the clients of a route into a RecyclerView, filling each row from the Cliente, its
 * AgendaVisitas and, when one is set, that client's entry in the RelatorioVisita. onBindViewHolder
 * fills the text fields and builds the overflow menu through bindOverflow, then
 * bindRelatorioVisita colours the status indicator and shows the recorded reason and times. Menu
 * visibility follows the same agenda and report state as the row. Menu choices go to
 * OnMenuOptionRoteiroListener, which also supplies the Context for colours and the popup. The list
 * and report are shared fields, so replacing either affects every later bind.
 */
package br.com.midatec.afv.roteiro;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.AgendaVisitas;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.ItemRelatorioVisita;
import br.com.midatec.afv.dados.MotivoNaoVenda;
import br.com.midatec.afv.dados.RelatorioVisita;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.ViewUtil;

import java.util.List;

/**
 * Adapter para a lista de clientes do roteiro
 */
public class RoteiroListAdapter extends RecyclerView.Adapter<RoteiroListAdapter.RoteiroViewHolder> {

    /**
     * Rows to show; may be null, which getItemCount treats as an empty list.
     */
    private List<Cliente> mList;

    private final OnMenuOptionRoteiroListener mListener;
    /**
     * Visit report read on every bind; when null the overflow button is hidden, and the status and
     * reason views keep whatever the recycled holder last showed.
     */
    private RelatorioVisita mRelatorioVisita;
    private boolean mPermiteIniciar;

    class RoteiroViewHolder extends RecyclerView.ViewHolder {

        private final ImageView statusView;
        private final TextView textViewNome;
        private final TextView textViewHorario;
        private final TextView textViewEndereco;
        private final TextView textViewTelefone;
        private final TextView textViewCnpj;
        private final TextView textViewRazaoSocial;
        private final TextView textViewNaoVenda;
        private final TextView textViewHorarioInicialFinal;
        /**
         * Original layout params of the start/end time view, kept so a recycled row can get them
         * back after onBindViewHolder replaced them for a client without agenda.
         */
        private final ViewGroup.LayoutParams horarioInicialFinalParams;
        private final ImageView overflow;

        public RoteiroViewHolder(View view) {
            super(view);

            statusView = (ImageView) view.findViewById(R.id.iv_status_view);

            textViewNome = (TextView) view.findViewById(R.id.tv_nome);
            textViewHorario = (TextView) view.findViewById(R.id.tv_horario);
            textViewEndereco = (TextView) view.findViewById(R.id.textViewEndereco);
            textViewTelefone = (TextView) view.findViewById(R.id.textViewTelefone);
            textViewCnpj = (TextView) view.findViewById(R.id.textViewCnpj);
            textViewRazaoSocial = (TextView) view.findViewById(R.id.textViewRazaoSocial);
            textViewNaoVenda = (TextView) view.findViewById(R.id.textViewNaoVenda);
            textViewHorarioInicialFinal = (TextView) view.findViewById(R.id.textViewHorarioInicialFinal);
            horarioInicialFinalParams = textViewHorarioInicialFinal.getLayoutParams();
            overflow = (ImageView) view.findViewById(R.id.iv_overflow);
        }

        // muda a cor do indicador de status
        public void setStatusColor(int drawerColor) {
            // ViewUtil.setTint returns the drawable that is then set back as the background,
            // giving the indicator the given colour resource.
            Drawable selectedDrawable = ViewUtil.setTint(statusView.getContext(), statusView.getBackground(), drawerColor);
            statusView.setBackground(selectedDrawable);
            // Below Lollipop the tinted drawable is also invalidated so the new tint gets redrawn.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                selectedDrawable.invalidateSelf();
        }
    }

    public RoteiroListAdapter(List<Cliente> list, RelatorioVisita relatorioVisita, OnMenuOptionRoteiroListener listener) {
        mList = list;
        mListener = listener;
        mRelatorioVisita = relatorioVisita;
    }

    // atualizar os dados
    public void setList(List<Cliente> list) {
        // Stores the given list reference and redraws every row.
        this.mList = list;
        notifyDataSetChanged();
    }

    public void setRelatorioVisita(RelatorioVisita RelatorioVisita) {
        // Only swaps the report reference; rows already on screen keep their old state until they
        // are bound again, for example after setList.
        this.mRelatorioVisita = RelatorioVisita;
    }

    @Override
    public RoteiroViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_roteiro, parent, false);
        return new RoteiroViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RoteiroViewHolder holder, int position) {
        final Cliente cliente = mList.get(position);

        holder.textViewNome.setText(cliente.getNomeFantasia());
        holder.textViewRazaoSocial.setText(cliente.getRazaoSocial());
        holder.textViewCnpj.setText(cliente.getCgccpf());
        holder.textViewEndereco.setText(cliente.getEndereco());
        holder.textViewTelefone.setText(cliente.getTelefone());

        final AgendaVisitas agendaVisitas = cliente.getAgendaVisitas();
        if (agendaVisitas != null) {
            // se tiver agenda, mostra o horario da agenda
            holder.textViewHorario.setText(agendaVisitas.getHorario());
            holder.textViewHorario.setVisibility(View.VISIBLE);
            // Restores the params captured in the holder, since a recycled holder may still carry
            // the zero-margin params set in the else branch below.
            holder.textViewHorarioInicialFinal.setLayoutParams(holder.horarioInicialFinalParams);
        } else {
            holder.textViewHorario.setVisibility(View.GONE);
            // Without an agenda the time view is gone and the start/end time view takes the full
            // width with no margins.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            param.setMargins(0,0,0,0);
            holder.textViewHorarioInicialFinal.setLayoutParams(param);
        }

        // The overflow button shows only when a report is set and DataUtil.isHoje accepts its
        // date; the menu is bound either way.
        if (mRelatorioVisita != null && DataUtil.isHoje(mRelatorioVisita.getData()))
            holder.overflow.setVisibility(View.VISIBLE);
        else
            holder.overflow.setVisibility(View.GONE);

        bindOverflow(holder.overflow, cliente);

        // Status colours and reason text depend on the report, so without one this step is
        // skipped.
        if (mRelatorioVisita != null) {
            bindRelatorioVisita(holder, cliente);
        }
    }

    private void bindRelatorioVisita(RoteiroViewHolder holder, Cliente cliente) {
        // Finds this client's entry in the report; null means nothing was recorded for it.
        final ItemRelatorioVisita itemCliente = mRelatorioVisita.getItemCliente(cliente);

        // A reason counts only when it was recorded for the same agenda time the client has now;
        // an entry saved for "09:00" no longer shows once the agenda says "10:00".
        if (itemCliente != null &&
                itemCliente.getMotivoNaoVenda() != null &&
                itemCliente.getHorarioAgenda() != null &&
                itemCliente.getHorarioAgenda().equals(cliente.getAgendaVisitas().getHorario())) {
            // mostra o motivo de nao venda
            holder.setStatusColor(R.color.green_500);
            holder.textViewNaoVenda.setVisibility(View.VISIBLE);
            holder.textViewNaoVenda.setTextColor(ContextCompat.getColor(mListener.getListenerContext(), R.color.green_500));

            // Adds the observation after " - " only when it is non-empty; with observation
            // "fechado" the text reads "<capitalized description> - fechado", otherwise just the
            // description.
            String observacao = itemCliente.getObservacao() != null && !itemCliente.getObservacao().isEmpty() ? " - " + itemCliente.getObservacao() : "";
            String motivoNaoVenda = FormatUtil.capitalizeLine(itemCliente.getMotivoNaoVenda().getDescricao()) + observacao;
            holder.textViewNaoVenda.setText(motivoNaoVenda);
            // Adds strike-through on top of the flags the scheduled time already has.
            holder.textViewHorario.setPaintFlags(holder.textViewHorario.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // By default only the start time shows; the VENDA branch below replaces it with the
            // start-end range.
            holder.textViewHorarioInicialFinal.setText(itemCliente.getHoraInicial());
            holder.textViewHorarioInicialFinal.setVisibility(View.VISIBLE);

            // For a VENDA entry the row shows both times, e.g. "08:00" and "08:30" give "08:00 -
            // 08:30", and blue replaces the green set above; the return skips the grey case.
            if ((itemCliente.getMotivoNaoVenda().getTipo() == MotivoNaoVenda.VENDA) &&
                itemCliente.getHorarioAgenda().equals(cliente.getAgendaVisitas().getHorario())) {
                // mostra o horario inicial e final
                String horarioIncioFim = itemCliente.getHoraInicial() + " - " + itemCliente.getHoraFinal();
                holder.textViewHorarioInicialFinal.setText(horarioIncioFim);

                ViewUtil.setTint(mListener.getListenerContext(), holder.statusView.getBackground(), R.color.blue_500);
                holder.textViewNaoVenda.setTextColor(ContextCompat.getColor(mListener.getListenerContext(), R.color.blue_500));
                return;
            }

            // Out-of-route sales keep the green reason text but get a grey indicator.
            if (itemCliente.getMotivoNaoVenda().getTipo() == MotivoNaoVenda.VENDA_FORA_ROTEIRO) {
                // (gray_400)
                holder.setStatusColor(R.color.gray_400);
            }
        } else {
            // sem motivo registrado: restaura o estado padrao (black_transparent)
            holder.textViewHorario.setPaintFlags(holder.textViewHorarioInicialFinal.getPaintFlags());
            holder.setStatusColor(R.color.black_transparent);
            holder.textViewNaoVenda.setVisibility(View.GONE);
            holder.textViewHorarioInicialFinal.setVisibility(View.GONE);
        }
    }

    // total de linhas
    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mList != null ? mList.size() : 0;
    }

    // menu de opcoes do item
    private void bindOverflow(ImageView imageView, final Cliente cliente) {
        // A new popup is built on every bind, so each row's menu starts from the inflated
        // menu_roteiro and the rules below only adjust visibility for the current state.
        final PopupMenu popup = new PopupMenu(mListener.getListenerContext(), imageView);
        popup.inflate(R.menu.menu_roteiro);
        // The day-route group is always hidden in this list.
        popup.getMenu().setGroupVisible(R.id.grupo_roteiro_dia, false);

        imageView.setOnClickListener(v -> popup.show());
        // Lets a drag that starts on the icon open the popup, as well as a tap.
        imageView.setOnTouchListener(popup.getDragToOpenListener());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each item passes the row's client to the matching listener method, except the
                // view-details item, which passes only the client code.
                switch (item.getItemId()) {
                    case R.id.action_novo_pedido:
                        // novo pedido
                        mListener.onNovoPedido(cliente);
                        break;
                    case R.id.action_marcar_nao_venda:
                        // marca o cliente como nao venda
                        mListener.onMarcarNaoVenda(cliente);
                        break;
                    case R.id.action_marcar_nao_visita:
                        // marca o cliente como nao visita
                        mListener.onMarcarNaoVisita(cliente);
                        break;
                    case R.id.action_desfazer_motivos:
                        mListener.onDesfazerMotivos(cliente);
                        break;
                    case R.id.action_excluir:
                        // excluir do roteiro
                        mListener.onExcluir(cliente);
                        break;
                    case R.id.action_ligar:
                        // ligar
                        mListener.onLigar(cliente);
                        break;
                    case R.id.action_email:
                        // enviar email
                        mListener.onEnviarEmail(cliente);
                        break;
                    case R.id.action_informar_concorrente:
                        // informar um concorrente
                        mListener.onInformarConcorrente(cliente);
                        break;
                    case R.id.action_visualizar_cliente:
                        // visualizar o cadastro do cliente
                        mListener.onVisualizarCadastro(cliente.getCodigoCliente());
                        break;
                    case R.id.action_ir_para_cliente:
                        // ir para um cliente
                        mListener.onIrParaCliente(cliente);
                        break;
                }
                // Returns false for every item, including the handled ones.
                return false;
            }
        });

        // Without a report or a client the menu keeps the visibility from the inflated resource,
        // apart from the hidden group.
        if (mRelatorioVisita != null && cliente != null) {
            if (cliente.getAgendaVisitas() != null) {

                if (!cliente.getAgendaVisitas().permiteExcluir()) {
                    // desabilita o menu Excluir
                    popup.getMenu().findItem(R.id.action_excluir).setVisible(false);
                }

                ItemRelatorioVisita itemRelatorio = mRelatorioVisita.getItemCliente(cliente);
                // For a reason recorded at the current agenda time, other than an out-of-route
                // sale, the marking items give way to the undo item; for a VENDA entry undo is
                // hidden too, so neither marking nor undo is offered.
                if (itemRelatorio != null &&
                        itemRelatorio.getMotivoNaoVenda() != null &&
                        itemRelatorio.getMotivoNaoVenda().getTipo() != MotivoNaoVenda.VENDA_FORA_ROTEIRO &&
                        itemRelatorio.getHorarioAgenda() != null &&
                        itemRelatorio.getHorarioAgenda().equals(cliente.getAgendaVisitas().getHorario())) {
                    popup.getMenu().findItem(R.id.action_marcar_nao_venda).setVisible(false);
                    popup.getMenu().findItem(R.id.action_marcar_nao_visita).setVisible(false);
                    popup.getMenu().findItem(R.id.action_desfazer_motivos).setVisible(true);

                    if (itemRelatorio.getMotivoNaoVenda().getTipo() == MotivoNaoVenda.VENDA) {
                        // tipo 4: nao habilita o desfazer
                        popup.getMenu().findItem(R.id.action_desfazer_motivos).setVisible(false);
                    }
                }
            } else {
                // desabilita o menu do cliente sem agenda
                popup.getMenu().findItem(R.id.action_novo_pedido).setVisible(false);
                popup.getMenu().findItem(R.id.action_marcar_nao_visita).setVisible(false);
                popup.getMenu().findItem(R.id.action_marcar_nao_venda).setVisible(false);
                popup.getMenu().findItem(R.id.action_excluir).setVisible(false);
                popup.getMenu().findItem(R.id.action_ir_para_cliente).setVisible(false);
            }
        }
    }
}
