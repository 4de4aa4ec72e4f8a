/*
 * Builds its views in code: a horizontal bar (arrow, text box, clear and voice buttons) above a
 * RecyclerView of suggestions, each of them hidden at first. The text box drives everything else.
 * A text change toggles the clear button and reports the change unless mSilent is set. The search
 * key and setQuery with submit report a submit. Gaining or losing focus shows or hides the
 * suggestions and reports open or close. Suggestions appear only after showSuggestions, and only
 * while the box has focus. The voice button does nothing until a listener is set, either directly
 * or by setVoice with an activity.
 */
package br.com.midatec.afv.cliente;

import br.com.midatec.afv.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;

/**
 * Search bar of the list screens: a back arrow, the text box, a clear button and a voice button,
 * with a list of suggestions (search types) under it while the box has focus. Typing reports
 * {@link OnQueryTextListener#onQueryTextChange}; the keyboard's search key or
 * {@link #setQuery(CharSequence, boolean)} with submit reports {@link OnQueryTextListener#onQueryTextSubmit}.
 */
public class SearchViewCustom extends LinearLayout {
    /** Request code of the speech recogniser started by {@link #setVoice(boolean, Activity)}. */
    public static final int SPEECH_REQUEST_CODE = 4000;

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface OnVoiceClickListener {
        void onVoiceClick();
    }

    public interface OnButtonClearListener {
        void onButtonClear();
    }

    public interface OnOpenCloseListener {
        boolean onOpen();

        boolean onClose();
    }

    private final EditText mEditText;
    private final ImageButton mArrow;
    private final ImageButton mClear;
    private final ImageButton mVoice;
    private final RecyclerView mSuggestions;
    private OnQueryTextListener mQueryListener;
    private OnVoiceClickListener mVoiceListener;
    private OnOpenCloseListener mOpenCloseListener;
    private OnButtonClearListener mClearListener;
    /**
     * Set by showSuggestions and never cleared here. hideSuggestions and removeFocus only hide the
     * list, so the next gain of focus shows it again.
     */
    private boolean mSuggestionsEnabled;
    /**
     * True only while setTextOnly runs. afterTextChanged is called synchronously inside setText,
     * so this flag is what suppresses that one change report.
     */
    private boolean mSilent;
    /**
     * Prompt for the speech recogniser; while null, no prompt extra is sent.
     */
    private String mVoiceText;

    public SearchViewCustom(Context context) {
        this(context, null);
    }

