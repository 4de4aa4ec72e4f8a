/*
 * Shows contacts in a sticky-header list filled from one of three sources. Saved state reruns the
 * previous search, a filter extra runs a type search, and a client code loads that client's
 * contacts directly. Typed, spoken or suggested searches all go through doSearch, which restarts
 * loader 0. ContatoLoader then queries in the background, and onLoadFinished fills the adapter and
 * hides the placeholder. The last query and filter are kept so they survive recreation. Adapter
 * callbacks handle calling, emailing and opening a contact's detail screen.
 */
package br.com.midatec.afv.contatos;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.ClienteDetailActivity;
import br.com.midatec.afv.cliente.PlaceHolderFragment;
import br.com.midatec.afv.cliente.SearchAdapter;
import br.com.midatec.afv.cliente.SearchViewCustom;
import br.com.midatec.afv.cliente.model.TypeSearchItem;
import br.com.midatec.afv.dados.Contato;
import br.com.midatec.afv.persistence.ContatoRep;
import br.com.midatec.comunicator.activity.EmailActivity;
import br.com.midatec.comunicator.dados.MapaEmails;
import br.com.midatec.comunicator.dados.ParametrosEmail;
import br.com.midatec.comunicator.util.GMailSender;
import br.com.midatec.util.AndroidUtil;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.GuaDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

import javax.mail.internet.MimeMessage;

public class ContatosActivity extends BaseAppCompactActivity implements SearchViewCustom.OnQueryTextListener, LoaderManager.LoaderCallbacks<List<Contato>>, ContatosAdapter.OnMenuOptionListener {

    /**
     * Request codes for the email screen and for the call permission request.
     */
    private static final int   REQUEST_ENVIAR_EMAIL          = 1;
    private static final int   REQUEST_CODE_ASK_PERMISSIONS  = 2;

    /**
     * Intent extras: a search type (5 means upcoming birthdays) or a client code whose contacts
     * are loaded directly.
     */
    public static final String EXTRA_FILTER         = "extra_filter";
    public static final String EXTRA_CODIGO_CLIENTE = "extra_codigo_cliente";

    /**
     * State keys used to restore the last search after recreation.
     */
    private static final String EXTRA_LAST_QUERY = "extra_last_query";
    private static final String EXTRA_LAST_FILTER = "extra_last_filter";

    private RecyclerView mRecyclerView;

    /**
     * The last search is remembered for saving state; a filter of 0 means no type filter.
     */
    private int    mLastFilter;
    private String mLastQuery;

