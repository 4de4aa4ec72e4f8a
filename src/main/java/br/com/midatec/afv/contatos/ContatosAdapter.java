/*
 * Shows contacts in a sticky-header list grouped by birth month, starting from the current month.
 * setContatos must be called to fill it: it reorders the list through filtraLista, splits it into
 * one Section per month and notifies the adapter. The SectioningAdapter callbacks then read the
 * shared sections list to count, create and bind header and item views. Each row's overflow icon
 * opens a popup menu whose choices go to the OnMenuOptionListener, which also supplies the Context
 * the popup needs. Birthdays are "dd/MM" strings, turned into calendars by parseToDate.
 */
package br.com.midatec.afv.contatos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Contato;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.zakariya.stickyheaders.SectioningAdapter;

public class ContatosAdapter extends SectioningAdapter {

	/**
	 * Rebuilt from scratch on every setContatos call; its order is the display order of the month
	 * headers, and every Section in it holds at least one contact.
	 */
	ArrayList<Section>	sections	= new ArrayList<Section>();
	List<Contato>   	contatos;

	/**
	 * Callbacks for the overflow menu; getContext is called on every item bind to build that row's
	 * PopupMenu.
	 */
	public interface OnMenuOptionListener {
		Context getContext();

		void onEnviarEmail(Contato contato);
		void onLigar(Contato contato);
		void onVisualizarCadastro(String codigoContato);
	}
	private final OnMenuOptionListener mListener;

	/**
	 * One month group: alpha holds the month number as text ("1" to "12") and contato its contacts
	 * in display order; header binding reads the first contact rather than alpha.
	 */
	private class Section {

		String             	 		alpha;
		ArrayList<Contato> contato   =new ArrayList<>();

	}

	public ContatosAdapter(OnMenuOptionListener listener) {
		mListener = listener;
	}

