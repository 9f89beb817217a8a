package com.draroro.sar;

import android.os.Bundle;

/**
 * The screen of a UI script, opened by openUI (action com.draroro.action.second, extra
 * scriptName).
 */
public class UIActivity extends UICustomBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUi(getIntent().getStringExtra("scriptName"));
    }
}
