/*
 * Shows a dialog in which the user builds a list of order entries for one product, each with an
 * order number, a purchase-order sequence, a quantity, an optional delivery date and observations,
 * and hands the list to a listener. newInstance packs the starting list, product text, packaging
 * and customer lead time into arguments, which onCreateDialog reads through initializeViews before
 * it wires up the list, buttons, counter and date mask. The shared items list and the editingItem
 * field tie the form to the RecyclerView: an edit click loads an entry into the form, and Add
 * either updates that entry or appends a new one with a random UUID, and entries are matched by
 * UUID after that. Save passes the list to the listener and Cancel reports cancellation, and both
 * close the dialog. On phones the window height is capped, once at creation and again in onResume.
 */
package br.com.midatec.afv.pedido.multiplasintancias;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DialogAddMultiItemFragment extends DialogFragment {

    /**
     * Argument keys written by newInstance and read back in initializeViews and
     * displayProductInfo, so both sides must use the same constant.
     */
    private static final String ARG_ITEMS = "items";
    private static final String ARG_PRAZO_MINIMO_ENTREGA_CLIENTE = "prazo_minimo_entrega_cliente";
    private static final String ARG_EMBALAGEM = "embalagem";
    private static final String ARG_PRODUCT_INFO = "product_info";


    // Views
    private ImageView ivCalendarIcon;
    private EditText etOrderNumber, etSequenciaOrdemCompra, etQuantity, etDeliveryDate, etObservations;
    private Button btnAdd, btnCancel, btnSave, btnClearList;
    private TextView tvCharCount;
    private RecyclerView rvItems;

    // Adapter e dados
    private OrderItemAdapter adapter;
    /**
     * Working list shown by the adapter; add, edit, delete and clear all change this same instance
     * in place, so every change must be followed by an adapter notification.
     */
    private List<MultiOrderItem> items;
    /**
     * Entry whose values are loaded in the form; while it is non-null, Add overwrites it instead
     * of appending. It goes back to null after an update, on cancel, in clearFields and when that
     * entry is deleted.
     */
    private MultiOrderItem editingItem;
    private Embalagem embalagem;
    /**
     * Minimum number of days between today and the delivery date; it stays 0 when the argument is
     * missing, and validateFields enforces only values from 1 to 998.
     */
    private int prazoMinimoEntregaCliente;

    // Callback (opcional)
    public interface OnItemsConfirmedListener {
        void onItemsConfirmed(List<MultiOrderItem> items);

        void onItemsCanceled();
    }

    /**
     * Receives the result of the dialog; it is taken from the host context in onAttach or set
     * through setOnItemsConfirmedListener, and each notification is skipped while it is null.
     */
    private OnItemsConfirmedListener callback;

    /**
     * Factory that stores every input in the arguments bundle, so the dialog can rebuild its state
     * when the framework recreates the fragment; items must not be null, because it is wrapped in
     * a new ArrayList, the type putParcelableArrayList requires.
     */
    public static DialogAddMultiItemFragment newInstance(String productInfo,
                                                         List<MultiOrderItem> items,
                                                         int prazoMinimoEntregaCliente,
                                                         Embalagem embalagem) {
        DialogAddMultiItemFragment fragment = new DialogAddMultiItemFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PRODUCT_INFO, productInfo);
        args.putParcelableArrayList(ARG_ITEMS, new ArrayList<>(items));
        args.putInt(ARG_PRAZO_MINIMO_ENTREGA_CLIENTE, prazoMinimoEntregaCliente);
        args.putParcelable(ARG_EMBALAGEM, embalagem);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the dialog from the inflated layout; initializeViews must run first because the setup
     * methods and displayProductInfo use the views and the items list it assigns.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogMultiItem);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        isTablet();
        View view;
        view = inflater.inflate(R.layout.dialog_add_multi_item, null);

        // Inicializar views
        initializeViews(view);
        setupRecyclerView();
        setupListeners();
        setupCharacterCounter();
        setupDateMask();
        displayProductInfo(view);

        builder.setView(view);
        Dialog dialog = builder.create();

        if (dialog.getWindow() != null) {
            // Checar se é tablet para ajustar o tamanho
            if (!isTablet()) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                int screenHeight = displayMetrics.heightPixels;
                int screenWidth = displayMetrics.widthPixels;
                boolean isLandscapeMode = screenWidth > screenHeight;
                float heightPercentage = isLandscapeMode ? 0.9f : 0.8f;
                // Phones cap the height at 80 percent of the screen in portrait and 90 percent in
                // landscape; for example, a portrait screen 2000 pixels tall gives a maxHeight of
                // 1600, so content measuring 1800 gets 1600, while shorter content gets
                // WRAP_CONTENT.
                int maxHeight = (int) (screenHeight * heightPercentage);

                int contentHeight = cappedHeight(view, screenWidth, maxHeight);

                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // cappedHeight returns either maxHeight or WRAP_CONTENT, which is negative, so
                // Math.min keeps whichever of the two it returned.
                params.height = Math.min(contentHeight, maxHeight);
                dialog.getWindow().setAttributes(params);

                // Ativar aceleração de hardware na janela do dialog
                dialog.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                );
            } else {
                // Para tablets, largura total e altura conforme o conteúdo
                dialog.getWindow().setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
            }

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            // Asks for the soft keyboard to be shown with the dialog, so typing can start without
            // an extra tap.
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
            );
        }

        return dialog;
    }

    /**
     * Binds the views, then restores items, packaging and lead time from the arguments; it falls
     * back to an empty list when no items were passed, so the rest of the code can treat items as
     * non-null.
     */
    private void initializeViews(View view) {
        etOrderNumber = view.findViewById(R.id.etOrderNumber);
        etSequenciaOrdemCompra = view.findViewById(R.id.etSequenciaOrdemCompra);
        etQuantity = view.findViewById(R.id.etQuantity);
        etDeliveryDate = view.findViewById(R.id.etDeliveryDate);
        ivCalendarIcon = view.findViewById(R.id.ivCalendarIcon);
        etObservations = view.findViewById(R.id.etObservations);
        btnAdd = view.findViewById(R.id.btnAdd);
        btnCancel = view.findViewById(R.id.btnCancel);
        btnSave = view.findViewById(R.id.btnSave);
        btnClearList = (Button) view.findViewById(R.id.btnClearList);
        rvItems = view.findViewById(R.id.rvItems);
        tvCharCount = view.findViewById(R.id.tvCharCount);

        if (getArguments() != null && getArguments().containsKey(ARG_ITEMS)) {
            items = getArguments().getParcelableArrayList(ARG_ITEMS);
        } else {
            items = new ArrayList<>();
        }

        if (getArguments() != null && getArguments().containsKey(ARG_EMBALAGEM)) {
            embalagem = getArguments().getParcelable(ARG_EMBALAGEM);
        }

        if (getArguments() != null && getArguments().containsKey(ARG_PRAZO_MINIMO_ENTREGA_CLIENTE)) {
            prazoMinimoEntregaCliente = getArguments().getInt(ARG_PRAZO_MINIMO_ENTREGA_CLIENTE);
            // A lead time of 0 turns off delivery-date entry completely, both typing and the
            // calendar icon.
            etDeliveryDate.setEnabled(prazoMinimoEntregaCliente != 0);
            ivCalendarIcon.setEnabled(prazoMinimoEntregaCliente != 0);
        }
    }

    private void setupRecyclerView() {
        // The adapter shares the items list, so each callback below checks the position against
        // the list's current size before using it and ignores positions that are out of range.
        adapter = new OrderItemAdapter(items, new OrderItemAdapter.OnItemActionListener() {
            @Override
            public void onDelete(int position) {
                if (position >= 0 && position < items.size()) {
                    MultiOrderItem removed = items.remove(position);
                    // Deleting the entry being edited drops the edit link, but the form keeps its
                    // text, so a later Add appends that text as a new entry.
                    if (editingItem != null && editingItem.getUuid().equals(removed.getUuid())) {
                        editingItem = null;
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onEdit(int position) {
                if (position >= 0 && position < items.size()) {
                    MultiOrderItem item = items.get(position);

                    // Desativar modo de edição para todos os itens anteriores
                    for (int i = 0; i < items.size(); i++) {
                        // Keeps at most one entry in edit mode by switching every other entry off
                        // before the chosen one is marked.
                        if (i != position) {
                            items.get(i).setEditing(false);
                        }
                    }

                    item.setEditing(true);
                    item.setObservationsVisible(false); // Minimizar observações ao editar
                    adapter.notifyDataSetChanged();

                    editingItem = item;
                    // Copies the entry into the form; Add later writes the form back into this
                    // same object through editingItem.
                    etOrderNumber.setText(item.getOrderNumber());
                    etSequenciaOrdemCompra.setText(item.getSequenciaOrdemCompra());
                    etQuantity.setText(item.getQuantity());
                    etDeliveryDate.setText(item.getDeliveryDate());
                    etObservations.setText(item.getObservations());
                }
            }

            @Override
            public void onCancelEdit(int position) {
                if (position >= 0 && position < items.size()) {
                    MultiOrderItem item = items.get(position);
                    item.setEditing(false);
                    adapter.notifyItemChanged(position);

                    // Se estávamos editando este item, limpar os campos do formulário
                    if (editingItem != null && editingItem.getUuid().equals(item.getUuid())) {
                        // The form is cleared only when the cancelled row is the one loaded in it,
                        // so cancelling a different row leaves the current edit alone.
                        clearFields();
                    }
                }
            }

            @Override
            public void onViewObservations(int position, boolean show) {
                if (position >= 0 && position < items.size()) {
                    MultiOrderItem item = items.get(position);
                    item.setObservationsVisible(show);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        rvItems.setLayoutManager(new LinearLayoutManager(getContext()));
        rvItems.setAdapter(adapter);
    }

    private void setupCharacterCounter() {
        etObservations.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows what is left of a 150 character allowance; for example, 20 typed
                // characters display "130 caracteres".
                int charCount = 150 - s.length();
                tvCharCount.setText(charCount + " caracteres");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setupDateMask() {
        // Input mask that reformats whatever is typed into DD/MM/YYYY shape after each change.
        etDeliveryDate.addTextChangedListener(new TextWatcher() {
            private boolean isUpdating = false;
            private String previousText = "";
            private boolean skipNextUpdate = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // isUpdating stops the setText below from entering this method again, which would
                // otherwise reformat the text it has just formatted.
                if (isUpdating || skipNextUpdate) {
                    skipNextUpdate = false;
                    return;
                }

                // previousText holds the last formatted value, so an event that leaves the text
                // unchanged is not processed again.
                String currentText = s.toString();
                // Se o texto não mudou realmente, não processe
                if (currentText.equals(previousText)) {
                    return;
                }

                // Remove tudo que não for dígito para tratar apenas os números
                String digitsOnly = currentText.replaceAll("[^0-9]", "");

                // Limita a 8 dígitos (DDMMYYYY)
                if (digitsOnly.length() > 8) {
                    digitsOnly = digitsOnly.substring(0, 8);
                }

                // Formata com as barras
                StringBuilder formatted = new StringBuilder();
                // Slashes go in front of the third and fifth digits: "123" becomes "12/3" and
                // "12345" becomes "12/34/5"; digits after the eighth were already dropped.
                for (int i = 0; i < digitsOnly.length(); i++) {
                    // Adiciona a barra após os primeiros 2 dígitos e após os próximos 2 dígitos
                    if (i == 2 || i == 4) {
                        formatted.append("/");
                    }
                    formatted.append(digitsOnly.charAt(i));
                }

                // Atualiza o texto sem reprocessar a própria alteração
                isUpdating = true;
                etDeliveryDate.setText(formatted.toString());
                // Puts the cursor after the formatted text, so typing continues after any slash
                // that was inserted.
                etDeliveryDate.setSelection(formatted.length());
                isUpdating = false;

                previousText = formatted.toString();
            }
        });

        ivCalendarIcon.setOnClickListener(v -> showDatePicker());

        // Toque duplo no campo abre o seletor de data
        etDeliveryDate.setOnTouchListener((v, event) -> {
            // Two ACTION_DOWN events less than 300 milliseconds apart count as a double tap, which
            // consumes the second event and opens the picker; single taps return false, so the
            // field still takes focus and places the cursor as usual.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime < 300) {
                    showDatePicker();
                    return true;
                }
                lastClickTime = currentTime;
            }
            return false;
        });

        etDeliveryDate.setOnFocusChangeListener(null);
    }

    /**
     * Time of the last ACTION_DOWN on the date field, used only by the double-tap check.
     */
    private long lastClickTime = 0;

    /**
     * Opens a picker preset to today and writes the chosen day back as DD/MM/YYYY; that text also
     * goes through the mask watcher, which produces the same value again.
     */
    private void showDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        int yy = calendar.get(Calendar.YEAR);
        int mm = calendar.get(Calendar.MONTH);
        int dd = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePicker = new DatePickerDialog(getContext(),
                (view, year, month, dayOfMonth) -> {
                    // DatePicker months are zero-based, hence month + 1; a month index of 0 is
                    // written as "01".
                    String date = String.format(Locale.getDefault(),
                            "%02d/%02d/%04d", dayOfMonth, month + 1, year);
                    etDeliveryDate.setText(date);
                }, yy, mm, dd);
        // One second before now is the lower bound, so today stays selectable while earlier days
        // cannot be picked.
        datePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePicker.show();
    }

    private void setupListeners() {
        btnAdd.setOnClickListener(v -> addItem());
        // Cancel only clears the edit flag of the entry being edited; values that Add already
        // saved into entries stay, and the listener is told through cancelAdd before the dialog
        // closes.
        btnCancel.setOnClickListener(v -> {
            if (editingItem != null) {
                // Restaurar o estado original do item sendo editado
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getUuid().equals(editingItem.getUuid())) {
                        // Apenas restaurar para o estado não-editável sem modificar os dados
                        items.get(i).setEditing(false);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }

            editingItem = null;
            // cancelAdd notifies the listener only when one is attached, either by the host
            // activity or by setOnItemsConfirmedListener.
            cancelAdd();
            dismiss();
        });
        btnSave.setOnClickListener(v -> saveItems());
        btnClearList.setOnClickListener(v -> showClearListConfirmation());
    }

    /**
     * Reads and trims the form and validates it, then adjusts the quantity to the packaging and
     * either updates editingItem in place or appends a new entry with a fresh random UUID; the
     * form is cleared and focus goes back to the order number only when validation passed.
     */
    private void addItem() {
        String orderNumber = etOrderNumber.getText().toString().trim();
        String sequenciaOrdemCompra = etSequenciaOrdemCompra.getText().toString().trim();
        String quantity = etQuantity.getText().toString().trim();
        String deliveryDate = etDeliveryDate.getText().toString().trim();
        String observations = etObservations.getText().toString().trim();

        if (validateFields(orderNumber, quantity, deliveryDate)) {
            if (editingItem != null) {

                editingItem.setOrderNumber(orderNumber);
                editingItem.setSequenciaOrdemCompra(sequenciaOrdemCompra);
                // The quantity is adjusted only after validation, which guarantees it is not empty
                // when it reaches Integer.parseInt in validateMultipleQuantity.
                quantity = validateMultipleQuantity(quantity);
                editingItem.setQuantity(quantity);
                editingItem.setDeliveryDate(deliveryDate);
                editingItem.setObservations(observations);

                // Desativar o modo de edição
                editingItem.setEditing(false);

                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getUuid().equals(editingItem.getUuid())) {
                        // Notificar o adapter da alteração
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                // Because editingItem is reset here, the clearFields call below skips its own
                // search for an entry in edit mode.
                editingItem = null;
            } else {
                UUID uuid = UUID.randomUUID();
                quantity = validateMultipleQuantity(quantity);
                MultiOrderItem newItem = new MultiOrderItem(orderNumber, sequenciaOrdemCompra, quantity, deliveryDate, observations, uuid);
                items.add(newItem);
                adapter.notifyDataSetChanged();
            }
            clearFields();
            etOrderNumber.requestFocus();
        }
    }

    /**
     * Empties every input, removes error marks and resets the counter text; if an entry is still
     * in edit mode, it leaves that mode and the edit link is dropped, so the next Add creates a
     * new entry.
     */
    private void clearFields() {
        etOrderNumber.setText("");
        etOrderNumber.setError(null);
        etSequenciaOrdemCompra.setText("");
        etQuantity.setText("");
        etQuantity.setError(null);
        etDeliveryDate.setText("");
        etDeliveryDate.setError(null);
        etObservations.setText("");
        tvCharCount.setText("150 caracteres");
        if (editingItem != null) {
            // Desativar o modo de edição do item em edição
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getUuid().equals(editingItem.getUuid())) {
                    items.get(i).setEditing(false);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
            editingItem = null;
        }
    }

    private void saveItems() {
        if (callback != null) {
            // Passes a new list, so entries later added to or removed from this dialog's list do
            // not change what the listener received; the entry objects themselves are shared.
            callback.onItemsConfirmed(new ArrayList<>(items));
        }
        dismiss();
    }

    private void cancelAdd() {
        if (callback != null) {
            callback.onItemsCanceled();
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which marks the field, shows a
     * toast and returns false: first an empty quantity, then a date that cannot be parsed or lies
     * in the past, then a date before the customer's minimum lead time. An empty delivery date
     * passes both date checks.
     */
    private boolean validateFields(String orderNumber, String quantity, String deliveryDate) {
        // Limpar todos os erros anteriores
        etOrderNumber.setError(null);
        etQuantity.setError(null);
        etDeliveryDate.setError(null);

        if (quantity.isEmpty()) {
            String errorMsg = "Preencha a quantidade";
            etQuantity.setError(errorMsg, null);
            showToast(errorMsg);
            return false;
        }

        if (!StringUtils.isNullOrEmpty(deliveryDate) && !isValidDate(deliveryDate)) {
            String errorMsg = "Data de entrega inválida. Use o formato DD/MM/AAAA e selecione uma data futura.";
            setDeliveryDateError(errorMsg);
            showToast(errorMsg);
            return false;
        }

        // With a lead time of 5, a date earlier than today plus 5 days, as computed by DataUtil,
        // fails here; lead times outside 1 to 998 skip this check.
        if (!StringUtils.isNullOrEmpty(deliveryDate) &&
                prazoMinimoEntregaCliente > 0 &&
                prazoMinimoEntregaCliente < 999 &&
                DataUtil.soma(DataUtil.zeroTimeCalendar(), prazoMinimoEntregaCliente).compareTo(DataUtil.parse(deliveryDate)) > 0) {
            String errorMsg = "Data de entrega deve ser pelo menos " + prazoMinimoEntregaCliente + " dias após hoje.";
            setDeliveryDateError(errorMsg);
            showToast(errorMsg);
            return false;
        }

        return true;
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void setDeliveryDateError(String errorMsg) {
        // Remove os watchers temporariamente para que setError não dispare a máscara
        TextWatcher[] watchers = etDeliveryDate.getText().getSpans(0, etDeliveryDate.getText().length(), TextWatcher.class);
        for (TextWatcher watcher : watchers) {
            etDeliveryDate.getText().removeSpan(watcher);
        }

        etDeliveryDate.setError(errorMsg);

        // Attaches each watcher again over the whole current text with inclusive ends, so it keeps
        // receiving later edits.
        for (TextWatcher watcher : watchers) {
            etDeliveryDate.getText().setSpan(watcher, 0, etDeliveryDate.getText().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * Returns true for empty input because the date is optional; otherwise the value must be a
     * real dd/MM/yyyy calendar date that is not before today's midnight, so today itself is
     * accepted.
     */
    private boolean isValidDate(String date) {
        if (date == null || date.isEmpty()) {
            return true; // Data de entrega é opcional
        }

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        // Non-lenient parsing rejects values such as day 32 or month 13 with a ParseException
        // instead of rolling them over into a later month.
        sdf.setLenient(false); // Verifica se a data realmente existe
        try {
            Date inputDate = sdf.parse(date);
            if (inputDate == null) {
                return false;
            }

            // Obter a data atual
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);

            // Converter a data de entrada para Calendar
            Calendar deliveryDate = Calendar.getInstance();
            deliveryDate.setTime(inputDate);

            // Verificar se a data de entrega não é anterior a hoje
            return !deliveryDate.before(today);
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Asks for confirmation before clearing; when the list is already empty, it shows only a toast
     * and no dialog.
     */
    private void showClearListConfirmation() {
        if (items.isEmpty()) {
            showToast("A lista já está vazia");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Limpar Lista")
                .setMessage("Tem certeza que deseja remover todos os " + items.size() + " itens da lista?")
                .setPositiveButton("Sim", (dialog, which) -> {
                    // Clears the same list the adapter displays, so one notification refreshes the
                    // whole view.
                    items.clear();
                    adapter.notifyDataSetChanged();
                    showToast("Lista limpa com sucesso");
                })
                .setNegativeButton("Não", (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void displayProductInfo(View view) {
        // Obter as informações do produto dos argumentos e exibi-las
        String productInfo = getArguments().getString(ARG_PRODUCT_INFO, "");
        TextView tvProductInfo = view.findViewById(R.id.tvProductInfo);
        tvProductInfo.setText(productInfo);
    }

    /**
     * Parses the quantity as an int and, when packaging is known, replaces it with the value
     * embalagem.retornaQtdMultipla returns for it; if that differs from the typed value, an alert
     * shows the adjusted quantity. Without packaging, the text is returned as typed.
     */
    private String validateMultipleQuantity(String quantity) {
        int qtd = Integer.parseInt(quantity);
        if (embalagem != null) {
            double qtdDouble = qtd;
            if (qtdDouble != embalagem.retornaQtdMultipla(qtdDouble, 0)) {
                // Diferentes
                qtd = (int) embalagem.retornaQtdMultipla(qtdDouble, 0);
                String quantidade = String.valueOf(embalagem.retornaQtdMultipla(qtd, 0));
                showDialogQtdMultipla(quantidade);
            }
            quantity = String.valueOf((int) embalagem.retornaQtdMultipla(qtd, 0));
        }
        return quantity;
    }

    /**
     * Shows an informational alert whose OK button only closes it; the title includes the
     * packaging multiple and the message shows the adjusted quantity.
     */
    private void showDialogQtdMultipla(String qtdMult) {
        // Avisa que a quantidade foi ajustada ao múltiplo da embalagem
        GuaDialog.showAlertaOk(getContext(), getString(R.string.title_quantidade_multipla, embalagem.getQuantidadeMultiplo()), getString(R.string.msg_quantidade_multipla, qtdMult), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    private void showObservationsDialog(String observations) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Observações")
                .setMessage(observations)
                .setPositiveButton("OK", (dialog, id) -> dialog.dismiss())
                .show();
    }

    /**
     * Measures the content no wider than the given width and with unlimited height, then returns
     * maxHeight when the content would be taller and WRAP_CONTENT otherwise, so short content
     * keeps its natural height.
     */
    private int cappedHeight(View content, int width, int maxHeight) {
        content.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return content.getMeasuredHeight() > maxHeight ? maxHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Treats the device as a tablet when the physical diagonal is at least 7 inches, using pixels
     * divided by dpi on each axis; for example, 1080 by 2340 pixels at 420 dpi is about 2.57 by
     * 5.57 inches, a 6.14 inch diagonal, so a phone.
     */
    private boolean isTablet() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Calcular o tamanho físico da diagonal da tela
        double diagonalInches = Math.sqrt(
                Math.pow(metrics.widthPixels / metrics.xdpi, 2) +
                        Math.pow(metrics.heightPixels / metrics.ydpi, 2)
        );

        // Considerar dispositivos com diagonal menor que 7 polegadas como smartphones
        return diagonalInches >= 7.0;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host activity that implements the listener is picked up automatically; a later call to
        // setOnItemsConfirmedListener replaces it.
        if (context instanceof OnItemsConfirmedListener) {
            callback = (OnItemsConfirmedListener) context;
        }
    }

    public void setOnItemsConfirmedListener(OnItemsConfirmedListener listener) {
        this.callback = listener;
    }

    /**
     * Runs each time the dialog returns to the foreground: it moves focus back to the order number
     * field and, on phones, recomputes the height cap from the window's decor view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (etOrderNumber != null) {
            etOrderNumber.requestFocus();
        }

        if (!isTablet()) {
            Dialog dialog = getDialog();
            if (dialog != null && dialog.getWindow() != null) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                int screenHeight = displayMetrics.heightPixels;
                int screenWidth = displayMetrics.widthPixels;
                boolean isLandscapeMode = screenWidth > screenHeight;
                float heightPercentage = isLandscapeMode ? 0.9f : 0.8f;
                int maxHeight = (int) (screenHeight * heightPercentage);

                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = Math.min(cappedHeight(dialog.getWindow().getDecorView(), screenWidth, maxHeight), maxHeight);
                dialog.getWindow().setAttributes(params);
            }
        }
    }
}
