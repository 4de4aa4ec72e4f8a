/*
 * Checks the life cycle of a long background task as the screens use it. The task comes from
 * AsynchronousProviders bound to the activity's FragmentManager, and a listener is attached before
 * execute. onBegin shows the LoadDialog, and onSuccess or onError keeps the outcome. onFinish
 * closes the dialog and calls finish on the task, which takes it out of the FragmentManager. In
 * the first test a latch holds the work on its background thread while the activity is recreated.
 * The provider must then hand the new screen the same running task. The second test shows that a
 * thrown exception still ends in onFinish.
 */
package br.com.midatec.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.midatec.afv.R;
import br.com.midatec.afv.produto.AsyncBuscaTask;
import br.com.midatec.sinc.LoadDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A long task runs off the main thread while the progress dialog shows, survives a rotation (the
 * recreated screen gets the same running task) and ends with success or error, closing the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class TarefaLongaTest {

    /** The screen's side: progress dialog on begin, result kept, dialog closed and task finished at the end. */
    private static class Tela extends OnAsynchronousListener<Object> {
        private final AppCompatActivity activity;
        Object resultado;
        Exception erro;
        boolean terminou;

        Tela(AppCompatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onBegin(String tag) {
            LoadDialog.newInstance(R.string.aguarde).show(activity.getSupportFragmentManager());
        }

        @Override
        public void onSuccess(String tag, Object result) {
            resultado = result;
        }

        @Override
        public void onError(String tag, Exception e) {
            erro = e;
        }

        @Override
        public void onFinish(Asynchronous asynchronous) {
            // The dialog is looked up by its tag, not kept in a field, because after a rotation it
            // belongs to the new activity's FragmentManager.
            Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(LoadDialog.TAG);
            if (dialog != null) {
                ((DialogFragment) dialog).dismissAllowingStateLoss();
            }
            // finish is given the FragmentManager so the task's own tag is removed, as the
            // assertion on mesma.tag() checks.
            asynchronous.finish(activity.getSupportFragmentManager());
            terminou = true;
        }
    }

    /**
     * Waits up to 500 × 10 ms, about 5 s, for onFinish. It idles the main looper each time,
     * because the callbacks run only when that looper drains.
     */
    private static void aguarda(Tela tela) throws InterruptedException {
        for (int i = 0; i < 500 && !tela.terminou; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void longTask_survivesRotationAndEndsWithSuccess() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // The latch keeps the background work blocked until after the rotation, so the task is
        // surely still running when the new screen asks for it.
        final CountDownLatch libera = new CountDownLatch(1);

        AsyncBuscaTask tarefa = AsynchronousProviders.of(AsyncBuscaTask.class, controller.get().getSupportFragmentManager());
        tarefa.setOnAsyncBuscaTask(params -> {
            try {
                // The timeout of 5 s bounds the wait, so a test that never counts down cannot hang
                // the worker forever.
                libera.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching InterruptedException clears.
                Thread.currentThread().interrupt();
            }
            return "pronto: " + params;
        });
        Tela primeira = new Tela(controller.get());
        tarefa.attachListener(primeira);
        // The params string reaches the work lambda, so the expected result is "pronto: clientes".
        tarefa.execute("clientes");
        ShadowLooper.idleMainLooper();
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag(LoadDialog.TAG));
        assertTrue(tarefa.isRunning());

        // Rotation: the new screen asks for the task again and gets the one still running.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        FragmentManager fm = controller.get().getSupportFragmentManager();
        AsyncBuscaTask mesma = AsynchronousProviders.of(AsyncBuscaTask.class, fm);
        // The provider finds the existing task in the recreated FragmentManager and returns it,
        // instead of building a new one.
        assertSame(tarefa, mesma);
        Tela segunda = new Tela(controller.get());
        mesma.attachListener(segunda);
        // A second execute while the work is running does not restart it: the result checked below
        // still carries "clientes", not "de novo".
        mesma.execute("de novo");
        assertNotNull(fm.findFragmentByTag(LoadDialog.TAG));

        libera.countDown();
        aguarda(segunda);

        assertEquals("pronto: clientes", segunda.resultado);
        assertNull(segunda.erro);
        // The result goes only to the listener attached last; the first screen's listener gets
        // nothing.
        assertNull(primeira.resultado);
        ShadowLooper.idleMainLooper();
        assertNull(fm.findFragmentByTag(LoadDialog.TAG));
        assertNull(fm.findFragmentByTag(mesma.tag()));
    }

    @Test
    public void longTask_failureReachesOnError() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AsyncBuscaTask tarefa = AsynchronousProviders.of(AsyncBuscaTask.class, activity.getSupportFragmentManager());
        // The work throws at once, so no latch is needed; the exception must come back to onError
        // with its message intact.
        tarefa.setOnAsyncBuscaTask(params -> {
            throw new IllegalStateException("sem conexão");
        });
        Tela tela = new Tela(activity);
        tarefa.attachListener(tela);
        tarefa.execute(null);
        aguarda(tela);

        assertTrue(tela.terminou);
        assertNull(tela.resultado);
        assertEquals("sem conexão", tela.erro.getMessage());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(LoadDialog.TAG));
    }
}
