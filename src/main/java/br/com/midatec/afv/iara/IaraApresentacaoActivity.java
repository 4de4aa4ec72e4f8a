/*
 * Opens the main Iara menu as a list of cards, one column on phones and two on tablets. Choosing a
 * card either runs its action directly or opens IaraMenuRecursiveActivity for its submenu. A
 * RESULT_OK from any screen started here closes this one with RESULT_OK too, so the caller of
 * start learns that the flow finished.
 */
package br.com.midatec.afv.iara;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.produto.view.GridInsetDecoration;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;

public class IaraApresentacaoActivity extends BaseAppCompactActivity implements IaraMenuAdapter.OnIaraSelectMenuListener {
	public static final int REQUEST_IARA = 1001;
	private RecyclerView mListaItens;
	private IaraMenuAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     setContentView(R.layout.activity_iara_menu);	     

	     initialize();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked; any result other than RESULT_OK, including a cancel,
		// keeps the menu open so the user can pick again.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	private void initialize() {
		bindToolbar();
		setTitle(R.string.menu_iara);
		java.util.List<IaraMenuItem> itens = IaraFactory.createItensMenuPrincipalIara();
		mListaItens = (RecyclerView) findViewById(R.id.recyclerViewProductList);
		mAdapter = new IaraMenuAdapter(itens, this);
		String description = getString(R.string.iara_menu_description);
		// Phone defaults: one column and a space replacement; the tablet branch below overrides
		// both.
		String[] replacements = { " " };
		int spanCount = 1;

		// Tablets show two columns and break the description into lines
		if (Utils.isTablet(this)) {
			int spacing = 8;
			spanCount = 2;
			replacements = new String[]{ "\n" };
			GridInsetDecoration itemDecoration = new GridInsetDecoration(this, spanCount, spacing, 0);
			mListaItens.addItemDecoration(itemDecoration);
		}

		TextView textViewDescription = findViewById(R.id.txtIaraMenuDescription);
		description = StringUtils.replaceWith(description, replacements);
		textViewDescription.setText(description);

	    mListaItens.setLayoutManager(new GridLayoutManager(this, spanCount));
	    mListaItens.setAdapter(mAdapter);
	}

	/**
	 * Started for a result under REQUEST_IARA so the calling activity can see in its
	 * onActivityResult that the Iara flow ended with RESULT_OK.
	 */
	public static void start(Activity act) {
		act.startActivityForResult(new Intent(act, IaraApresentacaoActivity.class), REQUEST_IARA);
	}

	@Override
	public void onIaraMenuSelected(IaraMenuItem item) {
		IaraMenu menu = item.getMenu();
		// Items without a submenu run their own action with this activity; items with one open a
		// nested menu screen.
		if (menu == null) {
			item.executeAction(this);
		} else {
			IaraMenuRecursiveActivity.start(this, menu);
		}
	}
}
