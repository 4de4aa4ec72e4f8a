/*
 * Recycler adapter for document rows, each with a checkbox and an overflow menu. The adapter keeps
 * its own list of ticked documents. Row binding reads that list to set each checkbox, checkbox
 * changes add or remove the item, and the activity reads it with getSelecteds and replaces it with
 * setSelecteds. Share and view choices from a row's menu are forwarded to SelectableListener.
 */
package br.com.midatec.afv.faturamento.documentos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.FaturamentoDocumento;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.view.TouchView;

import java.util.ArrayList;
import java.util.List;

public class SelectableDocumentoAdapter extends BaseAdapter<FaturamentoDocumento> {

  private final SelectableListener mListener;
  private List<FaturamentoDocumento> mSelecteds;

  public SelectableDocumentoAdapter(
      Context context, List<FaturamentoDocumento> list, SelectableListener listener) {
    super(context, list);
    this.mListener = listener;
    // Stable ids come from getItemId, which uses the row position.
    this.setHasStableIds(true);
  }

  /**
   * Builds a fresh popup menu on every bind, anchored to the row's overflow button. A tap shows
   * the menu, and the drag listener lets a press-and-drag open it and pick an item in one gesture.
   * The chosen action is sent to the listener with this row's document.
   */
  @SuppressLint("ClickableViewAccessibility")
  private void bindOverflow(ViewHolder holder, FaturamentoDocumento faturamentoDocumento) {
    final View overflowButton = holder.overflow;
    final PopupMenu popupMenu = new PopupMenu(getContext(), overflowButton);
    popupMenu.inflate(R.menu.especie_picker_options);
    TouchView.extend(overflowButton, 30);
    overflowButton.setOnClickListener(v -> popupMenu.show());
    overflowButton.setOnTouchListener(popupMenu.getDragToOpenListener());
    popupMenu.setOnMenuItemClickListener(
        item -> {
          if (item.getItemId() == R.id.action_compartilhar) {
            if (mListener != null) {
              mListener.onCompartilharDocumento(faturamentoDocumento);
            }
          } else if (item.getItemId() == R.id.action_visualizar) {
            if (mListener != null) {
              mListener.onVisualizarDocumento(faturamentoDocumento);
            }
          }
          return false;
        });
  }

  /**
   * Creates the list on first use. Unticking removes the first element equal to the item.
   */
  private void changeSelecteds(FaturamentoDocumento item, boolean checked) {
    if (mSelecteds == null) mSelecteds = new ArrayList<>();
    if (checked) mSelecteds.add(item);
    else mSelecteds.remove(item);
  }

  public List<FaturamentoDocumento> getSelecteds() {
    return mSelecteds;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    final ViewHolder viewHolder = (ViewHolder) holder;
    final FaturamentoDocumento item = getItem(position);
    viewHolder.textViewNome.setText(item.getArquivo());
    // a recycled holder still carries the listener of its previous item
    viewHolder.checkBoxSelect.setOnCheckedChangeListener(null);
    // A null selection leaves every box unticked.
    viewHolder.checkBoxSelect.setChecked(mSelecteds != null && mSelecteds.contains(item));
    viewHolder.checkBoxSelect.setOnCheckedChangeListener(
        (buttonView, isChecked) -> changeSelecteds(item, isChecked));
    // Tapping anywhere on the row toggles the checkbox, which fires the listener above and so
    // updates the selection.
    viewHolder.rootLayout.setOnClickListener(v -> viewHolder.checkBoxSelect.performClick());
    bindOverflow(viewHolder, item);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new ViewHolder(
        LayoutInflater.from(parent.getContext()).inflate(R.layout.row_documento, parent, false));
  }

  /**
   * Copies the given items into the adapter's own list, so later changes to the caller's list do
   * not affect it; null just clears the selection. No notify is issued, so visible rows change
   * only when they are next bound.
   */
  public void setSelecteds(List<FaturamentoDocumento> selecteds) {
    if (mSelecteds == null) mSelecteds = new ArrayList<>();
    mSelecteds.clear();
    if (selecteds != null) mSelecteds.addAll(selecteds);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * Implemented by the activity to handle a row's share and view menu choices.
   */
  interface SelectableListener {
    void onCompartilharDocumento(FaturamentoDocumento faturamentoDocumento);

    void onVisualizarDocumento(FaturamentoDocumento faturamentoDocumento);
  }

  static class ViewHolder extends RecyclerView.ViewHolder {
    private final CheckBox checkBoxSelect;
    private final TextView textViewNome;
    private final View rootLayout;
    final ImageButton overflow;

    public ViewHolder(View view) {
      super(view);
      textViewNome = (TextView) view.findViewById(R.id.textViewNome);
      checkBoxSelect = (CheckBox) view.findViewById(R.id.check_box_select);
      overflow = (ImageButton) view.findViewById(R.id.overflow);
      rootLayout = view.findViewById(R.id.row_documento_root);
    }
  }
}
