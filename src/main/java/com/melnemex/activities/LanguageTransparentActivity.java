/*
 * Shows the shipped languages as a single-choice list with the stored one ticked. Done writes the
 * checked row's code to the "language" preference, applies it through Util.setLocalLanguage and
 * raises reload. Back and the back key close the screen without writing anything.
 */
package com.melnemex.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.melnemex.R;
import com.melnemex.util.Util;

import java.util.Arrays;

/**
 * Picks the app language from the ones it ships. Done stores and applies it and asks the public
 * menu underneath to rebuild (reload=1); Back leaves everything as it was.
 */
public class LanguageTransparentActivity extends BaseActivity {

    @BindView(R.id.rlMain)
    RelativeLayout rlMain;
    @BindView(R.id.lvLanguages)
    ListView lvLanguages;

    /**
     * Language codes, in the order of the list rows.
     */
    private final String[] languages = {"en", "de"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_transparent);
        init();
    }

    @Override
    public void onBackPressed() {
        // The explicit finish and overridePendingTransition give the same slide-down exit as Back
        // and Done.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_bottom);
    }

    @OnClick(R.id.rlBack)
    public void Back(View view) {
        finish();
        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_bottom);
    }

    @OnClick(R.id.rlDone)
    public void done(View view) {
        // No row is checked when the stored code is in neither languages entry. In that case
        // nothing is written and the screen just closes.
        int position = lvLanguages.getCheckedItemPosition();
        if (position != ListView.INVALID_POSITION) {
            // The row position indexes languages because init builds names in the same order.
            // Adding a language means extending both arrays in step.
            write("language", languages[position]);
            Util.setLocalLanguage(getApplicationContext());
            write("reload", "1");
        }
        finish();
        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_bottom);
    }

    private void init() {
        String[] names = {getResources().getString(R.string.language_english),
                getResources().getString(R.string.language_german)};
        lvLanguages.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        lvLanguages.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // indexOf returns -1 for an empty or unknown stored code, so the list then starts with no
        // row checked.
        int current = Arrays.asList(languages).indexOf(read("language"));
        if (current >= 0) {
            lvLanguages.setItemChecked(current, true);
        }
    }
}
