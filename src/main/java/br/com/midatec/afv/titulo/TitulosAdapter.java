/*
 * Binds each Titulo to a row_title row showing the due day and month, document number, the three
 * amounts and their sum, a due-date strip coloured by days overdue, collection-location tags, a
 * collapsible details panel, a justification button and an overflow menu. User actions are not
 * handled here; they are forwarded to OnTitulosListener, and showJustificativa from that listener
 * decides whether the justification button can appear. List storage and getItem come from
 * BaseAdapter.
 */
package br.com.midatec.afv.titulo;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Titulo;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.Utils;
import br.com.midatec.util.ViewUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TitulosAdapter extends BaseAdapter<Titulo> {

    /**
     * Receives the justification and boleto actions, and answers whether justification buttons are
     * allowed.
     */
    private final OnTitulosListener mListener;

    public TitulosAdapter(Context context, List<Titulo> list, OnTitulosListener listener) {
        super(context, list);
        mListener = listener;
    }

    /**
     * A new PopupMenu is built on every bind and captures that bind's titulo, so a recycled row
     * always acts on its current item. Tapping the icon shows the menu, and the drag listener also
     * opens it on press-and-drag. Only the send-boleto item triggers an action.
     */
    private void bindOverflow(final ViewHolder holder, final Titulo titulo) {
        final PopupMenu popup = new PopupMenu(getContext(), holder.overflow);
        popup.inflate(R.menu.menu_popup);

        holder.overflow.setOnClickListener(v -> popup.show());

        holder.overflow.setOnTouchListener(popup.getDragToOpenListener());

        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.menu_item_enviar_boleto:
                    mListener.enviarBoletoCliente(titulo);
                    return false;
            }
            return false;
        });
    }

    /**
     * Sorts the due date into one of three cases by the sign of Utils.diasEntreDatas(due date,
     * now). Positive uses the red background, the expired message with the count and a red total,
     * e.g. 3 gives the expired text with "3". Negative uses green, a black total and the prazo
     * message with the absolute count, e.g. -5 gives "5". Zero uses orange with the vencendo
     * message. Only the positive case sets the location text visible; the other two leave its
     * visibility unchanged.
     */
    private void configLinearDate(LinearLayout linearLayout, TextView textViewLocal,
                                  TextView textViewValor, Date data) {

        Date dateHoje = Calendar.getInstance().getTime();

        Calendar dataCalendar = Calendar.getInstance();
        dataCalendar.setTime(data);

        Calendar dataAtual = Calendar.getInstance();
        dataAtual.setTime(dateHoje);

        long dias = Utils.diasEntreDatas(dataCalendar, dataAtual);

        if (0 < dias) {
            linearLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.vermelho_invalido));
            textViewLocal.setText(getContext().getString(R.string.txt_titulos_vencimento_expirado, String.valueOf(dias)));
            textViewLocal.setVisibility(View.VISIBLE);
            textViewValor.setTextColor(Color.RED);
        } else if (0 > dias) {
            linearLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.verde));
            textViewValor.setTextColor(Color.BLACK);
            textViewLocal.setText(getContext().getString(R.string.txt_titulos_prazo, String.valueOf(Math.abs(dias))));
        } else {
            linearLayout.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.holo_orange_dark));
            textViewValor.setTextColor(Color.BLACK);
            textViewLocal.setText(getContext().getString(R.string.txt_titulos_vencendo));
        }
    }

    /**
     * Builds "doc / parcela (NF nota)", skipping empty parts, e.g. "123", "2", "456" gives "123 /
     * 2 (NF 456)". An empty document with parcela "2" gives " / 2". All three arguments must be
     * non-null, because isEmpty is called on each.
     */
    private String configNumberTitle( String numDoc,  String numParcela,
                                      String notaFiscal) {
        String numDocumento = "";
        if (!numDoc.isEmpty()) {
            numDocumento = numDocumento + numDoc;
        }

        if (!numParcela.isEmpty()) {
            numDocumento = numDocumento + " / " + numParcela;
        }

        if (!notaFiscal.isEmpty()) {
            numDocumento = numDocumento + " (NF " + notaFiscal + ")";
        }
        return numDocumento;
    }

    /**
     * Tags escalate: PROTESTADO shows one tag, EM CARTORIO shows two and JURIDICO shows all three,
     * compared case-insensitively; any other value hides all three.
     */
    private void configTags(TextView textViewTagProtestado, TextView textViewTagEmCartorio,
                            TextView textViewTagJuridico, String localCobrador) {
        // On null all tags are hidden.
        if (null == localCobrador) {
            textViewTagProtestado.setVisibility(View.GONE);
            textViewTagEmCartorio.setVisibility(View.GONE);
            textViewTagJuridico.setVisibility(View.GONE);
            return;
        }
        // Later checks can re-show tags that earlier else branches hid, so the order of these
        // blocks matters. For example, "JURIDICO" hides the protestado and cartório tags in the
        // first two blocks, then the last block shows all three.
        if (localCobrador.equalsIgnoreCase("PROTESTADO")) {
            textViewTagProtestado.setVisibility(View.VISIBLE);
        } else {
            textViewTagProtestado.setVisibility(View.GONE);
        }
        if (localCobrador.equalsIgnoreCase("EM CARTORIO")) {
            textViewTagEmCartorio.setVisibility(View.VISIBLE);
            textViewTagProtestado.setVisibility(View.VISIBLE);
        } else {
            textViewTagEmCartorio.setVisibility(View.GONE);
        }
        if (localCobrador.equalsIgnoreCase("JURIDICO")) {
            textViewTagJuridico.setVisibility(View.VISIBLE);
            textViewTagEmCartorio.setVisibility(View.VISIBLE);
            textViewTagProtestado.setVisibility(View.VISIBLE);
        } else {
            textViewTagJuridico.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the details panel with client, date, justification and observation fields.
     */
    private void setElementosOcultos(Titulo titulo, ViewHolder holder) {
        setText(holder.textViewTitulosNomeFantasia, titulo.getCliente().getNomeFantasia());
        setText(holder.textViewTitulosRazaoSocial, titulo.getCliente().getRazaoSocial());
        setText(holder.textViewTitulosDataEmissao, DataUtil.format(titulo.getDataEmissao()));
        setText(holder.textViewTitulosDataProtesto, DataUtil.format(titulo.getDataProtesto()));
        setText(holder.textViewTitulosDataEncaminhamento, DataUtil.format(titulo.getDataEncaminhamentoCartorio()));
        setText(holder.textViewTitulosJustificativa, titulo.getJustificativa());
        setText(holder.textViewTitulosObservacao, titulo.getObservacao());


        // Visibility 0 is View.VISIBLE, so a recycled row that was expanded starts collapsed
        // again.
        if (0 == holder.linearMaisInformacoes.getVisibility()) {
            holder.linearMaisInformacoes.setVisibility(View.GONE);
        }

        holder.relativeDetalheTitulo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                View layoutDetalhe = holder.linearMaisInformacoes;

                // Toggles between VISIBLE (0) and GONE (8); a panel set to INVISIBLE (4) is left
                // unchanged.
                if (0 == layoutDetalhe.getVisibility()) {
                    layoutDetalhe.setVisibility(View.GONE);
                } else if (8 == layoutDetalhe.getVisibility()) {
                    layoutDetalhe.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void setText(View view, String value) {
        ViewUtil.setValue(value, view);
    }

    /**
     * The due date is converted once to a Date, which feeds the day and month labels and the
     * due-date colouring.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderSuper, int position) {
        final ViewHolder holder = (ViewHolder) holderSuper;
        final Titulo titulo = getItem(position);

        Date data = DataUtil.retornaDataTimeCalendar(titulo.getDataVencimento()).getTime();
        String mes = DataUtil.getMes(data);
        String dia = DataUtil.getDia(data);

        setText(holder.textViewMesVencimento,mes);
        setText(holder.textViewDiaVencimento, dia);
        setText(holder.textViewTipoDocumento,titulo.getTipoDocumento());

        String numeroTitulo = configNumberTitle(titulo.getNumeroDocumento(), titulo.getNumeroParcela(), titulo.getNotasFiscais());

        setText(holder.textViewNumeroTitulo,numeroTitulo);
        setText(holder.textViewValorCartorio,
                FormatUtil.toDecimalCifrao(titulo.getVrDespesaCartorio()));
        setText(holder.textViewValorJuros,
                FormatUtil.toDecimalCifrao(titulo.getTaxaJuros()));
        setText(holder.textViewValorOriginal,
               FormatUtil.toDecimalCifrao(titulo.getValorOriginal()));
        // Same sum as the activity's calcularTotal, so the row totals add up to the summary total.
        double dValorTotal = titulo.getVrDespesaCartorio() +
                titulo.getTaxaJuros() + titulo.getValorOriginal();
        setText(holder.textViewTotal,FormatUtil.toDecimalCifrao(dValorTotal));

        // Tints are reapplied on every bind, before configTags decides which tags are visible.
        ViewUtil.setTint(getContext(),
                holder.textViewTagProtestado.getBackground(), android.R.color.holo_orange_dark);
        ViewUtil.setTint(getContext(),
                holder.textViewTagEmCartorio.getBackground(), R.color.vermelho_invalido);
        ViewUtil.setTint(getContext(),
                holder.textViewTagJuridico.getBackground(), R.color.azul);
        configLinearDate(holder.linearDataVencimento, holder.textViewLocalCobranca, holder.textViewTotal, data);
        configTags(holder.textViewTagProtestado, holder.textViewTagEmCartorio, holder.textViewTagJuridico,
                titulo.getLocalCobranca());

        setElementosOcultos(titulo, holder);
        boolean bExpirado = false;
        try {
            // A negative comparison against today marks the titulo as expired; a parse failure
            // leaves it false, which hides the button.
            bExpirado = DataUtil.compare(titulo.getDataVencimento(), DataUtil.getHoje()) < 0;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The button appears only when the listener allows justifications and this row is expired.
        holder.buttonJustificativa.setVisibility((mListener.showJustificativa() && bExpirado) ?
                View.VISIBLE :
                View.GONE);

        // A non-empty justification gives a green button with the justification label; otherwise
        // it is orange with the add label.
        if (null != titulo.getJustificativa() && !titulo.getJustificativa().isEmpty()) {
            holder.buttonJustificativa.setBackgroundColor(ContextCompat.getColor(getContext(),
                    R.color.verde));
            holder.buttonJustificativa.setText(getContext().getString(R.string.justificativa));
        } else {
            holder.buttonJustificativa.setBackgroundColor(ContextCompat.getColor(getContext(),
                    R.color.laranja));
            holder.buttonJustificativa.setText(getContext().getString(R.string.txt_adicionar_justificativa));
        }

        holder.buttonJustificativa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens, not captured at bind time, so it
                // follows the item if rows have shifted.
                mListener.clickJustificativa(titulo, holder.getBindingAdapterPosition());
            }
        });

        bindOverflow(holder, titulo);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.row_title, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up every row view once per inflated row, so binds reuse these references instead of
     * searching the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout linearDataVencimento;
        private TextView textViewMesVencimento;
        private TextView textViewDiaVencimento;
        private TextView textViewTipoDocumento;
        private TextView textViewNumeroTitulo;
        private TextView textViewLocalCobranca;
        private TextView textViewValorCartorio;
        private TextView textViewValorJuros;
        private TextView textViewValorOriginal;
        private TextView textViewTotal;
        private TextView textViewTagProtestado;
        private TextView textViewTagEmCartorio;
        private TextView textViewTagJuridico;
        private final TextView textViewTitulosNomeFantasia;
        private final TextView textViewTitulosRazaoSocial;
        private final TextView textViewTitulosDataEmissao;
        private final TextView textViewTitulosDataProtesto;
        private final TextView textViewTitulosDataEncaminhamento;
        private final TextView textViewTitulosJustificativa;
        private final TextView textViewTitulosObservacao;
        private final Button buttonJustificativa;
        private final ImageView overflow;
        private View relativeDetalheTitulo;
        private LinearLayout linearMaisInformacoes;

        public ViewHolder(View view) {
            super(view);

            linearDataVencimento = (LinearLayout) view.findViewById(R.id.linear_data_vencimento);
            textViewMesVencimento = (TextView) view.findViewById(R.id.textView_mes_vencimento);
            textViewDiaVencimento = (TextView) view.findViewById(R.id.textView_dia_vencimento);
            textViewTipoDocumento = (TextView) view.findViewById(R.id.textView_cod_parcela);
            textViewNumeroTitulo = (TextView) view.findViewById(R.id.textView_titulo_numero);
            textViewLocalCobranca = (TextView) view.findViewById(R.id.textView_local_cobranca);
            textViewValorCartorio = (TextView) view.findViewById(R.id.textView_titulo_valor_cartorio);
            textViewValorJuros = (TextView) view.findViewById(R.id.textView_titulo_valor_juros);
            textViewValorOriginal = (TextView) view.findViewById(R.id.textView_titulo_valor_original);
            textViewTotal = (TextView) view.findViewById(R.id.textView_titulo_valor_total);
            textViewTagProtestado = (TextView) view.findViewById(R.id.textView_tag_protestado);
            textViewTagEmCartorio = (TextView) view.findViewById(R.id.textView_tag_emcartorio);
            textViewTagJuridico = (TextView) view.findViewById(R.id.textView_tag_juridico);
            buttonJustificativa = (Button) view.findViewById(R.id.btnJustificativa);
            overflow = (ImageView) view.findViewById(R.id.rowTitleOverflow);
            textViewTitulosNomeFantasia = (TextView) view.findViewById(R.id.textViewTitulosNomeFantasia);
            textViewTitulosRazaoSocial = (TextView) view.findViewById(R.id.textViewTitulosRazaoSocial);
            textViewTitulosDataEmissao = (TextView) view.findViewById(R.id.textViewTitulosDataEmissao);
            textViewTitulosDataProtesto = (TextView) view.findViewById(R.id.textViewTitulosDataProtesto);
            textViewTitulosDataEncaminhamento = (TextView) view.findViewById(R.id.textViewTitulosDataEncaminhamento);
            textViewTitulosJustificativa = (TextView) view.findViewById(R.id.textViewTitulosJustificativa);
            textViewTitulosObservacao = (TextView) view.findViewById(R.id.textViewTitulosObservacao);
            relativeDetalheTitulo = view.findViewById(R.id.relativeDetalheTitulo);
            linearMaisInformacoes = (LinearLayout) view.findViewById(R.id.linearMaisInformacoes);
        }
    }

    /**
     * Package-private callbacks implemented by TitulosActivity; the adapter calls them for button
     * clicks, menu choices and the button-visibility check.
     */
    interface OnTitulosListener {
        void clickJustificativa(Titulo titulo, int position);
        void enviarBoletoCliente(Titulo titulo);
        boolean showJustificativa();
    }

}
