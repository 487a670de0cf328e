/*
 * Shows a nurse's profile passed in as Intent string extras and lets the user fold two sections of
 * it. onCreate reads the extras, binds the views and registers click listeners through initViews,
 * then fills the texts. The photo is loaded with Picasso only when a photo extra is present.
 * Tapping layout1 or layout2 switches skill_1 or content between GONE and VISIBLE and swaps the
 * matching arrow icon, each section tracked by its own boolean, while back closes the screen.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.yj.nurse.R;

import java.util.HashSet;

/**
 * 护士介绍
 */
public class DoctorActivity extends Activity implements View.OnClickListener {


    private RelativeLayout layout1,layout2;
    private ImageView back;
    /**
     * Keys a caller must use when starting this screen; every one is read with getStringExtra, so
     * each value must be put in as a String.
     */
    public static final String REQUEST_NURSE_NAME="name";
    public static final String REQUEST_NURSE_COMPANY="company";
    public static final String REQUEST_NURSE_SKILL="skill";
    public static final String REQUEST_NURSE_CONTENT="content";
    public static final String REQUEST_NURSE_PHOTO="photo";
    public static final String REQUEST_NURSE_ADDRESS="address";
    public static final String REQUEST_NURSE_JEBLEVEL="jeblevel";
    private RoundedImageView img;
    private TextView name,skill_1, company,skill,content;
    private ImageView img_1,img_2;
    /**
     * True while skill_1 is visible; it starts true, so the first tap on layout1 hides skill_1.
     */
    private boolean  skillShown=true;
    // expanded state of the second section, kept apart from the first
    private boolean  contentShown=true;
    private HashSet<Integer> hs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor);
        hs = new HashSet<>();
        Intent intent = getIntent();
        String nurse_name = intent.getStringExtra(REQUEST_NURSE_NAME);
        String nurse_company = intent.getStringExtra(REQUEST_NURSE_COMPANY);
        String nurse_skill = intent.getStringExtra(REQUEST_NURSE_SKILL);
        String nurse_content = intent.getStringExtra(REQUEST_NURSE_CONTENT);
        String nurse_photo= intent.getStringExtra(REQUEST_NURSE_PHOTO);
        intent.getStringExtra(REQUEST_NURSE_ADDRESS);
        String nurse_jeblevel= intent.getStringExtra(REQUEST_NURSE_JEBLEVEL);
        layout1 = findViewById(R.id.layout1);
        layout2 = findViewById(R.id.layout2);
        img= findViewById(R.id.img);
        name= findViewById(R.id.name);
        company= findViewById(R.id.company);
        skill= findViewById(R.id.skill);
        content= findViewById(R.id.content);
        skill_1= findViewById(R.id.skill_1);
        img_1= findViewById(R.id.img_1);
        img_2= findViewById(R.id.img_2);
        back= findViewById(R.id.back);
        // Must run after the findViewById calls above, because it registers this activity on
        // layout1, layout2 and back, and a null view there would throw.
        initViews();
        // Without a photo extra Picasso is skipped and img keeps what the layout gives it; with
        // one, ic_launcher shows while loading and on error, and fit() scales the image to img's
        // size.
        if (nurse_photo != null) {
            Picasso.with(this).load(nurse_photo).fit().error(R.drawable.ic_launcher)
                    .placeholder(R.drawable.ic_launcher).into(img);
        }
        name.setText(nurse_name);
        // A missing extra is null, and string concatenation turns it into the text "null", so a
        // company "X" with no jeblevel shows "X null".
        company.setText(nurse_company+" "+nurse_jeblevel);
        skill.setText(nurse_skill);
        // The same skill text goes into both skill and skill_1, but only skill_1 is folded by
        // toggleSkill.
        skill_1.setText(nurse_skill);
        content.setText(nurse_content);
    }

    private void initViews() {
        View[] views = {layout1, layout2, back};
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other id do nothing.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.layout1:
              toggleSkill();
                break;
            case R.id.layout2:
                toggleContent();
                break;
        }

    }

    /**
     * Checks skillShown to pick the branch, hides or shows skill_1, sets the down arrow when
     * folded and the up arrow when open, and then stores the new state.
     */
    private void toggleSkill() {

        if (skillShown){
            skill_1.setVisibility(View.GONE);
            img_1.setImageResource(R.drawable.select_arrow_down);
            skillShown=false;

        }else{
            skill_1.setVisibility(View.VISIBLE);
            img_1.setImageResource(R.drawable.select_arrow_up);
            skillShown=true;

        }
    }
    /**
     * Same toggle for content, tracked by contentShown so the two sections open and close
     * independently.
     */
    private void toggleContent() {

        if (contentShown){
            content.setVisibility(View.GONE);
            img_2.setImageResource(R.drawable.select_arrow_down);
            contentShown=false;

        }else{
            content.setVisibility(View.VISIBLE);
            img_2.setImageResource(R.drawable.select_arrow_up);
            contentShown=true;

        }
    }


}
