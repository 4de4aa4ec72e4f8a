/*
 * RecyclerView adapter that draws one row per client of a questionnaire and shows whether that
 * client has answered it. Each row shows names, document, code, address, phone and an
 * answered/not-answered status line. A tap on a row is passed to the Listener given at
 * construction, which QuestionarioDetailFragment implements to open data entry or warn that the
 * answer already exists.
 */
package br.com.midatec.afv.questionario.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.questionario.model.ClienteQuestionario;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.StringUtils;

import java.util.List;

public class ClienteQuestionarioAdapter extends BaseAdapter<ClienteQuestionario> {

    /**
     * May be null; clicks are then ignored.
     */
    private Listener mListener;

    public ClienteQuestionarioAdapter(Context context, List<ClienteQuestionario> list, Listener mListener) {
        super(context, list);
        this.mListener = mListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder vh = (ViewHolder) holder;
        final ClienteQuestionario item = getItem(position);
        // A null item leaves the recycled row showing whatever it was last bound to.
        if (item == null) {
            return;
        }

        // These two texts are overwritten below once the person type is known.
        vh.textViewRazaoSocial.setText(item.getRazaoSocial());
        vh.textViewNome.setText(item.getNomeFantasia());
        String nomeRazao = item.getRazaoSocial();
        String nomeFantasia = item.getNomeFantasia();
        // For a natural person the main line shows the legal name and the second line is hidden,
        // so an individual without a trade name still gets a title.
        if (item.isPessoaFisica()) {

            vh.textViewRazaoSocial.setVisibility(View.GONE);
            nomeFantasia = nomeRazao;

        } else {
            vh.textViewRazaoSocial.setVisibility(View.VISIBLE);
        }

        vh.textViewNome.setText(nomeFantasia);
        vh.textViewRazaoSocial.setText(nomeRazao);

        String extras;
        // The first extra line is built from a formatted string resource holding the CPF/CNPJ and
        // the client code; address and phone are each added on their own line only when not null
        // or empty.
        extras = getContext().getString(R.string.complemento_cliente_pesquisa, item.getCgccpf(), item.getCodigoCliente());

        if (!StringUtils.isNullOrEmpty(item.getFullAdress()))
            extras += "\n" + item.getFullAdress();

        if (!StringUtils.isNullOrEmpty(item.getTelefone())) {
            extras += "\n" + item.getTelefone();
        }

        vh.textViewDadosExtras.setText(extras);

        // The row defaults to the not-answered text and colour; a non-null questionnaire item
        // switches to "answered on" with its formatted collection date in the primary colour.
        int color = R.color.cor_documento_invalido;
        String respondido =
                getContext().getString(R.string.questionario_nao_respondido);
        if (item.getItemQuestionario() != null) {
            respondido =
                    vh.itemView.getContext().getString(R.string.questionario_respondido_em,
                            DataUtil.format(item.getItemQuestionario().getDataColeta()));
            color = R.color.colorPrimary;
        }
        vh.textViewRespondido.setText(respondido);
        vh.textViewRespondido.setTextColor(ContextCompat.getColor(getContext(), color));


        // The listener is set again on every bind, so a recycled row always reports the item it
        // currently shows.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mListener != null) {
                    mListener.onClick(item);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater =
                LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        final View v = inflater.inflate(R.layout.item_cliente_questionario, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Caches the four text views of a row so binding does not search the layout each time.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView textViewNome;
        private final TextView textViewRazaoSocial;
        private final TextView textViewRespondido;
        private final TextView textViewDadosExtras;

        public ViewHolder(View itemView) {
            super(itemView);

            textViewNome = itemView.findViewById(R.id.cliente_nome_textView);
            textViewRazaoSocial = itemView.findViewById(R.id.cliente_razao_social_textView);
            textViewRespondido = itemView.findViewById(R.id.cliente_respondido_textView);
            textViewDadosExtras = itemView.findViewById(R.id.cliente_dados_extras_textView);
        }
    }

    /**
     * Package-private callback that receives the tapped client.
     */
    interface Listener {
        void onClick(ClienteQuestionario clienteQuestionario);
    }
}
