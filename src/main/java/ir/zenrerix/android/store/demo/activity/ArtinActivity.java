/*
 * Shows an info screen whose text comes from G.zenrerix_text, with the shared drawer menu and a
 * button that opens a fixed web address. xmlInit binds the views before activitySet registers the
 * click handlers, and onClick dispatches on the clicked view's id.
 */
package ir.zenrerix.android.store.demo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.rey.material.widget.LinearLayout;

import ir.zenrerix.android.store.demo.R;
import ir.zenrerix.android.store.demo.global.G;
import ir.zenrerix.android.store.demo.helper.IranSansTextView;

public class ArtinActivity extends ActivityEnhanced implements View.OnClickListener
{

    //xml
    private LinearLayout liniDrawerIcon;
    private LinearLayout btnArtin;
    private IranSansTextView txtArtin;

    //class
    private Intent start;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artin);
        menuInit();
        xmlInit();
        activitySet();
    }

    private void xmlInit()
    {
        liniDrawerIcon = (LinearLayout) findViewById(R.id.liniDrawerIcon);
        btnArtin = (LinearLayout) findViewById(R.id.btnArtin);
        txtArtin = (IranSansTextView) findViewById(R.id.txtArtin);
    }

    private void activitySet()
    {
        liniDrawerIcon.setOnClickListener(this);
        btnArtin.setOnClickListener(this);
        txtArtin.setText(G.zenrerix_text);
        menuRegister();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.liniDrawerIcon:
                // menu may be null, so the drawer is opened only when it exists.
                if (menu != null)
                    menu.showMenu();
                break;
            case R.id.btnArtin:
                // ACTION_VIEW with an http URI lets the system choose an app to open it;
                // startActivity throws ActivityNotFoundException if none can.
                start = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.demo-studio.example"));
                startActivity(start);
                break;
        }
    }

}
