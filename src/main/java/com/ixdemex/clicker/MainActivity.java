/*
 * Main screen activity that builds its views right after the base class's onCreate and adds
 * nothing on resume.
 */
package com.ixdemex.clicker;

import android.os.Bundle;

public class MainActivity extends BaseClickActivity {
    public final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }
}
