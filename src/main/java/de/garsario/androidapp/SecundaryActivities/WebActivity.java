/*
 * Does all its work in onCreate: it picks the URL from the starting intent and loads it into the
 * layout's WebView. It keeps no state, so if the activity is re-created it loads the URL from the
 * same intent again.
 */
package de.garsario.androidapp.SecundaryActivities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.R;

/**
 * Aufgabe: Web-Seite in der App anzeigen. Extra "url", sonst die Seite "Passwort vergessen".
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        String url = getIntent().getStringExtra("url");
        // Both a missing extra (null) and an empty one fall back.
        if (url == null || url.equals(""))
            url = AppObject.PASSWORD_FORGOT_WEB;

        WebView webView = (WebView) findViewById(R.id.webView);
        // Links in der App öffnen, nicht im Browser
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
