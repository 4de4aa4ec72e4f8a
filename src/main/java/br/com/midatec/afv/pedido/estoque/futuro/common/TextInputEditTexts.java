/*
 * Static helpers that set up a Material TextInputEditText for quantity entry and turn its edits
 * into doubles. configInputType picks integer or decimal keys from the Embalagem, and
 * configTextChange passes each settled edit, parsed, to a callback on the Android main thread.
 * Every subscription goes into one static CompositeDisposable shared by all fields, so dispose()
 * stops them all at once.
 */
package br.com.midatec.afv.pedido.estoque.futuro.common;

import android.text.InputType;
import android.text.method.DigitsKeyListener;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.util.FormatUtil;

import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import com.jakewharton.rxbinding4.widget.RxTextView;

import java.util.concurrent.TimeUnit;

public class TextInputEditTexts {

    private static final CompositeDisposable disposables = new CompositeDisposable();

    public static void configInputType(TextInputEditText text, Embalagem embalagem){
        text.setInputType(embalagem.isDecimal() ? InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER);
        // The false sign flag keeps the minus key out, so only non-negative values can be typed;
        // the decimal point is allowed only when the packaging is decimal.
        text.setKeyListener(DigitsKeyListener.getInstance(false, embalagem.isDecimal()));
    }

    public static void configTextChange(TextInputEditText text, TextInputEditTextChange change){
        // skipInitialValue skips the text already present at subscribe time. debounce delivers
        // only the last text after 300 ms without edits, and it emits on RxJava's computation
        // scheduler, so observeOn moves the callback back to the main thread.
        Disposable disposable = RxTextView.textChanges(text)
                .skipInitialValue()
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(charSequence -> change.onTextChange(parser(charSequence)));
        disposables.add(disposable);
    }

    public static void dispose(){
        // clear disposes every subscription but leaves the container usable, so fields configured
        // later are tracked again.
        disposables.clear();
    }

    private static double parser(CharSequence value){
        if(value.length() == 0)
            return 0;

        return FormatUtil.toDouble(value.toString());
    }

    public interface TextInputEditTextChange{
        void onTextChange(double value);
    }

}
