package ir.zenrerix.android.store.demo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rey.material.widget.LinearLayout;

import ir.zenrerix.android.store.demo.R;
import ir.zenrerix.android.store.demo.global.G;
import ir.zenrerix.android.store.demo.helper.IranSansTextView;

import java.util.Calendar;

public class AboutActivity extends ActivityEnhanced implements View.OnClickListener {

    private Intent start;
    private LinearLayout liniDrawerIcon;
    private IranSansTextView txtAbout2, txtCopyRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Must follow setContentView and come before activitySet, because menuAbout dereferences
        // the menu's views.
        menuInit();
        xmlInit();
        activitySet();
    }


    private void xmlInit() {
        liniDrawerIcon = (LinearLayout) findViewById(R.id.liniDrawerIcon);
        txtAbout2 = (IranSansTextView) findViewById(R.id.txtAbout2);
        txtCopyRight = (IranSansTextView) findViewById(R.id.txtCopyRight);
    }

    private void activitySet() {

        liniDrawerIcon.setOnClickListener(this);
        txtAbout2.setText(G.about_text);
        // The end year is the current calendar year, after the fixed start year.
        txtCopyRight.setText("Copyright" + "\u00A9" + "  2017-" + Calendar.getInstance().get(Calendar.YEAR) + " " + G.app_name);
        // Marks About as the active row in the menu built by menuInit.
        menuAbout();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.liniDrawerIcon:
                // menu stays null if menuInit was never called, so the drawer button then does
                // nothing.
                if(menu!=null) {
                    menu.showMenu();
                }
                break;
        }
    }


}
