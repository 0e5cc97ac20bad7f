/*
 * Shows the menu list, whose contents depend on an entry-point code, from, passed to MenuAdapter.
 * The code defaults to the splash value and may be overridden by an intent extra. It is kept
 * across state save and restore, and a stored reload flag checked on each resume can force it to
 * the home value. Back sends the user to the device home screen instead of closing this screen.
 */
package com.melnemex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import butterknife.BindView;

import com.melnemex.R;
import com.melnemex.adapter.MenuAdapter;
import com.melnemex.util.Constant;

public class PublicMenuActivity extends BaseActivity {

    @BindView(R.id.lvMenus)
    ListView lvMenus;

    /**
     * Stays at this value only when the intent carries no extras at all.
     */
    int from = Constant.fromSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_menu);
        init();
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null)
        {
            // getInt returns 0 when the key is absent from a non-empty bundle.
            from = bundle.getInt("from");
            // When the code is the home value, the menu is built and HomeActivity is launched on
            // top straight away.
            if(from== Constant.fromHome){
                lvMenus.setAdapter(new MenuAdapter(this,from));
                startActivity(new Intent(this,HomeActivity.class));
            }else
                lvMenus.setAdapter(new MenuAdapter(this,from));
        }
        else
            lvMenus.setAdapter(new MenuAdapter(this,from));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The int is boxed to an Integer here, which getInt in onRestoreInstanceState reads back.
        outState.putSerializable("from",from);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        from = savedInstanceState.getInt("from");
        super.onRestoreInstanceState(savedInstanceState);
        lvMenus.setAdapter(new MenuAdapter(this,from));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // equals is called on read's result, so it must not be null. A flag of 1 rebuilds the list
        // with the current code, and 2 also switches the code to home. Each branch resets the flag
        // to 0, so a rebuild happens once per request.
        if(read("reload").equals("1"))
        {
            write("reload","0");
            lvMenus.setAdapter(new MenuAdapter(this,from));
        }
        if(read("reload").equals("2"))
        {
            write("reload","0");
            from = Constant.fromHome;
            lvMenus.setAdapter(new MenuAdapter(this,from));
        }
    }

    @Override
    public void onBackPressed() {
        // Launching the home intent moves this task to the background rather than finishing the
        // activity.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    private void init() {

        lvMenus.setDivider(null);
        lvMenus.setDividerHeight(0);
    }
}