    /**
     * Every month group gets a header and none gets a footer.
     */
    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        return true;
    }

    public class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        TextView titleTextView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.list_item_contatos_section_title_textview);
        }
    }

    public class ItemViewHolder extends SectioningAdapter.ItemViewHolder {
        private final TextView textViewContatoNome;
        private final TextView textViewContatoEmpresa;
        private final TextView textViewContatoCargo;
        private final TextView textViewContatoTime;
        private final TextView textViewContatoHobby;
		private final TextView textViewContatoTelefone;
        private TextView textViewMesVencimento;
        private TextView textViewDiaVencimento;
        private final ImageView overflow;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.textViewContatoNome =  itemView.findViewById(R.id.list_item_contatos_nome);
            this.textViewContatoEmpresa =  itemView.findViewById(R.id.list_item_contatos_empresa);
            this.textViewContatoCargo = itemView.findViewById(R.id.list_item_contatos_cargo);
            this.textViewContatoTime = itemView.findViewById(R.id.list_item_contatos_time);
            this.textViewContatoHobby = itemView.findViewById(R.id.list_item_contatos_hobby);
			this.textViewContatoTelefone = itemView.findViewById(R.id.list_item_contatos_telefone);
            this.textViewMesVencimento = itemView.findViewById(R.id.list_item_contatos_mes);
            this.textViewDiaVencimento = itemView.findViewById(R.id.list_item_contatos_dia);
            this.overflow = itemView.findViewById(R.id.overflow);
        }

    }

    /**
     * Creates a fresh PopupMenu on each bind and replaces the icon's click and touch listeners, so
     * a recycled row always acts on the contact it currently shows. The drag-to-open listener lets
     * a press-and-drag from the icon open the menu and pick an item in one gesture.
     */
    private void bindOverflow(ImageView view, final Contato contato) {

		final PopupMenu popup = new PopupMenu(mListener.getContext(), view);
		popup.inflate(R.menu.menu_overflow_contatos);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.show();
			}
		});
		view.setOnTouchListener(popup.getDragToOpenListener());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Menu ids not matched here do nothing; returning false reports the click as not
				// consumed.
				switch (item.getItemId()) {
					case R.id.menu_overflow_contato_visualizar_cadastro:
						mListener.onVisualizarCadastro(contato.getCodigo());
						break;
					case R.id.menu_overflow_contato_ligar:
						mListener.onLigar(contato);
						break;
					case R.id.menu_overflow_contato_enviar_email:
						mListener.onEnviarEmail(contato);
						break;
				}
				return false;
			}
		});
	}

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        return sections.get(sectionIndex).contato.size();
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        //inflate your layout and pass it to view holder
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_contatos_section, parent, false);
        return new HeaderViewHolder(v);
	}

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        //inflate your layout and pass it to view holder
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_contatos, parent, false);
        return new ItemViewHolder(v);
	}

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerType) {

        Section section = sections.get(sectionIndex);

        // cast holder to HeaderViewHolder and set data for header.
        HeaderViewHolder holder = (HeaderViewHolder) viewHolder;

        // Every section holds at least one contact, so index 0 exists; all contacts in a section
        // share its month, so the first one is enough to name the header.
        Contato contato = section.contato.get(0);

		if (contato != null) {
			String dataAniversario = contato.getAniversario();
			// Uses the long month name: a birthday "15/03" becomes 15 March 2000, and the header
			// shows the capitalized full name of March.
			String dateVencimentoMes = Utils.getMonth(parseToDate(dataAniversario).getTime(), Calendar.LONG);
			holder.titleTextView.setText(FormatUtil.capitalize(dateVencimentoMes));
		}
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {

        Contato contato = sections.get(sectionIndex).contato.get(itemIndex);

        // cast holder to ItemViewHolder and set data
        ItemViewHolder holder = (ItemViewHolder) viewHolder;

        holder.textViewContatoNome.setText(contato.getNome());
        holder.textViewContatoEmpresa.setText(contato.getRazaoSocial());
        holder.textViewContatoCargo.setText(contato.getCargo());
        holder.textViewContatoTime.setText(contato.getTime());
        holder.textViewContatoHobby.setText(contato.getHobby());
        holder.textViewContatoTelefone.setText(contato.getTelefone());

        String dataAniversario = contato.getAniversario();
		// Day and month come from the same parsed date; the year is fixed at 2000 by parseToDate,
		// so only these two parts carry meaning.
		Date date = parseToDate(dataAniversario).getTime();
        String dateVencimentoMes = Utils.getMonth(date);
        String dateVencimentoDia = Utils.getDay(date);
        holder.textViewMesVencimento.setText(dateVencimentoMes);
        holder.textViewDiaVencimento.setText(dateVencimentoDia);

        bindOverflow(holder.overflow, contato);
    }

	/**
	 * Groups consecutive contacts by 1-based birth month. filtraLista emits each month as one
	 * contiguous run, so each month that has contacts becomes exactly one section. An empty list
	 * leaves no sections.
	 */
	public void setContatos(List<Contato> contatos) {
		this.contatos = filtraLista(contatos);

		sections.clear();

		Section curSection = null;
		// Starts at 0, which no 1-based month equals, so the first contact always opens a new
		// section.
		int curMesAniversario = 0;

		for (Contato contato : this.contatos) {

			int mesAniversario = parseToDate(contato.getAniversario()).get(Calendar.MONTH) + 1;
			if (mesAniversario != curMesAniversario) {
				if (curSection != null) {
					// A section is stored only when the next month starts, which is why the last
					// group needs the add after the loop.
					sections.add(curSection);
				}
				curSection = new Section();
				curSection.alpha = String.valueOf(mesAniversario);
				curSection.contato.add(contato);
				curMesAniversario = mesAniversario;
			} else {
				if (curSection != null) {
					curSection.contato.add(contato);
				}
			}
		}
		if (curSection != null) {
			sections.add(curSection);
		}
		// Tells SectioningAdapter to rebuild all headers and items from the new sections.
		notifyAllSectionsDataSetChanged();
	}

	/**
	 * Supplies the placeholder view the sectioning library needs for each header position; an
	 * empty View with full width and wrap-content height is enough.
	 */
	@Override
	public SectioningAdapter.GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
		View view = new View(parent.getContext());
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new SectioningAdapter.GhostHeaderViewHolder(view);

	}

	/**
	 * Dd/MM de hoje para frente, em meses mais próximos.
	 * @return Lista de contatos ordenados por data de aniversário.
	 */
	private List<Contato> filtraLista(final List<Contato> contatos) {

		// Sorts the caller's list in place by day and month, all in year 2000, so contacts within
		// each month come out by ascending day.
		Collections.sort(contatos, new Comparator<Contato>() {
			@Override
			public int compare(Contato contato, Contato contato2) {
				Calendar calendar1 = ContatosAdapter.this.parseToDate(contato.getAniversario());
				Calendar calendar2 = ContatosAdapter.this.parseToDate(contato2.getAniversario());
				return calendar1.getTime().compareTo(calendar2.getTime());
			}
		});

		Date date = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar.MONTH is 0-based, so mesAtual + 1 is the current month in the 1-based numbering
		// that both loops compare against.
		int mesAtual = c.get(Calendar.MONTH);

		int mesPosterior = mesAtual + 1;
		List<Contato> listaPorMesAniversario = new ArrayList<>();

		// First pass takes the current month through December: in March (mesAtual 2) it adds
		// months 3 to 12, in that order.
		while (mesPosterior <= 12) {
			for (int i=0;i<contatos.size();i++) {
				if (parseToDate(contatos.get(i).getAniversario()).get(Calendar.MONTH)+1 == mesPosterior) {
					listaPorMesAniversario.add(contatos.get(i));
				}
			}
			mesPosterior++;
		}

		// Second pass goes backwards from the previous month: in March it adds month 2, then month
		// 1. Month 0 matches no contact, since the compared value is always at least 1. The full
		// result in March is March to December, then February, then January.
		while (mesAtual >= 0) {
			for (int i=0;i<contatos.size();i++) {
				if (parseToDate(contatos.get(i).getAniversario()).get(Calendar.MONTH)+1 == mesAtual) {
					listaPorMesAniversario.add(contatos.get(i));
				}
			}
			mesAtual--;
		}

		return listaPorMesAniversario;
	}

	/**
	 * Turns a "dd/MM" birthday into a Calendar by appending year 2000; callers use only its day
	 * and month.
	 */
	private Calendar parseToDate(String dateAniversario) {
		Calendar calendar = Calendar.getInstance();
		// A leap year is appended so that 29/02 is not rolled over to 01/03.
		Date date = Utils.convertDate(dateAniversario.concat("/2000"),"dd/MM/yyyy");
		calendar.setTime(date);
		return calendar;
	}
}
