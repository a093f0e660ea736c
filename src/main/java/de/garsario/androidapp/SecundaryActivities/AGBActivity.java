/*
 * Screen that only shows the static terms layout; it holds no state and handles no input.
 */
package de.garsario.androidapp.SecundaryActivities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.garsario.androidapp.R;

/**
 * Aufgabe: Nutzungsbedingungen der App anzeigen.
 */
public class AGBActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agb);
    }
}
