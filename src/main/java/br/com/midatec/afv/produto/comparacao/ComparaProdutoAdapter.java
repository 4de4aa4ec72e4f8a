/*
 * Draws the comparison sections as a list with sticky headers: one header per Section and one row
 * per product in it. Every row in a section uses the section's Type value as its view type. Text
 * rows show the product name and the field value with its suffix. Image rows load a file whose
 * path is built from the value. sections starts empty, so nothing is drawn until setSections is
 * called and followed by a notify.
 */
package br.com.midatec.afv.produto.comparacao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.midatec.afv.R;
import br.com.midatec.afv.produto.comparacao.model.ProdutoComparacao;
import br.com.midatec.afv.produto.comparacao.model.Section;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.Utils;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.zakariya.stickyheaders.SectioningAdapter;

public class ComparaProdutoAdapter extends CustomSectioningAdapter {

    /**
     * These must equal the values returned by the section Type, because onCreateItemViewHolder
     * switches on them and throws for anything else.
     */
    private final int TYPE_IMAGE = 0;
    private final int TYPE_ITEM = 1;

    private final Context mContext;
    private List<Section> sections = new ArrayList<>();

    public ComparaProdutoAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        // One item per product stored in the section.
        return sections.get(sectionIndex).getProdList().size();
    }

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public int getSectionItemUserType(int sectionIndex, int itemIndex) {
        Section type = sections.get(sectionIndex);
        // All rows in a section share its type, so itemIndex is not needed.
        return type.getType().getValue();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex,
            int headerUserType) {
        Section section = sections.get(sectionIndex);
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
        String header = section.getHeader();
        // The header text is the field label from the presenter, capitalized.
        headerViewHolder.titleTextView.setText(FormatUtil.capitalize(header));
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex,
            int itemUserType) {
        ProdutoComparacao comparacao = sections.get(sectionIndex).getProdList().get(itemIndex);
        if (itemUserType == TYPE_ITEM) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;

            itemViewHolder.textViewProdutoNome.setText(comparacao.getNome());
            String value;
            // Decimal fields are converted to a double and reformatted before the suffix is added.
            // Other fields show the raw value.
            if (comparacao.isDecimal()) {
                double valor = FormatUtil.toDecimal(comparacao.getValor(), 0.0);
                String formattedDouble = FormatUtil.toDecimalCifrao(valor, 4);
                value = formattedDouble + " " + comparacao.getSufix();
            } else {
                value = comparacao.getValor() + " " + comparacao.getSufix();
            }
            itemViewHolder.textViewValor.setText(value);
        } else if (itemUserType == TYPE_IMAGE) {
            ImageItemViewHolder imageViewHolder = (ImageItemViewHolder) viewHolder;

            imageViewHolder.textViewProdutoNome.setText(comparacao.getNome());

            // For the image section the value is the product code, since "Foto" reads the codigo
            // field, and Utils.retornaNomeImagem turns it into a file path.
            File file = new File(Utils.retornaNomeImagem(comparacao.getValor(), 1, false));
            // The image is scaled to fill the view and cropped. The no-image drawable is shown
            // when loading fails.
            Picasso.get().load(file).fit().centerCrop().error(ContextCompat.getDrawable(mContext, R.mipmap.ic_sem_imagem)).into(imageViewHolder.imageView);
        }
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        // Every section, including the image one, gets a header.
        return true;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_sticky_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public SectioningAdapter.ItemViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        switch (i) {
            case TYPE_ITEM: {
                return new ItemViewHolder(inflater.inflate(R.layout.item_comparacao, viewGroup, false));
            }
            case TYPE_IMAGE: {
                return new ImageItemViewHolder(inflater.inflate(R.layout.item_comparacao_imagem, viewGroup, false));
            }
            default:
                // Reached only if a section's Type value is neither 0 nor 1.
                throw new IllegalArgumentException("Tipo incorreto: " + i);
        }
    }

    public void setSections(List<Section> sections) {
        // Stores the given list itself. The caller must notify the adapter afterward.
        this.sections = sections;
    }

    public class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        TextView titleTextView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.textView_titulo);
        }
    }

    public class ItemViewHolder extends SectioningAdapter.ItemViewHolder {

        private final TextView textViewValor;
        private final TextView textViewProdutoNome;

        public ItemViewHolder(View view) {
            super(view);
            textViewProdutoNome = (TextView) view.findViewById(R.id.textView_produto_nome);
            textViewValor = (TextView) view.findViewById(R.id.textView_valor);
        }
    }

    public class ImageItemViewHolder extends SectioningAdapter.ItemViewHolder {

        private final TextView textViewProdutoNome;
        private final ImageView imageView;

        public ImageItemViewHolder(View view) {
            super(view);
            textViewProdutoNome = (TextView) view.findViewById(R.id.textView_produto_nome);
            imageView = (ImageView) view.findViewById(R.id.imageView);
        }
    }
}
