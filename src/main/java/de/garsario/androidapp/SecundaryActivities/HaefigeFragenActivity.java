/*
 * Screen that only inflates the frequently-asked-questions layout and adds no logic of its own.
 */
package de.garsario.androidapp.SecundaryActivities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.garsario.androidapp.R;

/**
 * Aufgabe: Häufige Fragen zur App mit Antworten anzeigen.
 */
public class HaefigeFragenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_haefige_fragen);
    }
}
