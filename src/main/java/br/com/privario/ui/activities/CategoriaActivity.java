package br.com.privario.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.adapter.CategoriaAdapter;
import app.db.CategoriaRepository;
import app.db.CategoriaSubCategoriaRepository;
import app.listener.CatalogoClickListener;
import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.privario.model.Catalogo;
import br.com.privario.model.Categoria;
import br.com.privario.model.SubCategoria;

/**
 * The categories of the current catalogue (GuaApp.getCurrentCatalog()), each with its
 * subcategories. Choosing a category, or one of its subcategories, returns it to the caller.
 */
public class CategoriaActivity extends AppCompatActivity implements CatalogoClickListener {

    public static final String EXTRA_CATEGORIA = "extra_categoria";
    public static final String EXTRA_SUBCATEGORIA = "extra_subcategoria";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categoria);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Catalogo catalogo = ((GuaApp) getApplication()).getCurrentCatalog();
        setTitle(catalogo.getDescription());

        List<Categoria> categorias = CategoriaRepository.getInstance(this).getCategoriasByCatalogo(catalogo);
        for (Categoria categoria : categorias) {
            categoria.setSubCategorias(CategoriaSubCategoriaRepository.getInstance(this).getSubCategorias(categoria));
        }

        RecyclerView recyclerView = findViewById(R.id.categoria_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new CategoriaAdapter(categorias, this));
        findViewById(R.id.empty_view).setVisibility(categorias.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(Object item) {
        devolve((Categoria) item, null);
    }

    @Override
    public void onItemMoved(Object fromItem, Object toItem) {
    }

    @Override
    public void onSubCategoriaClick(Categoria categoria, Object subCategoria) {
        devolve(categoria, (SubCategoria) subCategoria);
    }

    private void devolve(Categoria categoria, SubCategoria subCategoria) {
        Intent data = new Intent();
        data.putExtra(EXTRA_CATEGORIA, categoria);
        data.putExtra(EXTRA_SUBCATEGORIA, subCategoria);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
