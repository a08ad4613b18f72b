package com.zalraria.magbear;

import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.zalraria.magbear.ui.SearchMainFragment;
import com.zalraria.magbear.ui.SettingFragment;

import java.io.IOException;
import java.io.StringWriter;

import app.callbacks.RequestCallbacks;
import net.jalvovia.NetworkHolder;

import search.SearchCallbacks;

/**
 * Holds the search and settings tabs in one container and, on every creation, sends a login
 * request carrying the device id.
 */
public class MainActivity extends AppCompatActivity {

    public BottomNavigationView bottomNavigation;
    public NetworkHolder apiClient;

    public SearchMainFragment searchFragment = new SearchMainFragment();
    public SettingFragment settingFragment = new SettingFragment();

    // Index of the default tab, 0 is the first tab (search)
    public static final int DEFAULT_TAB = 0;

    // Current active fragment
    public Fragment currentFragment = searchFragment;

    /**
     * A fragment that is already added is reused and never added a second time. Calling this with
     * the fragment that is already current does nothing.
     */
    public final void switchFragment(Fragment target) {
        if (currentFragment == target) return; //target is the same as current.

        FragmentManager fout = getSupportFragmentManager();
        FragmentTransaction ft = fout.beginTransaction();

        if (target.isAdded()) {
            // The target has already been added: hide the current one and show the target
            ft.hide(currentFragment);
            ft.show(target);
        } else {
            // The target is not added yet: hide the current one and add the target
            ft.hide(currentFragment);
            ft.add(R.id.main_fragment_container, target, null);
        }
        // Commit the transaction
        ft.commit();
        // Set only after the transaction is committed. The next switch acts on currentFragment
        // first, so it must always name the fragment that is on screen.
        currentFragment = target;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bottomNavigation = findViewById(R.id.bottom_navigation);
        apiClient = new NetworkHolder();

        // Stored on NetworkHolder before the body is built, because the login data reads the id back
        // from there.
        NetworkHolder.deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Send the login request with the device id
        SearchCallbacks loginCallback = new SearchCallbacks(18, this);
        // The resulting body is compact JSON, e.g. {"cmd":"login","data":{"device_id":"<id>"}}.
        JsonObject data = new JsonObject();
        data.addProperty("device_id", NetworkHolder.deviceId);
        JsonObject request = new JsonObject();
        request.addProperty("cmd", "login");
        request.add("data", data);
        Gson gson = apiClient.gson;
        StringWriter writer = new StringWriter();
        try {
            // A StringWriter never throws IOException on write. The checked exception is rethrown
            // unchecked, so onCreate would fail rather than send a partial body.
            gson.toJson(request, gson.newJsonWriter(writer));
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
        String body = writer.toString();
        Log.d("@@ApiClient", "Login Request URL: http://api.service.example:3331/app, Body: " + body);
        RequestCallbacks responseCallback = new RequestCallbacks(apiClient, loginCallback, 16);
        // The reply goes to responseCallback, which wraps loginCallback. Nothing later in this
        // method uses it.
        apiClient.apiClient.postJson(body, responseCallback);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 1. Add both fragments to the container, the settings one hidden
        transaction.add(R.id.main_fragment_container, settingFragment, "settings");
        transaction.hide(settingFragment);
        transaction.add(R.id.main_fragment_container, searchFragment, "search");
        // 2. Commit the transaction
        // On a fresh start only: after a recreation the manager has restored both fragments, and
        // they are reused instead of being added a second time
        if (savedInstanceState == null) {
            transaction.commit();
        } else {
            searchFragment = (SearchMainFragment) fragmentManager.findFragmentByTag("search");
            settingFragment = (SettingFragment) fragmentManager.findFragmentByTag("settings");
            currentFragment = settingFragment.isHidden() ? searchFragment : settingFragment;
        }

        // BottomNavigationView click event processing
        bottomNavigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // An item id that is not handled leaves this null, so the selection is
                        // rejected.
                        Fragment targetFragment = null;
                        int itemId = item.getItemId();

                        // Select the target Fragment based on the clicked menu Item ID
                        if (itemId == R.id.nav_search) {
                            targetFragment = searchFragment;
                        }
                        else if (itemId == R.id.nav_setting) {
                          targetFragment = settingFragment;
                        }


                        // If a Fragment has been selected, perform the switching operation
                        if (targetFragment != null) {
                            // Reselecting the current tab still returns true, because
                            // switchFragment simply returns early.
                            switchFragment(targetFragment);
                            return true; // Return true to indicate successful processing
                        }

                        return false; // Return false if switching not required or not processed
                    }
        });


        // Runs only on a fresh start. This matches currentFragment's initial value of
        // searchFragment and DEFAULT_TAB of 0.
        if (savedInstanceState == null) {
            FragmentManager childFragmentManager = getSupportFragmentManager();
            FragmentTransaction addTransaction = childFragmentManager.beginTransaction();
            addTransaction.show(searchFragment); // Ensure the default fragment is shown
            addTransaction.commit();
        }
    }
}
