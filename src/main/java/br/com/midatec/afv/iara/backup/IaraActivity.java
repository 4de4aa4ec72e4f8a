/*
 * Declares an empty activity that adds nothing to AppCompatActivity.
 */
package br.com.midatec.afv.iara.backup;

import androidx.appcompat.app.AppCompatActivity;

public class IaraActivity extends AppCompatActivity {
}
