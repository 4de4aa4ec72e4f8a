package br.com.midatec.afv.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import br.com.midatec.afv.R;
import br.com.midatec.db.DbHelper;
import br.com.midatec.sinc.SincActivity;
import br.com.midatec.util.FileUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * API: {@code prepara()} (fresh process + folder "Orvalis", company 01 "Empresa Um", representative "7", synced today)
 * → insert rows with {@code banco()} → {@code inicia()} (launcher → gate → main screen with DashBoardFrament)
 * → {@code modulos("401", ...)} (licensed modules) → {@code abreMenu(R.id.menu_main_xxx)} (the screen the main menu starts, built from the app's own Intent);
 * {@code abre()} = prepara + inicia; {@code proxima(activity)} builds the next screen any activity started; {@code idle()}; {@code espera(cond)};
 * {@code raizDoApp()} after prepara where tests of a class share files through the FileProvider.
 * <p>
 * The start of the app as every part's tests reach it. Use it under
 * {@code @RunWith(RobolectricTestRunner.class) @Config(application = GuaApp.class)}, calling {@code prepara()} or
 * {@code abre()} in {@code @Before}. Robolectric gives each test a new application but keeps static fields: prepara
 * clears the app's singletons (every class holding a static instance of itself), rebuilds the Dagger graph and
 * injects the repositories as GuaApp.onCreate does, and points the start's network checks (news, version monitor)
 * at a closed port on 127.0.0.1 unless a test has started their stand-ins.
 */
public final class AppTeste {

    public static final String PASTA = "Orvalis";
    public static final String EMPRESA = "01";
    public static final String REPRESENTANTE = "7";

    /** The main screen of the last {@link #inicia()}. */
    public static ActivityController<GuaMainActivity> main;

    private static List<String> singletons;
    /** Those made when their class loads ({@code static X instance = new X()}): they get a new one. */
    private static final List<String> ansiosos = new ArrayList<>();

    private AppTeste() {
    }

    /** prepara() + inicia(): the main screen over one database folder. */
    public static GuaMainActivity abre() {
        prepara();
        return inicia();
    }

    /** A fresh process and an empty storage root holding one database folder; returns the database file. */
    public static File prepara() {
        novoProcesso();
        // where the launcher's start puts the storage root (scoped on this SDK)
        ApplicationPath.getInstance().hasFerrazLegacyFolder();
        File banco = BancoDeTeste.cria(PASTA, "Empresa Um", new Date(), REPRESENTANTE);
        ApplicationPath.getInstance().selectPath(PASTA, null);
        return banco;
    }

    /** Clears the static state a previous test left and empties both storage roots (legacy, scoped): a new device. */
    public static void novoProcesso() {
        System.setProperty("afv.novidades.url", System.getProperty("afv.novidades.url", "http://127.0.0.1:9"));
        System.setProperty("afv.monitor.url", System.getProperty("afv.monitor.url", "http://127.0.0.1:9/monitor"));
        for (String nome : singletons()) {
            try {
                Class<?> c = Class.forName(nome, false, AppTeste.class.getClassLoader());
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
                        f.setAccessible(true);
                        f.set(null, ansiosos.contains(nome) ? novo(c) : null);
                    }
                }
            } catch (Throwable e) {
                // a class that cannot load here holds no instance
            }
        }
        try {
            Object vazio = br.com.midatec.sinc.model.Parametros.class.getDeclaredConstructor().newInstance();
            for (Field f : br.com.midatec.sinc.model.Parametros.class.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(SincActivity.PARAMS_GUARANI_PROSYNC, f.get(vazio));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        BancoDeTeste.novoProcesso();
        FileUtil.deleteDirRecursive(ApplicationPath.ROOT_PATH_LEGACY);
        FileUtil.deleteDirRecursive(ApplicationPath.ROOT_PATH_SCOPED);
    }

    private static Object novo(Class<?> c) throws ReflectiveOperationException {
        java.lang.reflect.Constructor<?> k = c.getDeclaredConstructor();
        k.setAccessible(true);
        return k.newInstance();
    }

    /** Classes of src/main/java and stubs holding a static instance of themselves (read once per JVM). */
    private static synchronized List<String> singletons() {
        if (singletons == null) {
            singletons = new ArrayList<>();
            Pattern p = Pattern.compile("static (volatile )?[A-Z]\\w* (instance|mInstance|INSTANCE|sInstance|instancia)\\b(\\s*=\\s*new)?");
            for (String raiz : new String[]{"src/main/java", "stubs"}) {
                try (Stream<Path> arquivos = Files.walk(Paths.get(raiz))) {
                    arquivos.filter(a -> a.toString().endsWith(".java")).forEach(a -> {
                        try {
                            String nome = Paths.get(raiz).relativize(a).toString().replace(File.separatorChar, '.').replace(".java", "");
                            // the application object, and the trackers it registers once, stay
                            java.util.regex.Matcher m = p.matcher(new String(Files.readAllBytes(a), "UTF-8"));
                            if (!nome.endsWith(".GuaApp") && !nome.contains("CustomerX") && !nome.contains("Analytics") && m.find()) {
                                singletons.add(nome);
                                if (m.group(3) != null) ansiosos.add(nome);
                            }
                        } catch (IOException e) {
                            throw new IllegalStateException(e);
                        }
                    });
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return singletons;
    }

    /**
     * Starts the launcher over the prepared folder(s), lets the gate (ResolveBancoActivity, for result) resolve the
     * database and representative, hands its result back and returns the main screen showing the dashboard. Fails
     * when the gate does not pass (blocked database, several folders or representatives to choose).
     */
    public static GuaMainActivity inicia() {
        main = Robolectric.buildActivity(GuaMainActivity.class).setup();
        ShadowActivity.IntentForResult resolve = shadowOf(main.get()).getNextStartedActivityForResult();
        ResolveBancoActivity gate = Robolectric.buildActivity(ResolveBancoActivity.class, resolve.intent).setup().get();
        idle();
        if (!gate.isFinishing() || shadowOf(gate).getResultCode() != Activity.RESULT_OK) {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            throw new IllegalStateException("the database gate did not pass: finishing " + gate.isFinishing() + ", result "
                    + shadowOf(gate).getResultCode() + ", dialog " + (d == null || !d.isShowing() ? "none"
                    : ((android.widget.TextView) d.findViewById(android.R.id.message)).getText()));
        }
        // the gate stays in the shared queue of started activities; the tests read what comes after
        while (shadowOf(main.get()).getNextStartedActivity() != null) ;
        shadowOf(main.get()).receiveResult(resolve.intent, Activity.RESULT_OK, shadowOf(gate).getResultIntent());
        idle();
        main.get().getSupportFragmentManager().executePendingTransactions();
        return main.get();
    }

    /** Licenses the modules (GuaSharedRep module ids, e.g. "401" coleta ... "412") for the started app's company. */
    public static void modulos(String... ids) {
        StringBuilder json = new StringBuilder("[");
        for (String id : ids) json.append(json.length() > 1 ? "," : "").append("{\"id\":\"").append(id).append("\"}");
        br.com.midatec.sinc.persistence.GuaSharedRep.getInstance().putModules(new com.google.gson.Gson().fromJson(json.append(']').toString(),
                new com.google.gson.reflect.TypeToken<List<br.com.midatec.sinc.model.Module>>() { }.getType()));
    }

    /** The main menu as the toolbar shows it (visible items only are the licensed ones). */
    public static Menu menu() {
        main.get().invalidateOptionsMenu();
        idle();
        return ((Toolbar) main.get().findViewById(R.id.toolbar)).getMenu();
    }

    /** Clicks the main menu's item and returns the screen it started, set up and idled. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T abreMenu(int itemId) {
        MenuItem item = menu().findItem(itemId);
        if (item == null || !item.isVisible()) {
            throw new IllegalStateException("menu item not shown: " + itemId);
        }
        while (shadowOf(main.get()).getNextStartedActivity() != null) ;
        main.get().onOptionsItemSelected(item);
        return (T) proxima(main.get());
    }

    /** Builds, sets up and idles the next Activity the given one started (with its own Intent and extras). */
    public static Activity proxima(Activity origem) {
        Intent intent = shadowOf(origem).getNextStartedActivity();
        if (intent == null) {
            throw new IllegalStateException("no activity started by " + origem.getClass().getSimpleName());
        }
        try {
            Class<? extends Activity> tela = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(tela, intent).setup().get();
            idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app's own open connection to the prepared folder's database (DbHelper): insert test rows with
     * parameterised SQL; do not close it.
     */
    public static SQLiteDatabase banco() {
        return DbHelper.getsInstance(GuaApp.getInstance()).getWritableDatabase();
    }

    /**
     * ROOT_PATH_SCOPED stays the first test's folder while each test's app has its own, which the FileProvider
     * checks: the prepared folder moves into this app's and the fixed root links to it.
     */
    public static void raizDoApp() {
        try {
            Path fixo = Paths.get(ApplicationPath.ROOT_PATH_SCOPED);
            Path atual = new File(GuaApp.getInstance().getExternalFilesDir(null), "Vilmora").toPath();
            if (Files.isDirectory(fixo, java.nio.file.LinkOption.NOFOLLOW_LINKS) && !fixo.toAbsolutePath().normalize().equals(atual.toAbsolutePath().normalize())) {
                FileUtil.deleteDirRecursive(atual.toString());
                Files.move(fixo, atual);
                Files.createSymbolicLink(fixo, atual);
            }
            Field raizes = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            raizes.setAccessible(true);
            ((java.util.Map<?, ?>) raizes.get(null)).clear();
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (background work posts back to it), at most 10 s. */
    public static boolean espera(java.util.function.BooleanSupplier condicao) {
        long limite = System.currentTimeMillis() + 10000;
        while (!condicao.getAsBoolean() && System.currentTimeMillis() < limite) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condicao.getAsBoolean();
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
