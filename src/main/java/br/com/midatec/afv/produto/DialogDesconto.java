/*
 * Dialog fragment listing, for one product code, the price limits of each sales unit in its price
 * list. Each PrecoProduto becomes a header row with its sales unit and a row of money and percent
 * limits. The list, code, decimal places and an optional quantity travel in the arguments, and
 * onCreateDialog reads them through init. Negative percentages show a placeholder text, or hide
 * the percent view for the maximum discount and maximum increase.
 */
package br.com.midatec.afv.produto;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

public class DialogDesconto extends DialogFragment {
    private static final String TAG = DialogDesconto.class.getName();
    private static final String ARG_LIST = "arg_list";
    private static final String ARG_CODIGO_PRODUTO = "arg_codigo_produto";
    private static final String ARG_QUANTIDADE = "arg_quantidade";
    private static final String ARG_DECIMAL = "arg_decimal";

    /**
     * Decimal places used by FormatUtil.toDecimalCifrao for every money value.
     */
    private int nDecimal;
    /**
     * Quantity passed to getDescontoPromocao; it is 0 when the dialog was built with the overload
     * that takes no quantity.
     */
    private double mQuantidade;

    /**
     * The list must really be an ArrayList, since it is cast to one before being stored as a
     * parcelable list; any other List type throws ClassCastException here.
     */
    public static DialogDesconto newInstance(List<PrecoProduto> list, String codigo, int decimal) {
        DialogDesconto dialogDesconto = new DialogDesconto();

        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_LIST, (ArrayList<? extends Parcelable>) list);
        args.putString(ARG_CODIGO_PRODUTO, codigo);
        args.putInt(ARG_DECIMAL, decimal);
        dialogDesconto.setArguments(args);

