/*
 * Screen showing one invoice. start() puts the Faturamento into the intent as a Parcelable.
 * onCreate sets the invoice number in the toolbar title and hosts DetailsFaturamentoFragment,
 * which does the loading.
 */
package br.com.midatec.afv.faturamento.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Faturamento;
import br.com.midatec.util.BaseAppCompactActivity;

public class DetailsFaturamentoActivity extends BaseAppCompactActivity {

    private static final String EXTRA_FATURAMENTO = "extra_faturamento";

    public static void start(Context ctx, Faturamento faturamento){
        Intent i = new Intent(ctx, DetailsFaturamentoActivity.class);
        i.putExtra(EXTRA_FATURAMENTO, faturamento);
        ctx.startActivity(i);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_faturamento);

        bindToolbar();

        // Null when the extra is absent; the title is then left unchanged, but the fragment is
        // still created with null.
        Faturamento faturamento = getIntent().getParcelableExtra(EXTRA_FATURAMENTO);
        if(faturamento != null){
            setTitle(getString(R.string.titulo_nota_fiscal, faturamento.getNotaFiscal()));
        }

        // Only on first creation: after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a duplicate under the same tag.
        if(savedInstanceState == null){
            DetailsFaturamentoFragment fragment = DetailsFaturamentoFragment.newInstance(faturamento);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_fragment, fragment, DetailsFaturamentoFragment.TAG)
                    .commit();
        }
    }
}
