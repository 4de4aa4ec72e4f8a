/*
 * Opens the multiloja about screen by passing its title and description string resources as extras
 * to BaseAboutModule. When the user opts out through the base screen's hook, it stores false in
 * GuaSharedRep's multiloja about flag.
 */
package br.com.midatec.afv.pedidomultiloja;

import br.com.midatec.afv.R;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import br.com.midatec.afv.pedido.modulos.BaseAboutModule;
import br.com.midatec.sinc.persistence.GuaSharedRep;

public class AboutMultilojaActivity extends BaseAboutModule implements View.OnClickListener {

    public static void start(Activity activity){
        Intent it = new Intent(activity, AboutMultilojaActivity.class);
        it.putExtra("extra_module", R.string.title_multiloja);
        it.putExtra("extra_description", R.string.multiloja_description);

        activity.startActivity(it);
    }

    @Override
    protected void onNaoMostrarNovamente() {
        GuaSharedRep.getInstance().putExibeAboutMultiloja(false);
    }

}
