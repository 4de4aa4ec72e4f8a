/*
 * Screen that turns the values typed for one Senha into a generated password or token and lets the
 * user copy or share it. onCreate resolves the Senha from the ordinal in the intent. onPostCreate
 * builds one TextInputLayout per field, tagged with its Field, and restores the typed text and any
 * shown result. The generate button validates the inputs, collects them in layout order and hands
 * them to GeradorSenha or GerenciadorDeToken. For plain passwords, the order date comes from a
 * stored order matching the first field, or from a date field added on demand; the result is kept
 * in the result view and as the tag of the copy and share cards.
 */
package br.com.midatec.afv.senha;

import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.CarregaPedidosTask;
import br.com.midatec.afv.pedido.filtro.Filtro;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.ViewUtil;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class GeraSenhaActivity extends BaseAppCompactActivity implements View.OnClickListener {

    /**
     * Carries the Senha ordinal rather than the object, so onCreate has to map it back through
     * Senha.values().
     */
    private static final String EXTRA_SENHA = "extra_senha";
    private static final String SAVED_STATE = "save_state";
    /**
     * Replaced on each password generation by the stored orders that are searched for the first
     * field's value.
     */
    private List<Pedido> pedidosList = new ArrayList<>();

    private Senha mSenha;
    private LinearLayout mContentLayout;
    private TextView mTextViewResultado;
    private DatePickerDialog mDatePickerDialog;
    private Filtro mFiltro;

    /**
     * With a null senha no extra is put, so onCreate reads -1 and closes the screen with an error
     * toast.
     */
    public static void start(Context context, Senha senha) {
        Intent intent = new Intent(context, GeraSenhaActivity.class);
        if (senha != null) {
            intent.putExtra(EXTRA_SENHA, senha.ordinal());
        }
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.card_editar) {
            if (view.getTag() instanceof String) {
                copyToClipboard((String)view.getTag());
            }
        } else if (view.getId() == R.id.card_enviar) {
            if (view.getTag() instanceof String) {
                sendSenha((String)view.getTag());
            }
        } else {
            generate();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gera_senha);
        bindToolbar();

        // Out-of-range ordinals, such as the -1 default when the extra is missing, end the
        // activity before any field is used.
        int indexSenha = getIntent().getIntExtra(EXTRA_SENHA, -1);
        if (indexSenha < 0 || indexSenha >= Senha.values().length) {
            GuaDialog.showToast(this, R.string.msg_erro_sem_parametros);
            finish();
            return;
        }
        mSenha = Senha.values()[indexSenha];
        setTitle(mSenha.toString());
        mContentLayout = findViewById(R.id.conteudo);
        mTextViewResultado = findViewById(R.id.resultado);
        findViewById(R.id.card_editar).setOnClickListener(this);
        findViewById(R.id.button_gerar).setOnClickListener(this);
        findViewById(R.id.card_enviar).setOnClickListener(this);

        // Copy, share and result start disabled; their enabled state later serves as the flag for
        // whether a result is shown.
        disableCardShare();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SavedState savedState = null;
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_STATE)) {
            savedState = savedInstanceState.getParcelable(SAVED_STATE);
        }
        buildLayout(savedState);
        if (savedState != null && savedState.resultIsVisible) {
            showSenha(savedState.resultGenerated);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // State is saved only when inputs exist, so nothing is restored for a screen that never
        // built its fields.
        if (mContentLayout != null && mContentLayout.getChildCount() > 0) {
            HashMap<String, String> texts = new HashMap<>();

            // Each input's trimmed text is keyed by its tag's toString, the Field constant name,
            // which buildLayout uses to put it back.
            for(int cont = 0; cont < mContentLayout.getChildCount(); cont++) {
                final View view =  mContentLayout.getChildAt(cont);
                if (view instanceof TextInputLayout) {
                    texts.put(view.getTag().toString(), getTextFromTextInputLayout((TextInputLayout) view));
                }
            }
            SavedState savedState = new SavedState();
            if (mTextViewResultado != null){
                // The result view is enabled only after showSenha, so isEnabled tells whether a
                // result was on screen.
                savedState.resultIsVisible = mTextViewResultado.isEnabled();
                savedState.resultGenerated = mTextViewResultado.getText().toString();
            }
            savedState.texts = texts;
            outState.putParcelable(SAVED_STATE, savedState);
        }
    }

    private void buildLayout(SavedState savedState){

        // Inputs follow mSenha.getFields() order, which is the order getFields later passes to the
        // generator. DATA_PEDIDO is skipped here and only added by generateSenha when the order
        // date can't be found, so it is not rebuilt after a restore either.
        for (Field field : mSenha.getFields()) {
            if (field == Field.DATA_PEDIDO) {
                continue;
            }
            TextInputEditText textInputEditText = createTextInputEditText(field);
            View layout = createTextInputLayout(field, textInputEditText);
            // Restored text is set after createTextInputLayout, so it replaces any prefilled
            // value.
            if (savedState != null && layout.getTag() != null) {
                String text = savedState.texts.get(layout.getTag().toString());
                if (!StringUtils.isNullOrEmpty(text)){
                    textInputEditText.setText(text);
                }
            }
            mContentLayout.addView(layout);
        }
    }

    private void copyToClipboard(String text){
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null){
            ClipData clip = ClipData.newPlainText("senha gerada", text);
            clipboard.setPrimaryClip(clip);
            GuaDialog.showToast(this, "Copiado para área de transferência.");
        }
    }

    private TextInputEditText createTextInputEditText(Field field) {
        TextInputEditText textInputEditText = new TextInputEditText(this);
        if (field.isNumerico()) {
            // DigitsKeyListener.getInstance(sign, decimal) receives !isInteiro() and isDecimal(),
            // so decimal fields accept a sign and a decimal point while integer fields accept
            // digits only.
            textInputEditText.setInputType(field.isDecimal() ? InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_NUMBER_FLAG_SIGNED);
            textInputEditText.setKeyListener(DigitsKeyListener.getInstance(!field.isInteiro(), field.isDecimal()));
        }
        if (Field.Tipo.DATE.equals(field.getTipo())) {
            // A date input takes no typing and no focus, so the keyboard stays hidden and a tap
            // opens the picker instead.
            textInputEditText.setInputType(InputType.TYPE_NULL);
            textInputEditText.setFocusable(false);
            textInputEditText.setClickable(true);
            textInputEditText.setOnClickListener(view -> showDatePicker(textInputEditText));
        }
        if (Field.Tipo.SENHA.equals(field.getTipo())) {
            textInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        if (field.getMask() != null) {
            // getMask builds a new watcher on each call, so the instance attached here is not the
            // one tested above.
            textInputEditText.addTextChangedListener(field.getMask());
        }
        textInputEditText.setSelectAllOnFocus(true);
        return textInputEditText;
    }

    private View createTextInputLayout(Field field, TextInputEditText textInputEditText){
        TextInputLayout layout = new TextInputLayout(this);
        layout.addView(textInputEditText);
        layout.setHint(field.hint());
        // The responsible-person field is prefilled with the stored CPF parameter when one is set.
        if (layout.getEditText() != null &&
                Field.Tipo.RESPONSAVEL_PROPOSTA_WEB.equals(field.getTipo()) &&
                !StringUtils.isNullOrEmpty(Param.getParam().getCpfResponsavelPropostaWeb())) {
            layout.getEditText().setText(Param.getParam().getCpfResponsavelPropostaWeb());
        }
        // The Field tag is what getFields, isValidDecimal, findDataPedidoField and
        // onSaveInstanceState read to identify each input.
        layout.setTag(field);
        if (Field.Tipo.SENHA.equals(field.getTipo())) {
            layout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        }

        textInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the "not filled" error as soon as the user types something, without
                // waiting for the next generate.
                if (layout.getError() != null && !s.toString().isEmpty()) {
                    layout.setError(null);
                }
            }
        });
        return layout;
    }

    private void disableCardShare(){
        findViewById(R.id.card_editar).setEnabled(false);
        findViewById(R.id.resultado).setEnabled(false);
        findViewById(R.id.card_enviar).setEnabled(false);
    }

    private void enableCardShare(){
        findViewById(R.id.card_editar).setEnabled(true);
        findViewById(R.id.resultado).setEnabled(true);
        findViewById(R.id.card_enviar).setEnabled(true);
    }

    private View findDataPedidoField() {
        for (int i = 0; i < mContentLayout.getChildCount(); i++) {
            View child = mContentLayout.getChildAt(i);
            // Enum constants are single instances, so == identifies the DATA_PEDIDO input.
            if (child instanceof TextInputLayout && child.getTag() == Field.DATA_PEDIDO) {
                return child;
            }
        }
        return null;
    }

    private void generate(){
        if (!isValidFields()) {
            return;
        }
        // Senha kinds marked as token go to GerenciadorDeToken; all others go to GeradorSenha.
        if (!mSenha.isToken()) {
            generateSenha();
        } else {
            generateToken();
        }
    }

    private void generateSenha() {
        List<String> fields = getFields();
        String data = "";
        boolean found = false;

        // A running order-loading task is cancelled before this screen queries the orders itself.
        CarregaPedidosTask carregaPedidosTask = (CarregaPedidosTask) getSupportFragmentManager().findFragmentByTag(CarregaPedidosTask.TAG);
        if(carregaPedidosTask != null && carregaPedidosTask.isRunning()) {
            carregaPedidosTask.cancel();
        }

        // Searches at most 1000 stored orders; an order beyond that page counts as not found.
        pedidosList = PedidoRep.getInstance(this).getByParam(null, mFiltro, 3, 0, 1000);

        for(Pedido p : pedidosList){
            // The first collected value is taken as the order number, and its entry date becomes
            // the password date.
            if(Objects.equals(p.getNumeroPedidoERP(), fields.get(0))){
                data = p.getDataDigitacao();
                found = true;
                break;
            }
        }

        View dataPedidoField = findDataPedidoField();
        // When no order is found, an existing date field supplies the date if it is filled;
        // otherwise a date field is added for the next attempt. When an order is found, a date
        // field added earlier is removed, because the stored date is used instead.
        if (!found) {
            if (dataPedidoField != null) {
                TextInputLayout txtInput = (TextInputLayout) dataPedidoField;
                String pedido = getTextFromTextInputLayout(txtInput);
                if(pedido != null && !pedido.isEmpty()){
                    data = pedido;
                    found = true;
                }
            } else {
                Field dataPedido = Field.DATA_PEDIDO;
                TextInputEditText inputEditText = createTextInputEditText(dataPedido);
                View layout = createTextInputLayout(dataPedido, inputEditText);
                // The new field is added after the values were collected, so this attempt runs
                // without it.
                mContentLayout.addView(layout);
            }
        } else if (dataPedidoField != null) {
            mContentLayout.removeView(dataPedidoField);
        }

        // Drops the first collected value equal to the date, so the date field's own text is not
        // also hashed as a field. When data is empty nothing matches, because validation rejected
        // empty inputs.
        for (int i = 0; i < fields.toArray(new String[]{}).length; i++) {
            if (fields.toArray(new String[]{})[i].equals(data)) {
                fields.remove(i);
                break;
            }
        }

        List<Field> listFields = mSenha.getFields();
        // Screens with both PEDIDO and RESPONSAVEL_PROPOSTA_WEB refuse to generate without a date.
        // Others go on with an empty date, which GeradorSenha replaces with today's day and week
        // of the year.
        boolean senhasPropostaWeb = listFields.contains(Field.PEDIDO) &&
                listFields.contains(Field.RESPONSAVEL_PROPOSTA_WEB);
        if(!found && senhasPropostaWeb){
            Toast.makeText(this,getString(R.string.msg_info_data_pedido),Toast.LENGTH_LONG).show();
            return;
        }

        long senha = GeradorSenha.getInstance().geraSenha(mSenha.getCTE(),
                mSenha.isUsaContraSenha(), data, fields.toArray(new String[]{}));
        showSenha(String.valueOf(senha));
    }

    private void generateToken(){
        try {
            // On TokenException the message is shown and the displayed result is left as it was.
            showSenha(GerenciadorDeToken.getInstance().gerar(getFields().toArray(new String[]{})));
        } catch (GerenciadorDeToken.TokenException e) {
            e.printStackTrace();
            GuaDialog.showToast(this, e.getMessage());
        }
    }

    private List<String> getFields(){
        List<String> fields = new ArrayList<>();
        for(int cont = 0; cont < mContentLayout.getChildCount(); cont++){
            final View view =  mContentLayout.getChildAt(cont);
            if (view instanceof TextInputLayout){
                final TextInputLayout textInputLayout = (TextInputLayout)view;
                String value = getTextFromTextInputLayout(textInputLayout);
                if (view.getTag() instanceof Field) {
                    if (((Field)view.getTag()).isDecimal()) {
                        // Normalises decimals so equal numbers hash the same: for example, "5" and
                        // "5.00" both become "5.0". It runs only after isValidFields, so
                        // parseDouble does not fail here.
                        value = String.valueOf(Double.parseDouble(value));
                    }
                }

                fields.add(value);
            }
        }
        return fields;
    }

    private String getTextFromTextInputLayout(TextInputLayout inputLayout){
        // Null only when there is no layout or edit text; otherwise it returns the trimmed text.
        return inputLayout != null && inputLayout.getEditText() != null ? inputLayout.getEditText().getText().toString().trim() : null;
    }

    private boolean isValidFields(){
        boolean valid = true;
        // Checks every input instead of stopping at the first, so all empty or malformed inputs
        // show their error at once.
        for(int cont = 0; cont < mContentLayout.getChildCount(); cont++){
            final View view =  mContentLayout.getChildAt(cont);
            if (view instanceof TextInputLayout){
                final TextInputLayout textInputLayout = (TextInputLayout)view;
                String text = getTextFromTextInputLayout(textInputLayout);
                if (text == null || text.trim().isEmpty() || !isValidDecimal(view, text)) {
                    textInputLayout.setError(getString(R.string.msg_erro_campo_nao_preenchido));
                    valid = false;
                }
            }
        }
        return valid;
    }

    private boolean isValidDecimal(View view, String text) {
        // Views that are not decimal Fields pass. Decimal inputs must parse as a double, so for
        // example "1,5" fails with NumberFormatException.
        if (!(view.getTag() instanceof Field) || !((Field) view.getTag()).isDecimal()) {
            return true;
        }
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void sendSenha(String senha) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, senha);
        sendIntent.setType("text/plain");

        // Opens the system chooser so the user picks which app receives the text.
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share) + "..."));
    }

    private void showDatePicker(TextInputEditText input) {
        // Ignores taps while a picker is already open, so repeated taps don't stack dialogs.
        if (mDatePickerDialog != null && mDatePickerDialog.isShowing()) {
            return;
        }
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        mDatePickerDialog = new DatePickerDialog(this,
                (view, year1, monthOfYear, dayOfMonth) -> {
                    // The picker's month is zero-based like Calendar's, so it is set directly. The
                    // dd/MM/yyyy output is the second format that GeradorSenha.geraSenha tries.
                    c.set(year1, monthOfYear, dayOfMonth);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                    input.setText(dateFormat.format(c.getTime()));
                }, year, month, day);
        mDatePickerDialog.show();
    }

    private void showSenha(String senha){
        // Enabling the views also marks the result as shown for onSaveInstanceState.
        enableCardShare();
        ViewUtil.setValue(senha, mTextViewResultado);
        // The tags carry the value that onClick copies or shares.
        findViewById(R.id.card_editar).setTag(senha);
        findViewById(R.id.card_enviar).setTag(senha);
    }




    /**
     * Parcelable holder for the typed texts and any shown result; the constructor must read the
     * byte, the map and the string in the order writeToParcel writes them.
     */
    private static class SavedState implements Parcelable {
        private boolean resultIsVisible;
        private String resultGenerated;
        private HashMap<String, String> texts;

        public SavedState() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A null map is replaced so that the read side always finds a map to read.
            if (texts == null) {
                texts = new HashMap<>();
            }
            dest.writeByte((byte) (this.resultIsVisible ? 1 : 0));
            dest.writeMap(this.texts);
            dest.writeString(this.resultGenerated);
        }

        protected SavedState(Parcel in) {
            this.resultIsVisible = in.readByte() != 0;
            this.texts = new HashMap<>();
            in.readMap(this.texts, HashMap.class.getClassLoader());
            this.resultGenerated = in.readString();
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
