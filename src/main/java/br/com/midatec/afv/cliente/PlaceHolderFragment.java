/*
 * The factory methods store a message, either a string resource id or literal text, and an icon id
 * in the arguments; onCreateView reads them back to fill a text and an image. An id of 0 means
 * "not set" for both the message and the icon.
 */
package br.com.midatec.afv.cliente;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import br.com.midatec.afv.R;

/**
 * Empty-state view: a message (string resource or text) and an optional icon, shown in the
 * container of a list or detail pane that has nothing to show.
 */
public class PlaceHolderFragment extends Fragment {
    private static final String ARG_MESSAGE_ID = "arg_message_id";
    private static final String ARG_MESSAGE = "arg_message";
    private static final String ARG_ICON = "arg_icon";

    /**
     * Passes icon 0, so the image is hidden.
     */
    public static PlaceHolderFragment newInstance(@StringRes int messageId) {
        return newInstance(messageId, 0);
    }

    public static PlaceHolderFragment newInstance(@StringRes int messageId, @DrawableRes int icon) {
        PlaceHolderFragment fragment = new PlaceHolderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE_ID, messageId);
        args.putInt(ARG_ICON, icon);
        fragment.setArguments(args);
        return fragment;
    }

    public static PlaceHolderFragment newInstance(String message) {
        return newInstance(message, 0);
    }

    public static PlaceHolderFragment newInstance(String message, @DrawableRes int icon) {
        PlaceHolderFragment fragment = new PlaceHolderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putInt(ARG_ICON, icon);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_place_holder, container, false);
        // Missing arguments are read as an empty bundle: both ids come out 0 and the text null,
        // giving an empty message and no icon.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        TextView text = view.findViewById(R.id.text_place_holder);
        int messageId = args.getInt(ARG_MESSAGE_ID);
        // A resource id takes precedence. The text factories never store one, so it reads 0 and
        // their literal text is shown: newInstance("Sem clientes") gives messageId 0 and displays
        // that text.
        text.setText(messageId != 0 ? getString(messageId) : args.getString(ARG_MESSAGE));
        ImageView image = view.findViewById(R.id.image_place_holder);
        int icon = args.getInt(ARG_ICON);
        if (icon != 0) {
            image.setImageResource(icon);
        } else {
            // GONE rather than INVISIBLE, so no room is kept for the missing icon.
            image.setVisibility(View.GONE);
        }
        return view;
    }
}
