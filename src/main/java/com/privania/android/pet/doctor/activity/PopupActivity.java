/*
 * A title-less confirmation screen that shows an optional "tip" extra. It finishes with RESULT_OK
 * through clickCommit or RESULT_CANCELED through clickCancel. Both handlers take a View, the
 * signature a layout onClick attribute expects.
 */
package com.privania.android.pet.doctor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.privania.android.pet.doctor.R;

public class PopupActivity extends Activity {

    private Button   cancelBtn;
    private Button   commitBtn;
    private TextView tipTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        tipTv = (TextView)findViewById(R.id.tv_tip);
        cancelBtn = (Button)findViewById(R.id.btn_cancel);
        commitBtn = (Button)findViewById(R.id.btn_commit);
        String tip = getIntent().getStringExtra("tip");
        // A missing or empty tip leaves the layout's own text in place.
        if (!TextUtils.isEmpty(tip)) {
            tipTv.setText(tip);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that no child view consumes closes the popup without setting a result, and the
        // caller then receives RESULT_CANCELED.
        finish();
        return super.onTouchEvent(event);
    }

    public void clickCancel(View v) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public void clickCommit(View v) {
        setResult(Activity.RESULT_OK);
        finish();
    }

}
