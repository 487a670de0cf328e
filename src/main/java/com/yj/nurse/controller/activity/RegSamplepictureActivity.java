/*
 * Shows a sample photo of a nurse practising licence from a fixed layout. It reads no intent
 * extras, and the back view only closes the screen.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.yj.nurse.R;

/**
 * 护士执业证样照
 */
public class RegSamplepictureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_samplepicture);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
