/*
 * Shows a dialog of image buttons from which the user picks how a product list is laid out, and
 * reports the pick to the host activity. A caller builds it with newInstance, may call
 * enableModeVendaRapida, then calls show. onCreateDialog inflates the layout and runs
 * onViewCreated itself, which restores state, highlights the current mode and wires or hides
 * buttons by device type and the quick-sale flag. A click maps the button to a GridModeSpan,
 * passes it to the listener taken in onAttach, and dismisses; onDismiss then drops the listener.
 */
package br.com.midatec.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class DialogListModeLayout extends DialogFragment implements View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Fragment tag used by show(FragmentManager), so the dialog can be found in the manager by its
     * simple class name.
     */
    public static final String TAG = DialogListModeLayout.class.getSimpleName();

    /**
     * Host activity that receives the chosen mode. It is set in onAttach only when the context
     * implements the interface and is cleared in onDismiss. onClick uses it directly, so the host
     * activity is expected to implement the interface.
     */
    private OnViewModeSelectedListener listener;
    /**
     * Mode highlighted when the view is built. It comes from the arguments on first creation and
     * from the saved state after recreation, and markSelected switches on it.
     */
    private GridModeSpan mCurrentModeSpan;
    /**
     * Copied from the arguments in onViewCreated. It decides whether the grid buttons are shown
     * and which quick-sale variant the combined button reports.
     */
    private boolean isTablet;
    /**
     * Not stored in the arguments, so enableModeVendaRapida must run before the dialog is created.
     * After that it survives recreation through onSaveInstanceState.
     */
    private boolean isEnableVendaRapida;

    private static final String EXTRA_IS_DEVICE_TABLET = "IS_DEVICE_TABLET";
    private static final String EXTRA_CURRENT_MODE_SPAN = "CURRENT_MODE_SPAN";
    private static final String EXTRA_VENDA_RAPIDA_ENABLED = "VENDA_RAPIDA_ENABLED";

    public interface OnViewModeSelectedListener {
        void onViewModeSelected(GridModeSpan mode);
    }

    /**
     * Packs the device type and current mode into the arguments; the quick-sale flag is set
     * separately with enableModeVendaRapida.
     */
    public static DialogListModeLayout newInstance(boolean isTablet, GridModeSpan modeSpan) {
        Bundle bundle = new Bundle(1);
        bundle.putBoolean(EXTRA_IS_DEVICE_TABLET, isTablet);
        bundle.putParcelable(EXTRA_CURRENT_MODE_SPAN, modeSpan);
        DialogListModeLayout dialogLayouts = new DialogListModeLayout();
        dialogLayouts.setArguments(bundle);
        return dialogLayouts;
    }

    public void enableModeVendaRapida(boolean show) {
        this.isEnableVendaRapida = show;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnViewModeSelectedListener) {
            listener = (OnViewModeSelectedListener) context;
        }
    }

    /**
     * Every click ends in dismiss, even one whose id matches no case. The listener is told first,
     * but only when a case matched.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_lista:
                listener.onViewModeSelected(GridModeSpan.MODE_LIST);
                break;
            case R.id.ib_grid_2_linhas:
                listener.onViewModeSelected(GridModeSpan.MODE_COLUMN_2);
                break;
            case R.id.ib_grid_3_linhas:
                listener.onViewModeSelected(GridModeSpan.MODE_COLUMN_3);
                break;
            case R.id.ib_grid2d:
                listener.onViewModeSelected(GridModeSpan.MODE_GRID);
                break;
            // One button serves both form factors: on a tablet it reports
            // MODE_VENDA_RAPIDA_TABLET, otherwise MODE_VENDA_RAPIDA_PHONE.
            case R.id.ib_venda_rapida_phone_tablet:
                GridModeSpan vendaRapidatype = this.isTablet
                        ? GridModeSpan.MODE_VENDA_RAPIDA_TABLET : GridModeSpan.MODE_VENDA_RAPIDA_PHONE;
                listener.onViewModeSelected(vendaRapidatype);
                break;
            case R.id.ib_venda_rapida_1_column:
                listener.onViewModeSelected(GridModeSpan.MODE_VENDA_RAPIDA_1_COLUMN);
                break;
            case R.id.ib_venda_rapida_2_columns:
                listener.onViewModeSelected(GridModeSpan.MODE_VENDA_RAPIDA_2_COLUMNS);
                break;
        }

        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(getActivity());

        LayoutInflater factory = LayoutInflater.from(getContext());
        final View dialogView = factory.inflate(R.layout.dialog_lista_layout, null);
        // The view is handed to AlertDialog rather than returned from onCreateView, so the
        // fragment never calls onViewCreated on it. It is called here by hand, before the view is
        // set on the builder.
        onViewCreated(dialogView, savedInstanceState);
        alertDialogBuilder.setView(dialogView);
        // The close button has no handler: the dialog just dismisses and no mode is reported.
        alertDialogBuilder.setNegativeButton(R.string.button_text_fechar, null);

        return alertDialogBuilder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the reference means the fragment keeps no hold on the host activity once the
        // dialog closes.
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The device-type flag is not saved here because it stays in the arguments, which the
        // fragment keeps across recreation.
        outState.putBoolean(EXTRA_VENDA_RAPIDA_ENABLED, isEnableVendaRapida);
        outState.putParcelable(EXTRA_CURRENT_MODE_SPAN, mCurrentModeSpan);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        // savedInstance is non-null only after recreation. In that case the flag and mode saved in
        // onSaveInstanceState take precedence over the arguments, so a quick-sale flag set after
        // creation is kept.
        if (savedInstance != null) {
            this.isEnableVendaRapida = savedInstance.getBoolean(EXTRA_VENDA_RAPIDA_ENABLED, false);
            this.mCurrentModeSpan = savedInstance.getParcelable(EXTRA_CURRENT_MODE_SPAN);
        } else {
            mCurrentModeSpan = getArguments().getParcelable(EXTRA_CURRENT_MODE_SPAN);
        }
        isTablet = getArguments().getBoolean(EXTRA_IS_DEVICE_TABLET);
        // Highlighting happens before hiding, so on a phone a saved grid mode tints a button that
        // is then set GONE.
        markSelected(view);

        //LISTA
        view.findViewById(R.id.ib_lista).setOnClickListener(this);

        if (isTablet) {    //GRIDS
            view.findViewById(R.id.ib_grid_2_linhas).setOnClickListener(this);
            view.findViewById(R.id.ib_grid_3_linhas).setOnClickListener(this);
            view.findViewById(R.id.ib_grid2d).setOnClickListener(this);
        } else {
            // On a phone the three grid buttons and their separators are removed from the layout.
            // That leaves the list option and, if enabled, the quick-sale options.
            view.findViewById(R.id.ib_grid_2_linhas).setVisibility(View.GONE);
            view.findViewById(R.id.iv_separador_lista_grids).setVisibility(View.GONE);
            view.findViewById(R.id.ib_grid_3_linhas).setVisibility(View.GONE);
            view.findViewById(R.id.iv_separador_grids_venda_rapida).setVisibility(View.GONE);
            view.findViewById(R.id.ib_grid2d).setVisibility(View.GONE);
            view.findViewById(R.id.iv_separador_venda_rapida_grids).setVisibility(View.GONE);
        }

        if (isEnableVendaRapida) {
            view.findViewById(R.id.ib_venda_rapida_phone_tablet).setOnClickListener(this);
            view.findViewById(R.id.ib_venda_rapida_1_column).setOnClickListener(this);
            view.findViewById(R.id.ib_venda_rapida_2_columns).setOnClickListener(this);
        } else {
            view.findViewById(R.id.ib_venda_rapida_phone_tablet).setVisibility(View.GONE);
            view.findViewById(R.id.ib_venda_rapida_1_column).setVisibility(View.GONE);
            view.findViewById(R.id.ib_venda_rapida_2_columns).setVisibility(View.GONE);
            view.findViewById(R.id.iv_separador_venda_rapida_grids_1a_col).setVisibility(View.GONE);
            view.findViewById(R.id.iv_separador_venda_rapida_2_col).setVisibility(View.GONE);
            view.findViewById(R.id.iv_separador_venda_rapida_2_col2).setVisibility(View.GONE);
        }
    }

    /**
     * Maps the current mode to its button id. Modes with no button, such as MODE_SUGESTAO_VENDAS,
     * give -1 and nothing is tinted. The phone and tablet quick-sale modes both map to the one
     * shared button.
     */
    private void markSelected(View v) {
        int id;
        switch (mCurrentModeSpan) {
            case MODE_LIST:
                id = R.id.ib_lista;
                break;
            case MODE_COLUMN_2:
                id = R.id.ib_grid_2_linhas;
                break;
            case MODE_COLUMN_3:
                id = R.id.ib_grid_3_linhas;
                break;
            case MODE_GRID:
                id = R.id.ib_grid2d;
                break;
            case MODE_VENDA_RAPIDA_PHONE:
            case MODE_VENDA_RAPIDA_TABLET:
                id = R.id.ib_venda_rapida_phone_tablet;
                break;
            case MODE_VENDA_RAPIDA_1_COLUMN:
                id = R.id.ib_venda_rapida_1_column;
                break;
            case MODE_VENDA_RAPIDA_2_COLUMNS:
                id = R.id.ib_venda_rapida_2_columns;
                break;
            default:
                id = -1;
        }
        paint(v, id);
    }

    /**
     * Tints the button's drawable with the highlight color in SRC_IN mode, so the icon keeps its
     * shape and takes that single color. An id of -1 means there is no button to paint.
     */
    private void paint(View v, int id) {
        if (id != -1) {
            ImageButton button = v.findViewById(id);
            button.getDrawable().setColorFilter(
                    ContextCompat.getColor(getContext(), R.color.vermelho_foreground_image_button), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Shows the dialog under TAG, so callers need not pass a tag.
     */
    public void show(FragmentManager fm) {
        super.show(fm, TAG);
    }
}
