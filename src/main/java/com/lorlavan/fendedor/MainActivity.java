package com.lorlavan.fendedor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.lorlavan.fendedor.fragments.navigation.OnFragmentInteractionListener;
import com.lorlavan.fendedor.fragments.navigation.SettingFragment;
import com.lorlavan.fendedor.fragments.tutorial.Tutorial5;

/**
 * The launcher: the help pager above the settings list, with the splash screen over it on first
 * start. Starts the monitoring service when auto start is on.
 */
public class MainActivity extends AppCompatActivity implements OnFragmentInteractionListener {
    private ViewPagerHandling viewPagerHandling;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved fragments are not restored: the pager and settings fragments need this
        // activity's views and adapter, so each creation builds them anew.
        super.onCreate(null);
        Utility.initializeSharedPreference(this);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            startActivity(new Intent(this, SplashScreen.class));
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.settingContainer, new SettingFragment()).commit();
        viewPagerHandling = new ViewPagerHandling(this);
        viewPagerHandling.setOnFragmentInteractionListener(this);
        if (!Utility.getHelpStatus()) {
            viewPagerHandling.hide();
        }
        if (Utility.isAutoStart(this)) {
            startService(new Intent(this, WhistleMonitoringService.class));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.action_help, Menu.NONE, R.string.help_toggle);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_help) {
            if (viewPagerHandling.isHidden()) {
                viewPagerHandling.show();
            } else {
                viewPagerHandling.hide();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction(Fragment senderFragment, int requestCode) {
        if (requestCode == Tutorial5.GETSTART_TUTE_6_REQUEST_CODE) {
            viewPagerHandling.viewPager.setCurrentItem(5);
        }
    }
}
