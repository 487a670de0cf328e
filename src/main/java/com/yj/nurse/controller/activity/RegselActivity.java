/*
 * Lets the user tick any of three checkboxes and returns the choice to the caller. An incoming
 * string under REQUEST_JSON pre-ticks the boxes whose digit it contains. Saving builds a
 * comma-joined code string from "1", "2" and "3", adds a "+"-joined label built from it, and
 * finishes with RESULT_OK, while the back button finishes without setting a result.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.yj.nurse.R;

public class RegselActivity extends Activity implements View.OnClickListener{
    private ImageView back;
    private Button save;
    private CheckBox morning, afternoon, evening;

    public static final String REQUEST_JSON = "json";
    /**
     * Request code for callers that start this screen for a result.
     */
    public static final int REQUEST_CODE = 0x218;

    private void assignViews() {
        back = findViewById(R.id.back);
        morning = findViewById(R.id.morning);
        afternoon = findViewById(R.id.afternoon);
        evening = findViewById(R.id.evening);
        save = findViewById(R.id.save);
    }

    private void initViews() {
        back.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    /**
     * Each box is ticked when its digit appears anywhere, so "1,3" ticks morning and evening; a
     * null or empty string leaves all boxes unticked.
     */
    private void initTime(String data) {
        if (data != null && data.length() > 0) {
            morning.setChecked(data.indexOf("1") != -1);
            afternoon.setChecked(data.indexOf("2") != -1);
            evening.setChecked(data.indexOf("3") != -1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String data = getIntent().getStringExtra(REQUEST_JSON);

        setContentView(R.layout.activity_reg_sel);

        assignViews();
        initViews();
        initTime(data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.save:
                save();
                break;
            default:
                break;
        }
    }

    private void save() {
        StringBuffer sb = new StringBuffer();

        // Codes keep the order 1, 2, 3 and a comma goes only between present codes: morning and
        // evening give "1,3", and no box gives "".
        sb.append(morning.isChecked() ? "1" : "");
        if (afternoon.isChecked() && sb.length() > 0) {
            sb.append(",2");
        } else if (afternoon.isChecked()) {
            sb.append("2");
        }
        if (evening.isChecked() && sb.length() > 0) {
            sb.append(",3");
        } else if (evening.isChecked()) {
            sb.append("3");
        }

        Intent intent = new Intent();
        // The caller reads the codes under "speek" and the label under "speekstr".
        intent.putExtra("speek", sb.toString());
        intent.putExtra("speekstr", getLanguageText(sb.toString()));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Maps codes to labels joined by "+", so "1,3" gives "普通话+英语" and "" gives "".
     */
    private String getLanguageText(String str) {
        StringBuffer sb = new StringBuffer();
        if (str.indexOf("1") != -1) {
            sb.append("普通话");
        }
        if (str.indexOf("2") != -1) {
            if (sb.length() > 0) {
                sb.append("+粤语");
            } else {
                sb.append("粤语");
            }
        }
        if (str.indexOf("3") != -1) {
            if (sb.length() > 0) {
                sb.append("+英语");

            } else {
                sb.append("英语");
            }
        }
        return sb.toString();
    }
}
