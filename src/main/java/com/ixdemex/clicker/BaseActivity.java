/*
 * Common base of the app's activities; it adds nothing to AppCompatActivity.
 */
package com.ixdemex.clicker;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
