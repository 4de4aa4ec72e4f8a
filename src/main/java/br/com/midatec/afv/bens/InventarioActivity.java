/*
 * Loads the assets of the client named in the intent into a multiple-choice list, lets the user
 * tick them by hand or through ScannerActivity, and on save turns the ticked rows into an
 * inventory with one item per tick. The ListView's own checked positions decide which assets go
 * into the inventory. mEscaneados only records which of those were read by the scanner, so an item
 * saved with true was scanned. The scanned set is carried across recreation in the saved-state
 * bundle, while the ticks are held by the ListView itself.
 */
package br.com.midatec.afv.bens;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.midatec.afv.R;
import br.com.midatec.afv.bens.model.ClienteBem;
import br.com.midatec.afv.bens.model.Inventario;
import br.com.midatec.afv.bens.model.InventarioItem;
import br.com.midatec.afv.bens.rep.ClienteBemRep;
import br.com.midatec.afv.bens.rep.InventarioRep;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.persistence.ClienteRep;
import br.com.midatec.util.DataUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Today's inventory of the assets at a client, required before an order when PAR_INVENTARIO asks
 * for it. Each asset found is ticked by hand (SCAN 'D') or by reading its tag with the scanner
 * (SCAN 'C'). Saving writes GUA_INVENTARIO (status 'S', today) with its items and returns
 * RESULT_OK, which lets the order start. Extra {@code extra_cliente}: the client code.
 */
public class InventarioActivity extends AppCompatActivity {
    public static final String EXTRA_CLIENTE = "extra_cliente";
    private static final String SAVE_ESCANEADOS = "save_escaneados";

    private String mCodigoCliente;
    /**
     * Index-aligned with the list rows: position i in the ListView is mBens.get(i), which both
     * marcaEscaneado and salvar rely on.
     */
    private final List<ClienteBem> mBens = new ArrayList<>();
    /**
     * Tags read by the scanner. A hand-ticked row never adds its tag here, and unticking a scanned
     * row does not remove it.
     */
    private final Set<String> mEscaneados = new HashSet<>();
    private ListView mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventario);
        mCodigoCliente = getIntent().getStringExtra(EXTRA_CLIENTE);
        // The client is null when the code is unknown; the title is then left as it is and the
        // null is still passed to ClienteBemRep.
        Cliente cliente = ClienteRep.getInstance(this).getById(mCodigoCliente);
        if (cliente != null) {
            setTitle(getString(R.string.inventario_titulo, cliente.getNomeFantasia()));
        }
        mBens.addAll(ClienteBemRep.getInstance().getAllItens(cliente));
        if (savedInstanceState != null && savedInstanceState.getStringArrayList(SAVE_ESCANEADOS) != null) {
            mEscaneados.addAll(savedInstanceState.getStringArrayList(SAVE_ESCANEADOS));
        }

        List<String> linhas = new ArrayList<>();
        for (ClienteBem bem : mBens) {
            linhas.add(getString(R.string.bens_linha, bem.getPatrimonio(), bem.getDescricao(),
                    bem.getDetalhe() != null ? bem.getDetalhe() : ""));
        }
        mList = findViewById(R.id.list_inventario);
        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mList.setEmptyView(findViewById(R.id.text_inventario_vazio));
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, linhas));

        findViewById(R.id.button_escanear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back through onActivityResult under
                // ScannerActivity.REQUEST_CODE_SCANNER.
                ScannerActivity.start(InventarioActivity.this, ScannerActivity.MODE_SCANNER.BARCODE);
            }
        });
        findViewById(R.id.button_salvar_inventario).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvar();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(SAVE_ESCANEADOS, new ArrayList<>(mEscaneados));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan that carries data is handled; a cancelled scan changes nothing.
        if (requestCode == ScannerActivity.REQUEST_CODE_SCANNER && resultCode == RESULT_OK && data != null) {
            marcaEscaneado(data.getStringExtra(ScannerActivity.SCAN_RESULT));
        }
    }

    /** Ticks the asset whose tag was read; an unknown tag only shows a message. */
    void marcaEscaneado(String patrimonio) {
        // The first row whose tag matches wins. For example, if rows 2 and 5 both hold tag X and X
        // is read, only row 2 is ticked.
        for (int i = 0; i < mBens.size(); i++) {
            // Null tags are skipped so equals is never called on null. A null scan result
            // therefore matches nothing and only shows the not-found message.
            if (mBens.get(i).getPatrimonio() != null && mBens.get(i).getPatrimonio().equals(patrimonio)) {
                mEscaneados.add(patrimonio);
                mList.setItemChecked(i, true);
                return;
            }
        }
        Toast.makeText(this, getString(R.string.inventario_patrimonio_nao_encontrado, patrimonio), Toast.LENGTH_LONG).show();
    }

    private void salvar() {
        Inventario inventario = new Inventario(mCodigoCliente, DataUtil.getHoje());
        inventario.setStatus("S");
        List<InventarioItem> itens = new ArrayList<>();
        // Holds the current ticks, whether made by hand or set by marcaEscaneado. A position that
        // was never ticked reads as false.
        SparseBooleanArray marcados = mList.getCheckedItemPositions();
        for (int i = 0; i < mBens.size(); i++) {
            if (marcados.get(i)) {
                String patrimonio = mBens.get(i).getPatrimonio();
                // For example, with rows 0 and 2 ticked and only row 2's tag scanned, the items
                // are (tag of row 0, false) and (tag of row 2, true).
                itens.add(new InventarioItem(patrimonio, mEscaneados.contains(patrimonio)));
            }
        }
        inventario.setInventarioItemList(itens);
        // On failure the screen stays open with its ticks, so the user can try again; only a
        // successful insert returns RESULT_OK.
        if (InventarioRep.getInstance().insert(inventario)) {
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, R.string.inventario_erro_salvar, Toast.LENGTH_LONG).show();
        }
    }
}
