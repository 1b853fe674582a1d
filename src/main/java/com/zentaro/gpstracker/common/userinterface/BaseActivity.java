/*
 * Common base of the app's screens: it lays out a toolbar and a slide-in navigation drawer, tracks
 * whether the screen is resumed and owns one wait dialog. Subclasses call super.onCreate and then
 * inflate their own layout into the content frame. Drawer items are shown or hidden by login state
 * on each resume. A tap only records the item, and the drawer's slide callback later opens the
 * matching screen. Logout asks for confirmation, then clears the shared model's credentials and
 * trackers and returns to the start screen.
 */
package com.zentaro.gpstracker.common.userinterface;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zentaro.gpstracker.common.ApplicationEx;
import com.zentaro.gpstracker.common.Branding;
import com.zentaro.gpstracker.common.R;
import com.zentaro.gpstracker.common.model.GPSTracker;
import com.zentaro.gpstracker.common.model.Model;

/**
 * Base activity providing the toolbar, the slide-menu and the wait-indicator.
 */
public class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    public static final int ZOOM_FACTOR = 15;
    public static final int SMOOTH_DURATION = 1000;
    public static final int ALPHA_TRANSPARENT = 128;
    public static final int ALPHA_OPAQUE = 255;

    /**
     * Public so subclasses can reach the drawer, menu and toolbar built in onCreate.
     */
    public DrawerLayout _uiDrawer;
    public Menu _uiNavigationMenu;
    public NavigationView _uiNavigationView;
    public Toolbar _uiToolbar;
    public ActionBarDrawerToggle _uiToggle;

    /**
     * Id of the drawer item waiting to run; nav_username is the idle value, which
     * selectSlideMenuItem treats as nothing to do.
     */
    private int _lastMenueItemClicked;
    private Model _model;
    private Context _context;
    private Handler _hdl;
    private DialogInterface.OnClickListener logoutClickedEx = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            doLogoutEx();
        }
    };

    /**
     * At most one wait dialog exists, because showing a new one dismisses the old one first.
     */
    ProgressDialog _wait;
    /**
     * True between onResume and onPause; both wait-dialog methods act only while it is true.
     */
    boolean _visible = false;

    /**
     * Called when activity gets created.<br>
     * Creates UI-Components.<br>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared layout with the toolbar, the drawer and the content_frame that subclasses fill.
        setContentView(R.layout.view_navigation);
        _model = ApplicationEx.getApplication().getModel();
        _hdl = new Handler();

        // Toolbar
        _uiToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Removes the toolbar's start insets so the title sits directly next to the navigation
        // icon.
        _uiToolbar.setContentInsetStartWithNavigation(0);
        _uiToolbar.setTitleMargin(0, 0, 0, 0);
        setSupportActionBar(_uiToolbar);

        // ===== BUTTON_MENU
        _uiDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        _uiToggle = new ActionBarDrawerToggle(
                this, _uiDrawer, _uiToolbar, R.string.SlideMenu_Open, R.string.SlideMenu_Close);
        // Both listeners are kept: the toggle animates the icon, onDrawerChanged runs the menu item.
        _uiDrawer.addDrawerListener(_uiToggle);
        _uiDrawer.addDrawerListener(onDrawerChanged);

        _uiNavigationView = (NavigationView) findViewById(R.id.nav_view);
        // A null tint list keeps the icons' own colors instead of tinting them.
        _uiNavigationView.setItemIconTintList(null);
        _uiNavigationView.setNavigationItemSelectedListener(this);

        _uiNavigationMenu = _uiNavigationView.getMenu();

        // ----
        _context = this;
        // Starts idle so the first drawer slide opens nothing.
        _lastMenueItemClicked = R.id.nav_username;
    }

    /**
     * Called when activity will be "revisited".<br>
     * Marks the activity as visible and updates the slide-menu items.
     */
    @Override
    protected void onResume() {
        super.onResume();
        _visible = true;
        // Recomputed on each resume so the drawer follows the model's current username whenever
        // the screen returns.
        setNavigationMenuItemsVisibility();
    }

    /**
     * Called when activity gets paused/closed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dismissed before _visible is cleared, because hideWaitIndicator does
        // nothing once it is false.
        hideWaitIndicator();
        _visible = false;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the drawer icon in line with the drawer's state after creation or restore.
        _uiToggle.syncState();
    }

    /**
     * Returns whether the activity is currently resumed.
     *
     * @return _visible
     */
    public boolean isVisible() {
        return _visible;
    }

    /**
     * Shows wait-indicator.
     */
    public void showWaitIndicator() {
        // While paused nothing is shown, so work started then runs without a dialog.
        if (_visible) {
            if (_wait != null) {
                _wait.dismiss();
            }
            _wait = ProgressDialog.show(this,
                    Branding.getString(R.string.Main_Title),
                    Branding.getString(R.string.Common_Wait));
        }
    }

    /**
     * Hides wait-indicator.
     */
    public void hideWaitIndicator() {
        if (_visible) {
            if (_wait != null) {
                _wait.dismiss();
            }

            _wait = null;
        }
    }

    /**
     * Logged in means the model's username is non-null and non-empty. In that case this method
     * also sets the username item's title to the welcome text, with the name in bold and colored
     * from branding_color_focus.
     */
    private boolean isLogged() {
        boolean logged = true;

        if ((_model.getUsername() != null) && (_model.getUsername().length() > 0)) {
            /* Write custom welcome text in menu view */
            String welcomeUser = String.format(
                    getString(R.string.SlideMenu_Welcome),
                    "<font color="+ Color.parseColor("#" + Integer.toHexString(getResources().getColor(R.color.branding_color_focus)))+"><bold>" +
                            _model.getUsername() + "</bold></font>");
            _uiNavigationMenu.findItem(R.id.nav_username).setTitle(Html.fromHtml(welcomeUser));

        } else {
            logged = false;
        }

        return logged;
    }

    private void setNavigationMenuItemsVisibility() {
        // Setup view according to the login state
        _uiNavigationMenu.findItem(R.id.nav_username).setVisible(isLogged());
        // Logged-in users see name, devices, new device and logout; others see start, login and
        // register. Each line calls isLogged again, which rebuilds the welcome title.
        _uiNavigationMenu.findItem(R.id.nav_start).setVisible(!isLogged());
        _uiNavigationMenu.findItem(R.id.nav_main_devices).setVisible(isLogged());
        _uiNavigationMenu.findItem(R.id.nav_new_device).setVisible(isLogged());
        _uiNavigationMenu.findItem(R.id.nav_login).setVisible(!isLogged());
        _uiNavigationMenu.findItem(R.id.nav_register).setVisible(!isLogged());
        _uiNavigationMenu.findItem(R.id.nav_logout).setVisible(isLogged());
    }

    /**
     * Logs out current user.<br>
     */
    private void doLogout() {
        // Only asks for confirmation: OK runs doLogoutEx through logoutClickedEx, and Cancel
        // simply closes the dialog.
        AlertDialog.Builder bld = new AlertDialog.Builder(this);

        bld.setTitle(Branding.getString(R.string.Logout_Title));
        bld.setMessage(Branding.getString(R.string.Logout_Message));
        bld.setPositiveButton(Branding.getString(R.string.Common_Ok), logoutClickedEx);
        bld.setNegativeButton(Branding.getString(R.string.Common_Cancel), null);
        bld.show();
    }

    private void doLogoutEx() {
        _model.setUsername(null);
        _model.setPassword(null);

        // Walks from the last index down so a removal does not shift the items still to visit;
        // afterwards the tracker list is empty.
        for (int i = _model.getGpstrackers().size() - 1; i >= 0; i--) {
            GPSTracker gpst = _model.getGpstrackers().get(i);
            _model.getGpstrackers().remove(gpst);
        }

        ApplicationEx.getApplication().setModel();

        // After clearing, the start screen is opened and this screen finishes.
        Intent intent = new Intent(getApplicationContext(), StartActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Called if the user clicks on a menu item from the slide-menu. Only sets the value of the last clicked menu item. The
     * action is done later in selectSlideMenuItem().
     *
     * @param menuItem the menu item that has been clicked
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Close drawer
        _uiDrawer.closeDrawer(GravityCompat.START);

        // Call corresponding action
        _lastMenueItemClicked = menuItem.getItemId();

        // Returning false leaves the tapped item unhighlighted in the drawer.
        return false;
    }

    /**
     * Called while the slide-menu slides. Runs the action of the last clicked menu item via selectSlideMenuItem().
     */
    DrawerLayout.DrawerListener onDrawerChanged = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // Called on every slide step, but only the first call after a tap finds a pending
            // item, because selectSlideMenuItem resets it. For example, tapping Login starts the
            // close animation, the first slide step posts the Login launch, and later steps find
            // nav_username and do nothing.
            selectSlideMenuItem();
        }

        @Override
        public void onDrawerOpened(View drawerView) {
        }

        @Override
        public void onDrawerClosed(View drawerView) {
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    };


    /**
     * Opens the activity whichs menu item has been processed in onNavigationItemSelected
     */
    private void selectSlideMenuItem() {
        // The action is posted to the main looper instead of running inside the slide callback.
        Handler parHandler = new Handler(_context.getMainLooper());
        final int menuItemId = _lastMenueItemClicked;
        // Read and reset before posting so that later slide steps cannot start the same screen
        // again.
        _lastMenueItemClicked = R.id.nav_username;
        Runnable parRunnable = new Runnable() {
            @Override
            public void run() {

                boolean processed = true;
                Intent parIntent = null;
                Intent parIntentBase = new Intent(_context, StartActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                // Select correct activity to open
                if (menuItemId == R.id.nav_username) {
                    // The welcome item, which is also the idle value, opens nothing.
                    processed = false;
                } else if (menuItemId == R.id.nav_start) {
                    parIntent = parIntentBase;
                } else if (menuItemId == R.id.nav_new_device) {
                    parIntent = new Intent(_context, AddActivity.class);
                } else if (menuItemId == R.id.nav_main_devices) {
                    parIntent = new Intent(_context, MainActivity.class);
                } else if (menuItemId == R.id.nav_login) {
                    parIntent = new Intent(_context, LoginActivity.class);
                } else if (menuItemId == R.id.nav_register) {
                    parIntent = new Intent(_context, RegisterActivity.class);
                } else if (menuItemId == R.id.nav_website) {
                    parIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + getString(R.string.Branded_Website)));
                } else if (menuItemId == R.id.nav_logout) {
                    // Logout opens only the confirmation dialog, not an activity.
                    processed = false;
                    doLogout();
                }

                if (processed) {

                    // Open start activity before to force reinitialization if current activity is already the start activity/fragment
                    startActivity(parIntentBase);
                    // No transition animation, so the intermediate jump to the start screen is not
                    // visible.
                    overridePendingTransition(0, 0);

                    // Open activity/fragment if it is not the start activity
                    if (parIntent != parIntentBase) {
                        // For nav_start parIntent is the same object, so StartActivity starts only
                        // once; for the other items the target opens on top of the start screen.
                        startActivity(parIntent);
                    }
                }
            }
        };
        parHandler.post(parRunnable);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer is closed.
        if (_uiDrawer != null && _uiDrawer.isDrawerOpen(GravityCompat.START)) {
            _uiDrawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
