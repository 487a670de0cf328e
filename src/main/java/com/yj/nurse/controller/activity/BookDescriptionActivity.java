/*
 * Shows the fixed patient-description layout, and its only behaviour is closing the screen when
 * the back view is tapped.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.yj.nurse.R;

/**
 * 被服务人说明
 */
public class BookDescriptionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_description);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
