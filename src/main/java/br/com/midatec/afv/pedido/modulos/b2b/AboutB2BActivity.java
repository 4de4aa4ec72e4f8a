/*
 * Shows the B2B module's about screen; start passes the module title and description as string
 * resource ids under extra_module and extra_description, and choosing not to see it again stores
 * false in the shared B2B about flag.
 */
package br.com.midatec.afv.pedido.modulos.b2b;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import br.com.midatec.afv.R;
import br.com.midatec.afv.pedido.modulos.BaseAboutModule;
import br.com.midatec.sinc.persistence.GuaSharedRep;

public class AboutB2BActivity extends BaseAboutModule implements View.OnClickListener {

    @Override
    protected void onNaoMostrarNovamente() {
        GuaSharedRep.getInstance().putExibeAboutB2B(false);
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, AboutB2BActivity.class);
        intent.putExtra("extra_module", R.string.module_title_b2b);
        intent.putExtra("extra_description", R.string.module_desc_b2b);
        activity.startActivity(intent);
    }
}