        return dialogDesconto;
    }

    /**
     * Same as the other factory but also stores the quantity, so the promotional discount is
     * looked up for that amount instead of 0.
     */
    public static DialogDesconto newInstance(List<PrecoProduto> list, String codigo, double quantidade, int decimal) {
        DialogDesconto dialogDesconto = new DialogDesconto();

        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_LIST, (ArrayList<? extends Parcelable>) list);
        args.putString(ARG_CODIGO_PRODUTO, codigo);
        args.putDouble(ARG_QUANTIDADE, quantidade);
        args.putInt(ARG_DECIMAL, decimal);
        dialogDesconto.setArguments(args);

        return dialogDesconto;
    }

    /**
     * The adapter reads nDecimal and mQuantidade only when it binds rows, not in its constructor,
     * so setting them just after setAdapter is enough as long as it happens before the list lays
     * out.
     */
    protected void init(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewTabelaDesconto);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new Adapter(getArguments().getParcelableArrayList(ARG_LIST)));

        nDecimal = getArguments().getInt(ARG_DECIMAL);
        mQuantidade = getArguments().getDouble(ARG_QUANTIDADE, 0d);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with no parent because AlertDialog supplies the container once setView is
        // called.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_desconto_layout, null, false);

        String codigoProduto = getArguments().getString(ARG_CODIGO_PRODUTO);
        ((TextView) view.findViewById(R.id.textViewCodigoProduto)).setText(getString(R.string.codigo_produto, codigoProduto));

        init(view);

        builder.setView(view);
        return builder.create();
    }

    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }

    /**
     * Maps two adapter positions to each price: even positions are headers, odd positions are
     * limit rows, and position / 2 gives the list index. With 3 prices there are 6 rows, and
     * position 5 binds the limits of the price at index 2.
     */
    class Adapter extends RecyclerView.Adapter {

        private static final int HEADER = 1;
        private static final int ITEM = 2;

        private final List<PrecoProduto> itemList;

        public Adapter(ArrayList<PrecoProduto> parcelableArrayList) {
            itemList = parcelableArrayList;
        }

        @Override
        public int getItemCount() {
            // Doubled because every price takes a header row and a detail row; the list from the
            // arguments must not be null.
            return itemList.size() * 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position % 2 == 0)
                return HEADER;

            return ITEM;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == HEADER) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.textView.setText(itemList.get(position / 2).getUnidadeVenda());
            } else {
                ViewHolder viewHolder = (ViewHolder) holder;
                PrecoProduto precoProduto = itemList.get(position / 2);
                double preco = precoProduto.getPreco();

                // Combines the flex and promotional discounts and passes the sum to
                // MathUtil.percentualToFator. The result is treated as a price multiplier, with
                // exactly 1 meaning no extra discount.
                double percentualPromocao = MathUtil.percentualToFator(precoProduto.getDescontoFlex() + precoProduto.getDescontoPromocao(mQuantidade));

                double porcentagemDescontoPromocao = MathUtil.toPercentual(precoProduto.getDescontoPromocao(mQuantidade));
                // When the multiplier is exactly 1 the additional discount counts as 0, otherwise
                // the multiplier itself is kept; only a negative multiplier triggers the
                // placeholder further down.
                double porcentagemDescontoAdicional = percentualPromocao != 1 ? percentualPromocao : 0;
                double porcentagemDescontoMax = MathUtil.toPercentual(precoProduto.getDescontoNormal());
                double porcentagemAcrescimoMax = MathUtil.toPercentual(precoProduto.getAcrescimoMax());

                // Each limit price is preco minus or plus preco times the percentage from
                // MathUtil.toPercentual. For example, if toPercentual turns 10 into 0.1, a price
                // of 50 gives 45 with the discount and 55 with the increase.
                double valorComDescontoPromocao = preco - (porcentagemDescontoPromocao * preco);
                double valorComDescontoMax = preco - (porcentagemDescontoMax * preco);
                // The additional-discount price is the multiplier times preco, or preco unchanged
                // when the multiplier is 1.
                double valorComDescontoAdicional = percentualPromocao != 1 ? percentualPromocao * preco : preco;
                double valorComAcrescimoMax = preco + (porcentagemAcrescimoMax * preco);

                String textoPadrao = getString(R.string.valor_zerado);

                // A negative promotional discount, additional discount, maximum discount or
                // maximum increase shows the valor_zerado text instead of a computed value.
                viewHolder.textViewLimitesDescontoPromocinal.setText(precoProduto.getDescontoPromocao(mQuantidade) >= 0 ?
                        FormatUtil.toDecimalCifrao(valorComDescontoPromocao, nDecimal) : textoPadrao);
                viewHolder.textViewLimitesDescontoAdicional.setText(porcentagemDescontoAdicional >= 0 ?
                        FormatUtil.toDecimalCifrao(valorComDescontoAdicional, nDecimal) : textoPadrao);
                viewHolder.textViewLimitesDescontoMax.setText(precoProduto.getDescontoNormal() >= 0 ?
                        FormatUtil.toDecimalCifrao(valorComDescontoMax, nDecimal) : textoPadrao);
                viewHolder.textViewLimitesAcrescimoMax.setText(precoProduto.getAcrescimoMax() >= 0 ?
                        FormatUtil.toDecimalCifrao(valorComAcrescimoMax, nDecimal) : textoPadrao);

                viewHolder.textViewLimitesPercDescontoPromocinal.setText(precoProduto.getDescontoPromocao(mQuantidade) >= 0 ?
                        FormatUtil.toPercent(precoProduto.getDescontoPromocao(mQuantidade)) : textoPadrao);
                viewHolder.textViewLimitesPercDescontoAdicional.setText(porcentagemDescontoAdicional >= 0 ?
                        FormatUtil.toPercent((1 - percentualPromocao) * 100d) : textoPadrao);

                // Unlike the money rows, a negative maximum discount hides its percent view
                // instead of showing the placeholder; VISIBLE is set again on the other branch
                // because holders are recycled between rows.
                if (precoProduto.getDescontoNormal() >= 0d) {
                    viewHolder.textViewLimitesPercDescontoMax.setText(FormatUtil.toPercent(precoProduto.getDescontoNormal()));
                    viewHolder.textViewLimitesPercDescontoMax.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.textViewLimitesPercDescontoMax.setVisibility(View.GONE);
                }

                if (precoProduto.getAcrescimoMax() >= 0d) {
                    viewHolder.textViewLimitesPercAcrescimoMax.setText(FormatUtil.toPercent(precoProduto.getAcrescimoMax()));
                    viewHolder.textViewLimitesPercAcrescimoMax.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.textViewLimitesPercAcrescimoMax.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type decides the layout, and onBindViewHolder casts the holder by the same
            // getItemViewType test, so the two methods must agree.
            if (viewType == HEADER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_header, parent, false);
                return new HeaderViewHolder(view);
            }

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tabela_desconto, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Holds the four money texts and four percent texts of one limits row, looked up once per
         * inflated view.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            AppCompatTextView textViewLimitesDescontoPromocinal;
            AppCompatTextView textViewLimitesDescontoAdicional;
            AppCompatTextView textViewLimitesDescontoMax;
            AppCompatTextView textViewLimitesAcrescimoMax;

            AppCompatTextView textViewLimitesPercDescontoPromocinal;
            AppCompatTextView textViewLimitesPercDescontoAdicional;
            AppCompatTextView textViewLimitesPercDescontoMax;
            AppCompatTextView textViewLimitesPercAcrescimoMax;

            public ViewHolder(View view) {
                super(view);

                this.textViewLimitesDescontoPromocinal =
                        (AppCompatTextView) view.findViewById(R.id.textViewLimitesDescontoPromocinal);
                this.textViewLimitesDescontoAdicional =
                        (AppCompatTextView) view.findViewById(R.id.textViewLimitesDescontoAdicional);
                this.textViewLimitesDescontoMax =
                        (AppCompatTextView) view.findViewById(R.id.textViewLimitesDescontoMax);
                this.textViewLimitesAcrescimoMax =
                        (AppCompatTextView) view.findViewById(R.id.textViewLimitesAcrescimoMax);

                this.textViewLimitesPercDescontoPromocinal =
                        (AppCompatTextView) view.findViewById(R.id.textViewLimitesPercDescontoPromocinal);
                this.textViewLimitesPercDescontoAdicional =
                        (AppCompatTextView) view.findViewById(R.id.textViewLimitesPercDescontoAdicional);
                this.textViewLimitesPercDescontoMax =
                        (AppCompatTextView) view.findViewById(R.id.textViewLimitesPorcDescontoMax);
                this.textViewLimitesPercAcrescimoMax =
                        (AppCompatTextView) view.findViewById(R.id.textViewLimitesPercAcrescimoMax);
            }

        }

        class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView textView;

            public HeaderViewHolder(View v) {
                super(v);
                textView = (TextView) v.findViewById(R.id.textViewTipoVenda);
            }
        }
    }
}
