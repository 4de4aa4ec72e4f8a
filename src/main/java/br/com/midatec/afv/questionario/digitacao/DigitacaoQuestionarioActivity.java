/*
 * Shows one questionnaire for one customer, builds one answer card per question and saves the
 * answers. onCreate reads the questionnaire and the customer from the intent extras, starts
 * location tracking and attaches the presenter. onPostCreate then asks the presenter for the
 * questions, which come back through showPerguntas or one of the placeholder methods. Each card's
 * listeners write the user's input straight into the Pergunta objects of mQuestionario's list, and
 * mCardList keeps the cards in the same order so validation can mark card i for question i. Saving
 * writes one ItemQuestionario per answer through ItemQuizRep, stamped with today's date and the
 * GPS fix if one arrived.
 */
package br.com.midatec.afv.questionario.digitacao;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.PlaceHolderFragment;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.questionario.model.ItemQuestionario;
import br.com.midatec.afv.questionario.model.Pergunta;
import br.com.midatec.afv.questionario.model.Questionario;
import br.com.midatec.afv.questionario.model.Resposta;
import br.com.midatec.afv.questionario.rep.ItemQuizRep;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.GpsService;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Responsável pela digitação do questionário
 */

public class DigitacaoQuestionarioActivity extends BaseAppCompactActivity implements View.OnClickListener
    , DigitacaoQuestionarioView, DialogInterface.OnClickListener {

    /**
     * Key of the Parcelable Cliente read in onCreate; it must be present because bindHeader reads
     * its fields right away.
     */
    public static final String EXTRA_CLIENTE = "extra_cliente";
    /**
     * Key of the Parcelable Questionario; if it is absent the value is null and the presenter
     * shows the empty placeholder instead of loading questions.
     */
    public static final String EXTRA_QUIZ = "extra_quiz";
    private DigitacaoQuestionarioPresenter mPresenter;
    /**
     * Cards in the order they were added, one per question; isValidForm relies on index i here
     * matching question i of the questionnaire's list.
     */
    private List<CardView> mCardList = new ArrayList<>();
    private LinearLayout mContent;
    private ProgressBar mProgress;
    private Questionario mQuestionario;
    private Cliente mCliente;
    /**
     * First location received from the GPS broadcast; while it is null, saved rows carry no
     * coordinates.
     */
    private Location mLocation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digitacao_questionario);
        bindToolbar();
        bindViews();
        // getExtras() must not be null here. Both values are read before setupGps and the
        // presenter need them.
        mQuestionario = getIntent().getExtras().getParcelable(EXTRA_QUIZ);
        mCliente = getIntent().getExtras().getParcelable(EXTRA_CLIENTE);
        setupGps();

        // The presenter is created once per instance and attached here, before onPostCreate calls
        // buscaPerguntas, which uses the view.
        if (mPresenter == null) {
            mPresenter = new DigitacaoQuestionarioPresenter();
        }



        mPresenter.attachView(this);

        bindHeader();


    }

    /**
     * Fills the customer header. For a pessoa física the labels change, the razão social is shown
     * in the nome fantasia field, and the razão social field is hidden and emptied. For example,
     * razão "R" and fantasia "F" end up as "R" shown and "" in the hidden field.
     */
    private void bindHeader() {

        ViewUtil.setValue(mCliente.getCgccpf(), findViewById(R.id.tv_cpfcnpj_cliente));
        ViewUtil.setValue(mCliente.getCodigoCliente(), findViewById(R.id.tv_codigo_cliente));
        ViewUtil.setValue(mCliente.getInscricaoestadual(), findViewById(R.id.tv_inscricao_estadual));
        ViewUtil.setValue(mCliente.getTelefone(), findViewById(R.id.tv_telefone));
        ViewUtil.setValue(mCliente.getEmail(), findViewById(R.id.tv_email));
        // The email label is hidden when the email is null or only whitespace, so no label appears
        // without a value.
        if(mCliente.getEmail() == null || StringUtils.isNullOrEmpty(mCliente.getEmail().trim())) {
            findViewById(R.id.tv_label_email).setVisibility(View.GONE);
        }

        String razao = mCliente.getRazaoSocial();
        String fantasia = mCliente.getNomeFantasia();

        if (mCliente.isPessoaFisica()) {
            findViewById(R.id.tv_razao_social).setVisibility(View.GONE);
            ViewUtil.setValue(getString(R.string.nao_cadastrado), findViewById(R.id.tv_label_name));
            ViewUtil.setValue(getString(R.string.label_cpf_cadastrado), findViewById(R.id.tv_label_cgccpf));
            fantasia = razao;
            razao = "";

        }


        ViewUtil.setValue(fantasia, findViewById(R.id.tv_nome_fantasia));
        ViewUtil.setValue(razao, findViewById(R.id.tv_razao_social));


    }

    private void bindViews() {
        mContent = (LinearLayout) findViewById(R.id.ll_content);
        mProgress = (ProgressBar) findViewById(R.id.pb);
        // Only the save button gets a click listener, handled by onClick(View).
        findViewById(R.id.btn_salvar).setOnClickListener(this);
    }

    @Override
    public void showLoad(int msgId) {
        // The message id is not used; only the progress bar is shown.
        mProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoad() {
        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void showError(String title, String msg) {

    }

    @Override
    public void showError(int title, String msg) {

    }

    @Override
    public void showError(int title, int msg) {

    }

    @Override
    public void showToast(String msg) {
        GuaDialog.showToast(getContext(), msg);
    }

    @Override
    public void showToast(int id) {
        GuaDialog.showToast(getContext(), id);
    }

    /**
     * Save button. The order is: validate, warn about blank free-text answers, then write one row
     * per answer. When the dialog is shown, rows are written only if the user confirms it.
     */
    @Override
    public void onClick(View view) {
        if (!isValidForm()) {
            return;
        }

        // Counts the free-text questions still unanswered. isValidForm has already let them
        // through, so they only trigger a confirmation, not a block.
        int cont = 0;

        for (Pergunta item : mQuestionario.getPerguntaList()) {

            if (item instanceof Pergunta.AlternativaLivre && !item.isSet()) {
                cont++;
            }
        }

        if (cont == 0) {
            salva();
            return;
        }

        // Saving then continues from onClick(DialogInterface, int), because the activity is passed
        // as the listener for both dialog buttons.
        avisaCampoVazio(cont);

    }

    private void salva() {
        // The &= keeps the loop going after a failed insert, so every row is attempted and isOk
        // ends false if any insert failed; rows already inserted are not removed here.
        boolean isOk = true;

        for (Pergunta item : mQuestionario.getPerguntaList()) {

            // A multiple-choice question becomes one row per checked option, holding that option's
            // letter. Options A, B and C with A and C checked give two rows, "A" and "C"; none
            // checked gives no row.
            if (item instanceof Pergunta.MultiplaEscolha) {

                Pergunta.MultiplaEscolha questao = (Pergunta.MultiplaEscolha) item;
                for (Resposta resposta : questao.getOpcoesList()) {
                    if (questao.getSelecionadosArray().get(resposta.getId())) {
                        isOk &= insereItem(item, resposta.getLetra());
                    }
                }

            } else {

                // Every other type writes one row with getValue(), including blank free-text
                // answers the user chose to keep.
                isOk &= insereItem(item, item.getValue());

            }
        }

        // Only a full success closes the screen; on failure the user stays here and can press save
        // again.
        if (isOk) {
            finaliza();
        } else {
            showToast("Erro ao salvar");
        }
    }

    private void avisaCampoVazio(int cont) {

        // The plural form is chosen by cont and cont is also inserted into the text, so 2 blank
        // answers select the plural message showing 2.
        GuaDialog.showAlertaSimNao(
                this,
                getString(R.string.label_quiz_equalifique_alerta_titulo),
                getResources().getQuantityString(R.plurals.label_quiz_equalifique_alerta_mensagem, cont, cont),
                this,
                this
        );

    }

    /**
     * Shows or hides the error marker on every card. It returns false only if a question other
     * than free text is unset; an unset free-text question gets the marker but does not stop the
     * save. With an empty list the loop does nothing and the result is true.
     */
    private boolean isValidForm() {
        boolean isAlterar = true;

        for (int i = 0; i < mQuestionario.getPerguntaList().size(); i++) {

            Pergunta item = mQuestionario.getPerguntaList().get(i);

            if (!item.isSet()) {

                mCardList.get(i).findViewById(R.id.tv_erro).setVisibility(View.VISIBLE);

                if (!(item instanceof Pergunta.AlternativaLivre)) {
                    isAlterar = false;
                }

            } else {
                mCardList.get(i).findViewById(R.id.tv_erro).setVisibility(View.GONE);
            }

        }

        return isAlterar;
    }

    /**
     * Builds one answer row from the questionnaire id, the customer code, today's date and the
     * given answer. Coordinates are added only when a fix was received, and the result is
     * ItemQuizRep's insert result.
     */
    private boolean insereItem(Pergunta item, String resposta) {
        boolean isOk;
        ItemQuestionario obj = new ItemQuestionario();
        obj.setCodigoQuestionario(mQuestionario.getId());
        obj.setCodigoCliente(mCliente.getCodigoCliente());
        obj.setDataColeta(DataUtil.getHoje());
        obj.setResposta(resposta);

        if (mLocation != null) {
            obj.setLatitude(mLocation.getLatitude());
            obj.setLongitude(mLocation.getLongitude());
        }

        obj.setPergunta(item);
        isOk = ItemQuizRep.getInstance().insert(obj);

        return isOk;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Positive saves, keeping the blank answers; any other button only closes the dialog.
        if (i == DialogInterface.BUTTON_POSITIVE) {
            salva();
        } else {
            dialogInterface.dismiss();
        }
    }

    public void finaliza() {
        Toast.makeText(this, "Salvo", Toast.LENGTH_LONG).show();
        // Returns RESULT_OK with the same intent that started this screen.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showPlaceHolderEmpty() {
        showPlaceholder(getString(R.string.label_placeholder_perguntas_nao_encontradas));
    }

    /**
     * Clears the question cards from mContent and shows the placeholder fragment in frame_holder,
     * replacing any fragment already there.
     */
    private void showPlaceholder(String msg) {

        findViewById(R.id.frame_holder).setVisibility(View.VISIBLE);
        mContent.removeAllViews();
        PlaceHolderFragment placeHolderFragment = PlaceHolderFragment.newInstance(msg);

        getSupportFragmentManager().beginTransaction().replace(R.id.frame_holder, placeHolderFragment).commit();


    }

    @Override
    public void showPlaceHolderError() {
        showPlaceholder(getString(R.string.label_produto_nao_encontrado));
    }

    @Override
    public void showPerguntas(final List<Pergunta> lista) {
        findViewById(R.id.frame_holder).setVisibility(View.GONE);
        mContent.removeAllViews();

        // The list is stored in the questionnaire before the cards are built, so the listeners,
        // isValidForm and salva all read and write the same Pergunta objects.
        mQuestionario.setPerguntaList(lista);
        montaPerguntas(lista);
    }

    /**
     * Inflates one card per question, sets its code label and text, then shows the input for the
     * question's type. Listeners find their question in lista by index, through the captured j or
     * the view's tag, so they change the same object that salva reads.
     */
    private void montaPerguntas(final List<Pergunta> lista) {

        for (int i = 0; i < lista.size(); i++) {

            final Pergunta item = lista.get(i);
            CardView layout = (CardView) getLayoutInflater().inflate(R.layout.item_questionario, null, false);

            TextView label = (TextView) layout.findViewById(R.id.tv_label);
            TextView descricao = (TextView) layout.findViewById(R.id.tv_pergunta);

            label.setText(getString(R.string.label_pergunta, item.getCodigo()));
            descricao.setText(item.getDescricao());
            final int j = i;

            if (item instanceof Pergunta.AlternativaLivre) {

                EditText et = (EditText) layout.findViewById(R.id.et_resposta);
                et.setVisibility(View.VISIBLE);
                et.setTag(j);
                // Each edit stores the whole current text as the question's value.
                et.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        ((Pergunta.AlternativaLivre) lista.get(j)).setValor(s.toString());
                    }
                });

            } else if (item instanceof Pergunta.EscolhaBinaria) {

                RadioGroup group = (RadioGroup) layout.findViewById(R.id.rg_opcoes);
                group.setTag(j);
                group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Only the "sim" button is given id 1, so checking it stores
                        // MathUtil.bToInt(true). Any other id, such as the one on the "não"
                        // button, stores bToInt(false).
                        boolean flag = checkedId == 1;
                        ((Pergunta.EscolhaBinaria) lista.get((Integer) group.getTag())).setValue(MathUtil.bToInt(flag));
                    }
                });

                ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT
                        , ViewGroup.LayoutParams.WRAP_CONTENT
                );

                RadioButton rb1 = new RadioButton(this);
                rb1.setId(1);
                rb1.setLayoutParams(param);
                rb1.setText(R.string.label_sim);
                group.addView(rb1);

                RadioButton rb2 = new RadioButton(this);
                rb2.setLayoutParams(param);
                rb2.setText(R.string.label_nao);
                group.addView(rb2);

            } else if (item instanceof Pergunta.MultiplaEscolha) {

                LinearLayout group = (LinearLayout) layout.findViewById(R.id.ll_opcoes);
                ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT
                        , ViewGroup.LayoutParams.WRAP_CONTENT
                );

                int k = 0;

                for (final Resposta opcao : ((Pergunta.MultiplaEscolha) item).getOpcoesList()) {

                    CheckBox cb = new CheckBox(this);
                    cb.setLayoutParams(param);
                    cb.setText(opcao.getDescricao());
                    cb.setId(k);
                    cb.setTag(j);
                    // The checked state goes into the question's selecionados array under the
                    // option's id, the key salva reads; the checkbox id k and tag j only identify
                    // the view.
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            ((Pergunta.MultiplaEscolha)lista.get((Integer) buttonView.getTag())).getSelecionadosArray().put(opcao.getId(), isChecked);

                        }
                    });

                    group.addView(cb);

                    k++;

                }

            } else if (item instanceof Pergunta.UnicaEscolha) {


                RadioGroup group = (RadioGroup) layout.findViewById(R.id.rg_opcoes);
                group.setTag(j);
                group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        ((Pergunta.UnicaEscolha) lista.get((Integer) group.getTag())).setIndexSelecionado(checkedId);
                    }
                });

                ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT
                        , ViewGroup.LayoutParams.WRAP_CONTENT
                );

                int k = 0;

                for (Resposta opcao : ((Pergunta.UnicaEscolha) item).getOpcoesList()) {
                    RadioButton rb = new RadioButton(this);
                    // Radio buttons get ids 0, 1, 2… in option order, so the checked id is stored
                    // as the selected index: checking the third option stores 2.
                    rb.setId(k);
                    rb.setLayoutParams(param);
                    rb.setText(opcao.getDescricao());
                    group.addView(rb);
                    k++;
                }

            }


            layout.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            ));

            // Cards are added to mContent and mCardList together, which keeps both in question
            // order.
            mContent.addView(layout);
            mCardList.add(layout);

        }

    }

    @Override
    protected void onDestroy() {

        // Detaching lets the presenter clear its pending tasks before the activity is destroyed.
        if (mPresenter != null) {
            mPresenter.detachView();
        }

        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Questions are requested here, after onCreate has attached the presenter.
        mPresenter.buscaPerguntas(mQuestionario);
    }

    /**
     * Set once a location permission is known to be granted; onResume checks it before restarting
     * the GPS.
     */
    private boolean isPermissionGranted = false;

    /**
     * Either the fine or the coarse permission is enough. Both are requested, with request code
     * 22, only when both are missing, and the GPS then waits for onRequestPermissionsResult.
     */
    private void setupGps() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            String permissoes[] = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };

            ActivityCompat.requestPermissions(this, permissoes, 22);

            return;
        }

        isPermissionGranted = true;
        startGps();


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The callback starts the GPS when either permission is granted, as setupGps does.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }

        isPermissionGranted = true;
        startGps();

    }

    /**
     * Tracks whether gpsReceiver is registered, so startGps registers it only once and stopGps
     * unregisters it only when it is registered.
     */
    private boolean isRegistred;

    /**
     * Keeps the first non-null location from the broadcast extras and then stops the GPS, so later
     * fixes are not recorded. Broadcasts with no extras or no location are ignored.
     */
    private BroadcastReceiver gpsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() == null) {
                return;
            }

            Location location = (Location) intent.getExtras().get(GpsService.EXTRA_LOCATION);
            if (location != null) {
                mLocation = location;
                stopGps();
            }
        }
    };

    /**
     * The service is started on every call, but the receiver is registered only when it is not
     * registered yet. From API level TIRAMISU the receiver is registered as not exported, so other
     * apps cannot send to it.
     */
    private void startGps() {

        startService(new Intent(this, GpsService.class));

        if (!isRegistred) {
            isRegistred = true;
            IntentFilter filter = new IntentFilter(GpsService.NOTIFICATION_LOCATION);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                ContextCompat.registerReceiver(
                        this,
                        gpsReceiver,
                        filter,
                        ContextCompat.RECEIVER_NOT_EXPORTED
                );
            } else {

                registerReceiver(gpsReceiver, filter);
            }

        }

    }

    /**
     * Can run more than once: the flag guards unregisterReceiver, which throws for a receiver that
     * is not registered, while stopService is sent each time.
     */
    private void stopGps() {

        if (isRegistred) {
            isRegistred = false;
            unregisterReceiver(gpsReceiver);
        }

        stopService(new Intent(this, GpsService.class));

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The GPS stops whenever the screen leaves the foreground, releasing the service and the
        // receiver.
        stopGps();
    }

    /**
     * Returning to the screen restarts the GPS if no fix has been kept yet.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isPermissionGranted && mLocation == null) {
            startGps();
        }
    }
}
