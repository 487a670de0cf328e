/*
 * Shows the help explanation from a fixed layout. The back view is wired to this activity's
 * onClick, which matches it by id and closes the screen.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.yj.nurse.R;

/**
 * 帮助说明
 */
public class RegHelpExplainActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_help_explain);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back id is handled; other ids fall through and do nothing.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
