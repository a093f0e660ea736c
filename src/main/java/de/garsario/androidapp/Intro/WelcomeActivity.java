package de.garsario.androidapp.Intro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import de.garsario.androidapp.AppDashboard;
import de.garsario.androidapp.R;

/**
 * Aufgabe: Willkommen-Seite. Stellt die App kurz vor. Beim normalen Start führt "Weiter" zum
 * AppDashboard; als Hilfe (Extra help="true" aus dem Menü) geht es nur zurück.
 */
public class WelcomeActivity extends AppCompatActivity {

    private boolean isHelp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        isHelp = "true".equals(getIntent().getStringExtra("help"));

        Button btWeiter = (Button) findViewById(R.id.btWelcomeWeiter);
        btWeiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isHelp) {
                    // AppDashboard braucht Extras
                    Intent homeIntent = new Intent(WelcomeActivity.this, AppDashboard.class);
                    homeIntent.putExtra("isFirstStart", true);
                    startActivity(homeIntent);
                }
                finish();
            }
        });
    }
}
