/*
 * Lets the user photograph a product identified by the EAN from the starting intent and sends the
 * picture to the server. The button starts the camera app. onActivityResult takes the returned
 * thumbnail, shows it and passes it to sendPhoto, which posts it through HttpsService. The screen
 * closes only when the server answers with the JSON value true.
 */
package de.garsario.androidapp.SecundaryActivities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;

import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.HTTPS.HttpsService;
import de.garsario.androidapp.Interface.DownloadCallback;
import de.garsario.androidapp.Model.GsonRequest;
import de.garsario.androidapp.Model.HttpsServiceParameter;
import de.garsario.androidapp.R;

/**
 * Aufgabe: Foto eines fehlenden Produkts mit der Kamera aufnehmen, mit der EAN anzeigen und als
 * Hinweis (GeneralNotice, wie "Filiale melden" im Markt) an das Team senden.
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
        // A missing extra shows an empty EAN rather than the text null.
        tvEan.setText("EAN: " + (ean == null ? "" : ean));

        mImgFoto = (ImageView) findViewById(R.id.imgMissingProductFoto);

        Button btFoto = (Button) findViewById(R.id.btMissingProductFoto);
        btFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // startActivityForResult throws ActivityNotFoundException when no app handles
                    // image capture; the catch only logs it, so the button then does nothing.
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
            // The bitmap is shown before it is sent, so the preview appears whatever the upload's
            // outcome.
            mImgFoto.setImageBitmap(foto);
            // The EAN is read from the starting intent again, not from the text view.
            sendPhoto(getIntent().getStringExtra(EXTRA_QUERY), foto);
        }
    }

    // Betreff mit der EAN, das Foto als JPEG (Base64) im Inhalt; nach der Antwort true schließt der Screen
    private void sendPhoto(String ean, Bitmap foto) {
        try {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // Compresses the bitmap to JPEG at quality 90 out of 100. The bytes are then
            // Base64-encoded without line breaks, so the whole image fits into one form field.
            foto.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);

            // HttpsServiceParameter keeps this activity in a static field, so the value is shared
            // beyond this one request object.
            HttpsServiceParameter.activity = this;
            HttpsServiceParameter parameter = new HttpsServiceParameter();
            parameter.PostRequestMethod = true;
            parameter.Url = AppObject.MAIN_API_URL() + "GeneralNotice";
            parameter.ParameterList.put("subject", "(Gro\u00dfe Android App) Fehlendes Produkt EAN " + ean);
            parameter.ParameterList.put("content", "EAN: " + ean + ";\r\n Foto (JPEG, Base64): "
                    + Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
            parameter.ParameterList.put("to", "");
            // The sender line combines the e-mail and the UUID returned by AppObject.
            parameter.ParameterList.put("userAdress", "keine / {Email:" + AppObject.Instance().getEmail(this) + "/  UUID:" + AppObject.Instance().getUUID(this) + " }");

            new HttpsService(this, new DownloadCallback<String>() {
                @Override
                public void updateFromDownload(String result) {
                    // sent stays null when the response cannot be parsed, and a null result, as
                    // delivered when there is no network, also parses to null. Boolean.TRUE.equals
                    // then treats null and false alike as failure.
                    Boolean sent = null;
                    try {
                        sent = new GsonRequest<Boolean>(MissingProductPhotoActivity.this).getGson().fromJson(result, Boolean.class);
                    } catch (Exception ex) {
                        Log.e("MissingProductPhoto", "sendPhoto: " + ex.getMessage());
                    }
                    if (Boolean.TRUE.equals(sent)) {
                        Toast.makeText(MissingProductPhotoActivity.this, R.string.missing_product_sent, Toast.LENGTH_LONG).show();
                        // The screen closes only on success. After any other answer the user stays
                        // here and can take another photo, which sends again.
                        finish();
                    } else {
                        Toast.makeText(MissingProductPhotoActivity.this, R.string.info_no_server_response, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public NetworkInfo getActiveNetworkInfo() {
                    // Reports the active network through the application context; null here stands
                    // for offline.
                    ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    return connectivityManager.getActiveNetworkInfo();
                }

                @Override
                public void onProgressUpdate(int progressCode, int percentComplete) {
                }

                @Override
                public void finishDownloading() {
                }
            }, true).execute(parameter);
        } catch (Exception ex) {
            // Any failure while encoding or starting the request is only logged, and the user gets
            // no message.
            Log.e("MissingProductPhoto", "sendPhoto: " + ex.getMessage());
        }
    }
}