    public SearchViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        mArrow = newButton(context, androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        mArrow.setVisibility(GONE);
        mEditText = new EditText(context);
        // With an id, the EditText's text and selection are saved and restored with the view
        // hierarchy's state.
        mEditText.setId(R.id.search_input);
        mEditText.setSingleLine(true);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEditText.setHint(android.R.string.search_go);
        mClear = newButton(context, androidx.appcompat.R.drawable.abc_ic_clear_material);
        mClear.setVisibility(GONE);
        mVoice = newButton(context, androidx.appcompat.R.drawable.abc_ic_voice_search_api_material);
        mVoice.setVisibility(GONE);
        bar.addView(mArrow);
        // Width 0 with weight 1 makes the text box take all the space the buttons leave.
        bar.addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(mClear);
        bar.addView(mVoice);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mSuggestions = new RecyclerView(context);
        mSuggestions.setLayoutManager(new LinearLayoutManager(context));
        mSuggestions.setVisibility(GONE);
        addView(mSuggestions, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button tracks the text even during a silent set, because only the
                // report to the listener is suppressed.
                mClear.setVisibility(s.length() > 0 ? VISIBLE : GONE);
                if (!mSilent && mQueryListener != null) {
                    mQueryListener.onQueryTextChange(s.toString());
                }
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the keyboard's search action or a hardware Enter key-down. Any other
                // action, including the Enter key-up, returns false, so one press submits once.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    submit();
                    return true;
                }
                return false;
            }
        });
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The list is visible only when the box has focus and suggestions have been
                // enabled.
                mSuggestions.setVisibility(hasFocus && mSuggestionsEnabled ? VISIBLE : GONE);
                if (mOpenCloseListener != null) {
                    if (hasFocus) {
                        mOpenCloseListener.onOpen();
                    } else {
                        mOpenCloseListener.onClose();
                    }
                }
            }
        });
        mClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") goes through the text watcher, so the listener gets
                // onQueryTextChange("") and the clear button hides before onButtonClear is called.
                mEditText.setText("");
                if (mClearListener != null) {
                    mClearListener.onButtonClear();
                }
            }
        });
        mArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
        mVoice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVoiceListener != null) {
                    mVoiceListener.onVoiceClick();
                }
            }
        });
    }

    private static ImageButton newButton(Context context, int icon) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(icon);
        // A transparent background removes the default button frame behind the icon.
        button.setBackgroundColor(Color.TRANSPARENT);
        return button;
    }

    private void submit() {
        // The keyboard is hidden before the listener runs; the full current text is submitted, and
        // it may be empty.
        hideKeyboard();
        if (mQueryListener != null) {
            mQueryListener.onQueryTextSubmit(mEditText.getText().toString());
        }
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        mQueryListener = listener;
    }

    public void setOnOpenCloseListener(OnOpenCloseListener listener) {
        mOpenCloseListener = listener;
    }

    public void setOnVoiceClickListener(OnVoiceClickListener listener) {
        mVoiceListener = listener;
    }

    public void setOnButtonClearListener(OnButtonClearListener listener) {
        mClearListener = listener;
    }

    public void setInputType(int type) {
        mEditText.setInputType(type);
    }

    public void showKeyboard() {
        // If the box did not have focus, requesting it runs the focus listener first, which shows
        // enabled suggestions and calls onOpen.
        mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public CharSequence getQuery() {
        // Returns the live Editable, so later typing changes what the caller holds.
        return mEditText.getText();
    }

    /** Sets the text; with submit it also reports a submit, as the keyboard's search key does. */
    public void setQuery(CharSequence query, boolean submit) {
        mEditText.setText(query);
        // Puts the cursor after the new text.
        mEditText.setSelection(mEditText.length());
        if (submit) {
            submit();
        }
    }

    /** Sets the text without reporting a change or a submit. */
    public void setTextOnly(CharSequence text) {
        // The flag is reset in finally, so an exception inside setText cannot leave change reports
        // switched off.
        mSilent = true;
        try {
            mEditText.setText(text);
            mEditText.setSelection(mEditText.length());
        } finally {
            mSilent = false;
        }
    }

    /** Sets a string resource as the text, without reporting a change or a submit. */
    public void setTextOnly(int textId) {
        setTextOnly(getContext().getText(textId));
    }

    public void setArrowOnly(boolean arrow) {
        mArrow.setVisibility(arrow ? VISIBLE : GONE);
    }

    public void setVoice(boolean voice) {
        mVoice.setVisibility(voice ? VISIBLE : GONE);
    }

    /** Shows the voice button, which starts the speech recogniser for the activity (request 4000). */
    public void setVoice(boolean voice, final Activity activity) {
        // Replaces any voice listener set earlier through setOnVoiceClickListener.
        setVoice(voice);
        setOnVoiceClickListener(new OnVoiceClickListener() {
            @Override
            public void onVoiceClick() {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                // Only the single best match is asked for.
                intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                if (mVoiceText != null) {
                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, mVoiceText);
                }
                // Starts only if some app can handle speech recognition; otherwise the click does
                // nothing. The recognised text arrives in the activity's onActivityResult with
                // SPEECH_REQUEST_CODE, and this view does not read it.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivityForResult(intent, SPEECH_REQUEST_CODE);
                }
            }
        });
    }

    public void setVoiceText(String text) {
        mVoiceText = text;
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        mSuggestions.setAdapter(adapter);
    }

    public void showSuggestions() {
        mSuggestionsEnabled = true;
        // If the box is not focused now, the list appears at its next gain of focus.
        mSuggestions.setVisibility(mEditText.hasFocus() ? VISIBLE : GONE);
    }

    public void hideSuggestions() {
        // Leaves suggestions enabled, so they come back at the next gain of focus.
        mSuggestions.setVisibility(GONE);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    public void removeFocus() {
        // Clearing focus runs the focus listener, which calls onClose; the list is hidden here as
        // well.
        mEditText.clearFocus();
        mSuggestions.setVisibility(GONE);
    }
}
