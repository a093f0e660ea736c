/*
 * Shows the welcome screen and leaves it through weiter. weiter is triggered either by the button
 * or, on a normal start, by a timer posted in onCreate. It cancels the timer so that only the
 * first trigger acts, opens the dashboard unless the screen is in help mode, and then finishes
 * this screen.
 */
package de.garsario.androidapp.Intro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import de.garsario.androidapp.AppDashboard;
import de.garsario.androidapp.R;

/**
 * Aufgabe: Willkommen-Seite. Stellt die App kurz vor. Beim normalen Start geht es nach
 * INTRO_TIME oder mit "Weiter" zum AppDashboard; als Hilfe (Extra help="true" aus dem Menü)
 * geht "Weiter" nur zurück.
 */
public class WelcomeActivity extends AppCompatActivity {

    private static final int INTRO_TIME = 5000;
    private boolean isHelp = false;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // Comparing against the constant first also gives false when the extra is missing.
        isHelp = "true".equals(getIntent().getStringExtra("help"));

        Button btWeiter = (Button) findViewById(R.id.btWelcomeWeiter);
        btWeiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weiter();
            }
        });

        if (!isHelp) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    weiter();
                }
            }, INTRO_TIME);
        }
    }

    private void weiter() {
        handler.removeCallbacksAndMessages(null);
        // A second trigger that arrives while the screen is already finishing does nothing, so the
        // dashboard is started at most once.
        if (isFinishing())
            return;
        if (!isHelp) {
            // AppDashboard braucht Extras
            Intent homeIntent = new Intent(WelcomeActivity.this, AppDashboard.class);
            homeIntent.putExtra("isFirstStart", true);
            startActivity(homeIntent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removing pending callbacks stops the timer from firing on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
