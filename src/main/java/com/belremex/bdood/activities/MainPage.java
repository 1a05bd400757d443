/*
 * Displays the main page layout; no listeners or data loading are set up here.
 */
package com.belremex.bdood.activities;

import android.os.Bundle;

import com.com.pakcharkh.bdood.R;

public class MainPage extends baseApp {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);

        findViewById(android.support.design.R.id.container);

    }

}
