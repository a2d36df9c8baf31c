/*
 * Sets activity_main_wrapper as the content view and leaves page loading, back presses and
 * property calls to BaseActivity.
 */
package com.ralrorio.baseproject.gui.activities;

import android.os.Bundle;
import android.view.View;

import com.garnoto.interpretar.biblia.R;

public class Main_wrapperActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_wrapper);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



    @Override
    public void setElementProperty(String property, Object value) {
        if(property==null) return;
        String[] refs=property.split("\\.");
        if(refs==null || refs.length<2) return;
        if(refs[0].equals("@wrapper")){

        }else if(!refs[0].equals("@section")){

        }
        // Names with fewer than two dot-separated parts stop above; all others reach BaseActivity
        // whatever their prefix.
        super.setElementProperty(property, value);
    }

    @Override
    public void onClick(View v) {

    }
}
