/*
 * Walks a tree of IaraMenu levels in one activity. Picking an item with a non-empty submenu pushes
 * the current menu on a stack and shows the submenu, while back or Up pops it and closes the
 * activity once the stack is empty. Other items run their action, which may open the catalogue or
 * another instance of this activity for result. The stack and current menu survive recreation
 * through the saved state.
 */
package br.com.midatec.afv.iara;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.produto.view.GridInsetDecoration;
import br.com.midatec.util.Utils;

import java.util.Collections;
import java.util.List;
import java.util.Stack;

public class IaraMenuRecursiveActivity extends AppCompatActivity implements IaraMenuAdapter.OnIaraSelectMenuListener {

    /**
     * Request code used for every level started through start; onActivityResult checks it to
     * detect a nested level finishing.
     */
    public static final int REQUEST_IARA_RECURSIVE = 1002;

    private static final String SAVE_STACK = "save_stack";
    private static final String EXTRA_MENU = "extra_menu";

    private RecyclerView mMenuRecyclerView;
    private IaraMenuAdapter mAdapter;

    private IaraMenu mCurrentMenu;
    /**
     * Parent menus, with the top being the one backMenu returns to; an empty stack means the root
     * menu is showing.
     */
    private Stack<IaraMenu> mStackMenu = new Stack<>();

    public static void start(@NonNull Activity activity, @NonNull IaraMenu iaraMenu) {
        Intent intent = new Intent(activity, IaraMenuRecursiveActivity.class);
        intent.putExtra(EXTRA_MENU, iaraMenu);
        activity.startActivityForResult(intent, REQUEST_IARA_RECURSIVE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as RESULT_CANCELED when a nested level is backed out of, or
        // RESULT_FIRST_USER, leaves this level open.
        super.onActivityResult(requestCode, resultCode, data);

        // 1003: request code of the catalogue (CatalogoIaraSugestaoActivity) that a submenu's ready lists open
        if ((requestCode == 1003 && resultCode == Activity.RESULT_OK)
                || (requestCode == REQUEST_IARA_RECURSIVE && resultCode == Activity.RESULT_OK)) {
            // A RESULT_OK from a nested level or from the catalogue closes this level too and
            // reports RESULT_OK upward. The whole chain of levels then unwinds.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_iara_recursive);
        initializeView(savedInstanceState);

        // Back is always intercepted so it climbs one level; the activity only closes from the
        // root.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backMenu();
            }
        });
    }

    private void initializeView(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        mMenuRecyclerView = findViewById(R.id.rv_menu_recursivo);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            setTitle(R.string.title_iara);
        }

        // Root menu from the intent; it must be present, because bindMenu below reads its items.
        mCurrentMenu = getIntent().getParcelableExtra(EXTRA_MENU);
        mAdapter = new IaraMenuAdapter(Collections.emptyList(), this);
        mMenuRecyclerView.setAdapter(mAdapter);

        // One column on phones and two on tablets, where the grid also gets a GridInsetDecoration.
        int spanCount = 1;
        boolean isTablet = Utils.isTablet(this);
        if (isTablet) {
            spanCount = 2;
            GridInsetDecoration decoration = new GridInsetDecoration(this, spanCount, 8, 0);
            mMenuRecyclerView.addItemDecoration(decoration);
        }

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        mMenuRecyclerView.setLayoutManager(layoutManager);

        //Tentar melhorar esse if!
        if (savedInstanceState != null) {
            List<IaraMenu> lista = (List) savedInstanceState.getSerializable(SAVE_STACK);
            mStackMenu = new Stack<>();
            if (lista != null) {
                mStackMenu.addAll(lista);
            }

            IaraMenu menuSaved = savedInstanceState.getParcelable(EXTRA_MENU);

            // An empty stack keeps the intent's root, which was the level showing anyway. Example:
            // opening root and then one submenu saves stack [root] and current submenu, and both
            // are restored.
            if (menuSaved != null && !mStackMenu.isEmpty()) {
                mCurrentMenu = menuSaved;
            }

            bindMenu(mCurrentMenu);
        } else {
            bindMenu(mCurrentMenu);
        }
    }

    @Override
    public void onIaraMenuSelected(IaraMenuItem item) {
        // A null or empty submenu falls through to the action, so such items need a non-null
        // action.
        if (item.getMenu() != null && !item.getMenu().getItens().isEmpty()) {
            nextMenu(item.getMenu());
        } else {
            item.executeAction(IaraMenuRecursiveActivity.this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            backMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The stack goes in as a Serializable and the current menu as a Parcelable; initializeView
        // reads both back.
        outState.putSerializable(SAVE_STACK, mStackMenu);
        outState.putParcelable(EXTRA_MENU, mCurrentMenu);
    }

    private void nextMenu(IaraMenu menu) {
        // Push before replacing so backMenu can return to the level being left.
        mStackMenu.push(mCurrentMenu);
        this.mCurrentMenu = menu;
        bindMenu(menu);
    }

    private void backMenu() {
        if (mStackMenu.empty()) {
            // Finishing here sets no result, so the caller receives RESULT_CANCELED and does not
            // unwind.
            finish();
        } else {
            mCurrentMenu = mStackMenu.pop();
            bindMenu(mCurrentMenu);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void bindMenu(IaraMenu menu) {
        mAdapter.setData(menu.getItens());
    }
}
