/*
 * Lets the user pick a client group. GruposClientePresenter loads the list and narrows it as the
 * search text changes, whether typed or spoken, and the tapped group goes back to the calling
 * activity as a Parcelable result before this screen closes. The activity serves as the
 * presenter's view: it receives lists through showItens and switches between the list and an empty
 * placeholder, while the presenter keeps the full list that each filter pass starts from. Callers
 * start it through start and read EXTRA_GRUPO_SELECTED when REQUEST_CODE_GRUPOS returns with
 * RESULT_OK.
 */
package br.com.midatec.afv.cliente;

import br.com.midatec.afv.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.dados.GrupoCliente;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.GuaDialog;

import java.util.ArrayList;
import java.util.List;

public class GruposClienteActivity extends BaseAppCompactActivity implements GruposClienteView
        , SearchViewCustom.OnQueryTextListener, GruposClienteAdapter.OnGrupoListener{

    /**
     * Request code used by start; callers compare it in their own onActivityResult.
     */
    public static final int REQUEST_CODE_GRUPOS=1000;
    public static final String EXTRA_GRUPO_SELECTED="extra_grupo_selected";

    /**
     * Bundle keys read in onCreate, one for the list currently shown and one for the full
     * unfiltered list.
     */
    private static final String SAVE_FILTERED_GRUPOS="save_filtered_grupos";
    private static final String SAVE_ALL_GRUPOS="save_all_grupos";

    private SearchViewCustom mSearchView;
    private RecyclerView mRecyclerGrupos;
    private GruposClienteAdapter mAdapter;
    private FrameLayout mPlaceHolderView;

    private GruposClientePresenter mPresenter;

    private void bindSearchView() {

        mSearchView.setOnQueryTextListener(this);
        mSearchView.setVoice(true);
        mSearchView.setArrowOnly(true);
        // Asks for a single free-form speech result. The resolveActivity check keeps the intent
        // from launching when no recognizer is installed and shows a toast instead; request code
        // 4000 is the one matched in onActivityResult.
        mSearchView.setOnVoiceClickListener(new SearchViewCustom.OnVoiceClickListener() {
            @Override
            public void onVoiceClick() {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, android.speech.RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(intent, 4000);
                } else {
                    Toast.makeText(GruposClienteActivity.this, R.string.no_suport, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    private void bindViews(){

        mSearchView=findViewById(R.id.search_grupos);
        mRecyclerGrupos=findViewById(R.id.recycler_grupos);
        mPlaceHolderView=findViewById(R.id.place_holder);

        // The adapter starts empty and is filled later through showItens.
        mAdapter=new GruposClienteAdapter(this,new ArrayList<GrupoCliente>());
        mAdapter.setOnGrupoListener(this);

        mRecyclerGrupos.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        mRecyclerGrupos.setHasFixedSize(true);
        mRecyclerGrupos.setAdapter(mAdapter);

    }
    public static void start(Activity activity){

        Intent intent=new Intent(activity,GruposClienteActivity.class);
        activity.startActivityForResult(intent,REQUEST_CODE_GRUPOS);
    }
    @Override
    public void hideLoad() {
        super.hideLoad();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only the voice request is handled here; the first recognized phrase goes into the search
        // field, and only when it is non-empty.
        if (requestCode == 4000 && intent!=null) {

            ArrayList<String> textMatchList = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (textMatchList != null && textMatchList.size()>0) {

                String valor=textMatchList.get(0);

                if(!TextUtils.isEmpty(valor)){
                    if(mSearchView!=null){
                        mSearchView.setQuery(valor,true);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grupos);
        bindToolbar();
        bindViews();
        bindSearchView();

        // The presenter is attached before any loading starts, because its callbacks report back
        // to this view.
        if(mPresenter==null) {
            mPresenter = new GruposClientePresenter();
            mPresenter.attachView(this);
        }

        // A fresh start, or a bundle without the full list, triggers a new load. Otherwise the
        // saved filtered list is shown at once (empty if absent), and the saved full list goes to
        // the presenter so later filtering works without another query.
        if(savedInstanceState==null || savedInstanceState.get(SAVE_ALL_GRUPOS)==null) {
            mPresenter.buscaGrupos();

        }else{

            ArrayList<GrupoCliente> list=savedInstanceState.getParcelableArrayList(SAVE_FILTERED_GRUPOS);

            if(list==null){
                list=new ArrayList<>();
            }

            showItens(list);

            mPresenter.restoreGrupos(savedInstanceState.<GrupoCliente>getParcelableArrayList(SAVE_ALL_GRUPOS));

        }
    }

    @Override
    protected void onDestroy() {
        // Clears the presenter's reference to this activity before the activity is destroyed.
        mPresenter.detachView();
        super.onDestroy();
    }

    @Override
    public void onGrupoSelected(GrupoCliente grupoCliente) {

        Intent intent=new Intent();
        // The cast selects the Parcelable overload of putExtra; the caller receives RESULT_OK with
        // the group, and this screen finishes.
        intent.putExtra(EXTRA_GRUPO_SELECTED,(android.os.Parcelable) grupoCliente);
        setResult(RESULT_OK,intent);

        finish();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Every text change filters again from the presenter's full list, so deleting characters
        // widens the result again; returning true marks the change as handled.
        mPresenter.filter(newText);

        return true;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    public void showError(String error, String message) {
        GuaDialog.showAlertaOk(getContext(),error,message);
    }

    @Override
    public void showItens(List<GrupoCliente> list) {
        // The empty state is set before the adapter gets the list, so an empty result hides the
        // recycler and shows the placeholder.
        showEmpty(list.isEmpty());
        mAdapter.setList(list);
    }

    private void showEmpty(boolean show){

        mRecyclerGrupos.setVisibility(show? View.GONE: View.VISIBLE);
        mPlaceHolderView.setVisibility(show?View.VISIBLE:View.GONE);

        // The placeholder fragment is replaced each time the list becomes empty, so repeated empty
        // results leave a single fragment in the container.
        if(show){
            PlaceHolderFragment placeHolderFragment=PlaceHolderFragment.newInstance(R.string.grupos_vazio);
            getSupportFragmentManager().beginTransaction().replace(mPlaceHolderView.getId(),placeHolderFragment).commit();
        }
    }

    @Override
    public void showLoad(int id) {
        super.showLoad(id);
    }

    @Override
    public void showToast(int message) {
        GuaDialog.showToast(getContext(),message);
    }

    @Override
    public void showError(int title, String error) {
        GuaDialog.showAlertaOk(getContext(),title,error);
    }

    @Override
    public void showToast(String message) {
        GuaDialog.showToast(getContext(),message);
    }

    @Override
    public void showError(int title, int message) {
        GuaDialog.showAlertaOk(getContext(),title,message);
    }

    @Override
    public Context getContext() {
        // The activity itself serves as the context for dialogs and toasts.
        return this;
    }
}