    private SearchViewCustom mSearchView;
    private ContatosAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contatos);

        bindToolbar();

        bindRecyclerView();

        bindSearch();

        List<Contato> contatos = null;

        // Only the client-code path fills contatos here. In the other paths it stays null, so the
        // placeholder is shown until onLoadFinished gets a non-empty result.
        if(savedInstanceState != null){
            mLastQuery = savedInstanceState.getString(EXTRA_LAST_QUERY);
            mLastFilter = savedInstanceState.getInt(EXTRA_LAST_FILTER);
            // Passing null instead of 0 keeps doSearch from treating "no filter" as a type and
            // rewriting the search text.
            doSearch(mLastQuery, mLastFilter != 0 ? mLastFilter : null);

        }else if(getIntent().getIntExtra(EXTRA_FILTER, 0) != 0){
            mLastFilter = getIntent().getIntExtra(EXTRA_FILTER, 0);
            doSearch(mLastFilter);

        }else if(getIntent().getStringExtra(EXTRA_CODIGO_CLIENTE) != null){
            String codigoCliente = getIntent().getStringExtra(EXTRA_CODIGO_CLIENTE);
            contatos = ContatoRep.getInstance(this).getPorCliente(codigoCliente);
        }

        if(contatos != null && !contatos.isEmpty()){
            mAdapter.setContatos(contatos);
        }else {
            visibityPlaceholder(true);
        }


    }

    private void bindRecyclerView() {
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        mAdapter = new ContatosAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void bindSearch() {
        mSearchView = findViewById(R.id.searchView);
        setupSearch();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_LAST_QUERY, mLastQuery);
        outState.putInt(EXTRA_LAST_FILTER, mLastFilter);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        mLastQuery = savedInstanceState.getString(EXTRA_LAST_QUERY);
        mLastFilter = savedInstanceState.getInt(EXTRA_LAST_FILTER);
    }

    private boolean doSearch(int type){
        return doSearch(null, type);
    }

    /**
     * Restarts loader 0 with a new bundle, so each search replaces the previous one, then hides
     * suggestions, keyboard and focus. A query resets mLastFilter to 0, while a filter stores the
     * type and puts its label into the search box. It always returns true, so it can answer
     * onQueryTextSubmit directly.
     */
    private boolean doSearch(String query, Integer filter){
        // Any load still running is asked to cancel before the restart.
        Loader loader = getSupportLoaderManager().getLoader(0);
        if(loader != null && loader.isStarted()){
            loader.cancelLoad();
        }
        Bundle args = new Bundle();
        if(query != null){
            args.putString(ContatoLoader.KEY, query);
            mLastQuery = query;
            mLastFilter = 0;
        }
        if(filter != null){
            args.putInt(ContatoLoader.TYPE, filter);
            mSearchView.setTextOnly(getSearchText(filter));
            mLastFilter = filter;
        }
        getSupportLoaderManager().restartLoader(0, args, this);
        mSearchView.hideSuggestions();
        mSearchView.hideKeyboard();
        mSearchView.removeFocus();
        View view = getCurrentFocus();
        if(view != null){
            view.clearFocus();
        }
        return true;
    }

    /**
     * Maps a search type to the label shown in the search box. Type 5 gives the birthdays label;
     * every other value gives the no-filter label.
     */
    private int getSearchText(Integer type){
        int res = R.string.SEM_FILTRO;
        switch (type){
            case 5: {
                res = R.string.PROXIMOS_ANIVERSARIANTES;
                break;
            }
        }
        return res;
    }

    private void setupSearch() {
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setVoiceText("Fale agora");
        mSearchView.setVoice(true, this);
        mSearchView.setArrowOnly(true);

        // The suggestion list offers a single option: type 5, upcoming birthdays.
        List<TypeSearchItem> list = new ArrayList<>();
        list.add(new TypeSearchItem(5, getString(R.string.PROXIMOS_ANIVERSARIANTES)));
        SearchAdapter adapter = new SearchAdapter(this, list);
        adapter.addOnItemClickListener(new SearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The title view's tag must hold the type as an Integer, because the cast unboxes
                // it. The value then goes to doSearch as a filter.
                int type= (int) ((TextView) view.findViewById(R.id.text_item_type_title)).getTag();
                doSearch(type);
            }
        });
        mSearchView.setAdapter(adapter);
    }

    /**
     * true hides the list and puts a new PlaceHolderFragment into the place_holder container.
     * false shows the list and removes whatever fragment sits there.
     */
    private void visibityPlaceholder(boolean show){
        FragmentManager fm = getSupportFragmentManager();
        PlaceHolderFragment placeHolderFragment = PlaceHolderFragment.newInstance(R.string.NENHUM_DADO_ENCONTRADO);
        if(show){
            mRecyclerView.setVisibility(View.GONE);
            fm.beginTransaction().replace(R.id.place_holder, placeHolderFragment).commit();
        }else {
            mRecyclerView.setVisibility(View.VISIBLE);
            Fragment atual = fm.findFragmentById(R.id.place_holder);
            if(atual != null){
                fm.beginTransaction().remove(atual).commit();
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return doSearch(query, null);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Clearing the text reloads all contacts synchronously. If the repository returns an empty
        // list, the current list stays unchanged.
        if (newText.equals("")){
            List<Contato> contatos = ContatoRep.getInstance(this).getContatos();
            if(!contatos.isEmpty()){
                mAdapter.setContatos(contatos);
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The first recognized phrase, if it is not empty, is put into the search view with the
        // submit flag set.
        if (requestCode == SearchViewCustom.SPEECH_REQUEST_CODE && data != null) {
            List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && results.size() > 0) {
                String query = results.get(0);
                if (!TextUtils.isEmpty(query)) {
                    if(mSearchView != null) {
                        mSearchView.setQuery(query, true);
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        String query = args.getString(ContatoLoader.KEY);
        // Without a TYPE entry the type defaults to -1, so ContatoLoader takes the query branch.
        // Type 5 selects upcoming birthdays instead.
        int type = args.getInt(ContatoLoader.TYPE, -1);
        return new ContatoLoader(this, query, type);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Contato>> loader, List<Contato> data) {
        // Only a non-empty result replaces the list and hides the placeholder. An empty result
        // leaves the screen as it was.
        if (data.size() > 0) {
            mAdapter.setContatos(data);
            visibityPlaceholder(false);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {}

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onLigar(Contato contato) {
        // Without CALL_PHONE permission, this asks for it and returns without dialing in this
        // invocation.
        if( ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    REQUEST_CODE_ASK_PERMISSIONS);
            return;
        }
        AndroidUtil.actionDial(getContext(), contato.getTelefone());
    }

    @Override
    public void onEnviarEmail(Contato contato) {
        MimeMessage mimeMessage;

        // With stored sender credentials, a MimeMessage is built and EmailActivity receives only
        // the id returned by MapaEmails. Without credentials, a system chooser opens with the
        // subject and recipient preset.
        if (ParametrosEmail.usuario != null && ParametrosEmail.usuario.length() > 0 && ParametrosEmail.senha != null && ParametrosEmail.senha.length() > 0) {
            Intent intentEmail = new Intent(this, EmailActivity.class);

            String para = contato.getEmail();
            // A null or empty address becomes "-", so the recipient list never holds a blank
            // entry.
            para = (para == null || para.length() == 0) ? "-" : para;

            String de = ParametrosEmail.usuario;
            String senha =  ParametrosEmail.senha;

            List<String> listPara = Arrays.asList(para);
            String titulo = getString(R.string.CONTATOS_EMAIL_TITLE, contato.getNome());
            String mensagem = getString(R.string.ENVIANDO_EMAIL_MENSAGEM_PADRAO);

            GMailSender gMailSender = new GMailSender(de, senha, listPara, titulo, mensagem, null);

            try {
                mimeMessage = gMailSender.createEmailMessage();

                intentEmail.putExtra(EmailActivity.EXTRA_EMAIL_ID, MapaEmails.addEmailMessage(mimeMessage));
                intentEmail.putExtra(EmailActivity.EXTRA_TRAVA_EMAIL, EmailActivity.TRAVA_EMAIL_FALSE);
                intentEmail.putExtra("extra_usuario", ParametrosEmail.usuario);
                intentEmail.putExtra("extra_senha", ParametrosEmail.senha);
                intentEmail.putExtra(EmailActivity.EXTRA_TIPO_ACAO, EmailActivity.TIPO_ACAO_ENVIO_EMAIL_SISTEMA);
                intentEmail.putExtra(EmailActivity.EXTRA_HABILITA_CAMPO_PARA, true);
                startActivityForResult(intentEmail, REQUEST_ENVIAR_EMAIL);
            } catch (Exception e) {
                GuaDialog.showAlertaOk(this, R.string.ERRO_TITLE_EMAIL, e.getMessage());
                e.printStackTrace();
            }

        } else {
            try {
                final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("file/*");
                intent.putExtra(EmailActivity.EXTRA_TRAVA_EMAIL, EmailActivity.TRAVA_EMAIL_TRUE);
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.CONTATOS_EMAIL_TITLE, contato.getNome()));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{contato.getEmail()});
                startActivity(Intent.createChooser(intent, getString(R.string.enviar_via)));
            } catch (Exception e1) {
                GuaDialog.mostraMensagem(this, R.string.cliente_cad_erro, R.string.detail_mensagem_email);
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onVisualizarCadastro(String codigoContato) {
        Intent intent = new Intent(this, ClienteDetailActivity.class);
        // The contact code is passed to the client detail screen under "item_id".
        intent.putExtra("item_id", codigoContato);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, and the item is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
