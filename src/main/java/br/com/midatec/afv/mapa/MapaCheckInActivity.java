package br.com.midatec.afv.mapa;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.persistence.ItensEnviarRep;
import br.com.midatec.util.AndroidUtil;
import br.com.midatec.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Check-in at the client before an order: compares the device's position with the client's and
 * the check-in radius (PAR_RAIOCHECKIN, metres), takes the photos PAR_QTDMINFOTOSCLIENTECHECKIN
 * asks for (queued for sending as check-in images) and returns, as RESULT_OK, whether the order
 * may go on ({@code extra_fez_checkin}), whether the photos are complete ({@code extra_fotos_ok})
 * and the position as "lat;lng" ({@code location_lat_long}, also kept in {@link #latlngStr}).
 */
public class MapaCheckInActivity extends AppCompatActivity {
    public static final int REQUEST_CHECKIN = 999;
    public static final String EXTRA_CLIENTE = "extra_cliente";
    public static final String EXTRA_FEZ_CHECKIN = "extra_fez_checkin";
    public static final String EXTRA_FOTOS_OK = "extra_fotos_ok";
    public static final String EXTRA_LOCATION = "location_lat_long";
    private static final int REQUEST_FOTO = 1;
    private static final String SAVE_FOTOS = "save_fotos";
    private static final String SAVE_FOTO_ATUAL = "save_foto_atual";

    /** Last check-in position, "lat;lng"; read and cleared by the order screen. */
    public static String latlngStr;

    private Cliente mCliente;
    private ArrayList<String> mFotos = new ArrayList<>();
    private String mFotoAtual;
    private TextView mTextFotos;
    private TextView mTextDistancia;
    private double mLatitude;
    private double mLongitude;
    private boolean mDentroDoRaio;

    public static void start(Fragment fragment, Cliente cliente) {
        Intent intent = new Intent(fragment.getContext(), MapaCheckInActivity.class);
        intent.putExtra(EXTRA_CLIENTE, cliente);
        fragment.startActivityForResult(intent, REQUEST_CHECKIN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapa_check_in);
        mCliente = getIntent().getParcelableExtra(EXTRA_CLIENTE);
        if (savedInstanceState != null) {
            mFotos = savedInstanceState.getStringArrayList(SAVE_FOTOS);
            mFotoAtual = savedInstanceState.getString(SAVE_FOTO_ATUAL);
        }
        ((TextView) findViewById(R.id.text_cliente)).setText(mCliente.getNomeFantasia());
        mTextDistancia = findViewById(R.id.text_distancia);
        mTextFotos = findViewById(R.id.text_fotos);
        Button buttonFoto = findViewById(R.id.button_foto);
        buttonFoto.setVisibility(getQtdMinFotos() > 0 ? View.VISIBLE : View.GONE);
        buttonFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tiraFoto();
            }
        });
        findViewById(R.id.button_checkin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fazCheckin();
            }
        });
        atualizaPosicao();
        atualizaFotos();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(SAVE_FOTOS, mFotos);
        outState.putString(SAVE_FOTO_ATUAL, mFotoAtual);
    }

    private int getQtdMinFotos() {
        return Param.getParam().getQtdMinImagensClienteCheckin();
    }

    private void atualizaPosicao() {
        LocationService locationService = new LocationService(this);
        mLatitude = locationService.getLatitude();
        mLongitude = locationService.getLongitude();
        Double raio = Param.getParam().getRaioCheckIn();
        if (!LocationUtil.validLocation(mLatitude, mLongitude)) {
            mDentroDoRaio = false;
            mTextDistancia.setText(R.string.checkin_sem_localizacao);
        } else if (!LocationUtil.validLocation(mCliente.getLatitude(), mCliente.getLongitude())
                || raio == null || raio <= 0) {
            // Without the client's position or a radius there is nothing to compare with.
            mDentroDoRaio = true;
            mTextDistancia.setText(R.string.checkin_sem_raio);
        } else {
            float[] distancia = new float[1];
            Location.distanceBetween(mLatitude, mLongitude, mCliente.getLatitude(), mCliente.getLongitude(), distancia);
            mDentroDoRaio = distancia[0] <= raio;
            mTextDistancia.setText(getString(mDentroDoRaio ? R.string.checkin_dentro_raio : R.string.checkin_fora_raio,
                    Math.round(distancia[0]), Math.round(raio)));
        }
    }

    private void atualizaFotos() {
        mTextFotos.setText(getString(R.string.checkin_fotos, mFotos.size(), getQtdMinFotos()));
    }

    private void tiraFoto() {
        File foto = new File(Utils.retornaPathNovaImagemCheckin(mCliente.getCodigoCliente()));
        if (foto.getParentFile() != null) {
            foto.getParentFile().mkdirs();
        }
        mFotoAtual = foto.getAbsolutePath();
        Uri output = AndroidUtil.getEnvidoUriContentProvider(this, foto);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_FOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FOTO && resultCode == RESULT_OK && mFotoAtual != null
                && new File(mFotoAtual).exists()) {
            mFotos.add(mFotoAtual);
            mFotoAtual = null;
            atualizaFotos();
        }
    }

    private void fazCheckin() {
        boolean fotosOk = mFotos.size() >= getQtdMinFotos();
        if (!mFotos.isEmpty()) {
            List<String> nomes = new ArrayList<>();
            for (String foto : mFotos) {
                nomes.add(new File(foto).getName());
            }
            ItensEnviarRep.getInstance().insertImagensCheckinEnviar(nomes);
        }
        latlngStr = String.format(Locale.ROOT, "%f;%f", mLatitude, mLongitude);
        Intent data = new Intent();
        data.putExtra(EXTRA_FEZ_CHECKIN, mDentroDoRaio && fotosOk);
        data.putExtra(EXTRA_FOTOS_OK, fotosOk);
        data.putExtra(EXTRA_LOCATION, latlngStr);
        setResult(RESULT_OK, data);
        finish();
    }
}
