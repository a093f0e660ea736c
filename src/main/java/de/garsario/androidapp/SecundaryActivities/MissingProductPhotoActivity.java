package de.garsario.androidapp.SecundaryActivities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.garsario.androidapp.R;

/**
 * Aufgabe: Foto eines fehlenden Produkts mit der Kamera aufnehmen und mit der EAN anzeigen.
 * Extra "de.garsario.intent.extra.QUERY" = EAN.
 */
public class MissingProductPhotoActivity extends AppCompatActivity {

    public static final String EXTRA_QUERY = "de.garsario.intent.extra.QUERY";
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private ImageView mImgFoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_missing_product_photo);

        String ean = getIntent().getStringExtra(EXTRA_QUERY);
        TextView tvEan = (TextView) findViewById(R.id.tvMissingProductEan);
        tvEan.setText("EAN: " + (ean == null ? "" : ean));

        mImgFoto = (ImageView) findViewById(R.id.imgMissingProductFoto);

        Button btFoto = (Button) findViewById(R.id.btMissingProductFoto);
        btFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                } catch (Exception ex) {
                    Log.e("MissingProductPhoto", "takePicture: " + ex.getMessage());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ohne EXTRA_OUTPUT liefert die Kamera ein kleines Bild in "data"
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            Bitmap foto = (Bitmap) data.getExtras().get("data");
            mImgFoto.setImageBitmap(foto);
        }
    }
}
