/*
 * Floating round button labelled 版本 that opens the experiment version list when tapped. Each of
 * the three constructors calls init. init makes the button its own click listener and applies the
 * background drawable, 17sp blue centred text and a raised elevation. onClick starts
 * ExperimentVarListActivity from the button's context.
 */
package com.netease.mobidroid.abtest;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.annotation.RestrictTo;

import ne.sc.scadj.R;

/**
 * AB测显示的漂浮按钮
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class VersionButton extends androidx.appcompat.widget.AppCompatButton implements View.OnClickListener {

    public VersionButton(Context context) {
        super(context);
        init();
    }

    /**
     * setElevation and setTranslationZ exist only from API 21, which is why init carries this
     * requirement.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void init() {
        this.setOnClickListener(this);
        this.setBackgroundResource(R.drawable.da_round_button);
        this.setText("版本");
        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        this.setTextColor(Color.parseColor("#FF0076FF"));
        this.setGravity(Gravity.CENTER);
        // Elevation and translation Z take pixel values, not dp.
        this.setElevation(6);
        this.setTranslationZ(4);
    }

    @Override
    public void onClick(View v) {
        ExperimentVarListActivity.start(getContext());
    }

    public VersionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VersionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

}
