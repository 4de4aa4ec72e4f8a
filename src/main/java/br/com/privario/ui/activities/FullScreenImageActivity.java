package br.com.privario.ui.activities;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import java.io.File;

import br.com.midatec.afv.R;

/**
 * Shows one image file (path in the extra "imagem") over the whole screen; a tap closes it.
 */
public class FullScreenImageActivity extends AppCompatActivity {

    public static final String EXTRA_IMAGEM = "imagem";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);

        String path = getIntent().getStringExtra(EXTRA_IMAGEM);
        ImageView imageView = findViewById(R.id.full_screen_image);
        if (path != null) {
            File file = new File(path);
            setTitle(file.getName());
            Picasso.get().load(file).error(R.drawable.broken_image).into(imageView);
        }
        imageView.setOnClickListener(v -> finish());
    }
}
