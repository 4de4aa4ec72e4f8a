/*
 * Lists every Senha in a vertical RecyclerView and opens GeraSenhaActivity for the one the user
 * taps.
 */
package br.com.midatec.afv.senha;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.util.BaseAppCompactActivity;

import java.util.Arrays;

public class GeradorSenhaActivity extends BaseAppCompactActivity implements SenhasAdapter.OnSenhaClickListener {

    @Override
    public void onClick(Senha senha) {
        GeraSenhaActivity.start(this, senha);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gerador_senha);
        bindToolbar();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        RecyclerView recyclerView = findViewById(R.id.lista_senhas);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The activity is both the context and the listener that the adapter calls with the chosen
        // Senha.
        recyclerView.setAdapter(new SenhasAdapter(this, Arrays.asList(Senha.values()),this));
    }
}
