/*
 * Hosts the app's fragments in frame_container, showing HomeFragment when first created. It adds a
 * "Request Book" menu item that swaps in RequestBooks with a back stack entry.
 */
package com.garverio.bookwala;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

public class MainActivity extends AppCompatActivity {
    /**
     * Item id that ties the added menu entry to its handler.
     */
    private static final int MENU_REQUEST_BOOK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // After recreation the fragment manager restores the shown fragment itself, so adding
        // HomeFragment only on a fresh start avoids placing a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new HomeFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_REQUEST_BOOK, Menu.NONE, "Request Book");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_REQUEST_BOOK) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new RequestBooks()).addToBackStack(null).commit();
            return true;
        }
        // Any other item, such as Up, goes to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
