/*
 * Drives the app's launch path and main screen under Robolectric, with Host doing the device's
 * part: it answers permission requests, starts the activities the app asks for through follow, and
 * advances the main looper with settle. Each test performs one user action and then checks what it
 * leaves behind. That can be the stored consent status, the toolbar title, the rate-dialog keys in
 * SharedPrefManager's preferences, the intents started for the store and for mail, or whether an
 * activity is finishing. navItem reaches drawer entries through the NavigationView's menu, so
 * tests call onNavigationItemSelected directly without opening the drawer.
 */
package com.drareno.drareno;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.drareno.drareno.activities.ConsentActivity;
import com.drareno.drareno.activities.ConsentSettingsActivity;
import com.drareno.drareno.activities.ContactActivity;
import com.drareno.drareno.activities.MainActivity;
import com.drareno.drareno.activities.SearchActivity;
import com.drareno.drareno.activities.SplasherActivity;
import com.drareno.drareno.support.PlayerRev;
import com.drareno.drareno.utils.SharedPrefManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launch, consent, main screen, drawer, rate, contact, back, ads.
 */
public class StartTest extends AppTestBase {

    @Test
    public void grantedLaunchAsksConsentStoresItAndOpensMain() {
        final MainActivity main = startMain();
        assertNotNull(main);
        // The test expects the consent step that startMain passes through to have stored
        // NON_PERSONALIZED, and the toolbar to show the home title.
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(main).getConsentStatus());
        assertEquals("HD Melody", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void refusedPermissionsShowTheDialogWhoseRetryAsksAgainAndDismissCloses() {
        // launch resolves the package's launcher intent, builds that activity through setup and
        // settles, so the splash has already made its permission request here.
        final Activity splash = Host.launch();
        // With false, every result is PERMISSION_DENIED. The result goes back through
        // receiveResult, as if it came from the system's permission screen.
        Host.answerPermissions(splash, false);
        final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // nextStartedActivity skips intents carrying the permission-request action, so null means
        // the splash opened no screen of its own.
        assertNull(Host.nextStartedActivity());

        // The request object is kept so that identity can be compared: a different object after
        // the retry shows that a new request was made.
        final Object firstRequest = shadowOf(splash).getLastRequestedPermission();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertNotSame(firstRequest, shadowOf(splash).getLastRequestedPermission());
        assertNull(Host.nextStartedActivity());
        assertFalse(splash.isFinishing());

        // The retry's request is refused too, so the dialog comes back; its negative button must
        // finish the splash without starting anything.
        Host.answerPermissions(splash, false);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle();
        assertTrue(splash.isFinishing());
        assertNull(Host.nextStartedActivity());
    }

    @Test
    public void permissionsGrantedOnRetryOpenConsent() {
        final Activity splash = Host.launch();
        Host.answerPermissions(splash, false);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        // Granting also marks the permissions as granted on the application's shadow, so later
        // checks in the app see them.
        Host.answerPermissions(splash, true);
        // follow settles, takes the next started intent and builds that activity.
        assertTrue(Host.follow() instanceof ConsentActivity);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedConsentSkipsTheChoice() {
        // The status is stored before ConsentActivity is built, so its setup already sees a choice
        // and forwards to MainActivity.
        ConsentInformation.getInstance(Host.app()).setConsentStatus(ConsentStatus.PERSONALIZED);
        final Activity consent = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        assertTrue(Host.follow() instanceof MainActivity);
        assertTrue(consent.isFinishing());
    }

    @Test
    public void settingsChangesTheConsentAndBannersThenAskNonPersonalised() {
        final MainActivity main = startMain();
        // Called with the menu item directly; the drawer itself is never opened.
        main.onNavigationItemSelected(navItem(main, R.id.navSettings));
        final Activity settings = Host.follow();
        assertTrue(settings instanceof ConsentSettingsActivity);
        // Each radio click must store its status at once, with no confirm step.
        settings.findViewById(R.id.rbPersonalized).performClick();
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(main).getConsentStatus());
        settings.findViewById(R.id.rbNonPersonalized).performClick();
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(main).getConsentStatus());

        // The banner asks with the non-personalised extras, gets no ad and its container hides.
        final Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // settle runs the banner's ad request on the main looper before the container is checked.
        Host.settle();
        final LinearLayout adContainer = search.findViewById(R.id.llAdView);
        assertEquals(View.GONE, adContainer.getVisibility());
        final com.google.android.gms.ads.AdView banner = (com.google.android.gms.ads.AdView) adContainer.getChildAt(0);
        // The AdMob adapter's extras carry npa set to "1", the flag that marks a non-personalised
        // request.
        assertEquals("1", banner.getLastAdRequest()
                .getNetworkExtrasBundle(com.google.ads.mediation.admob.AdMobAdapter.class).getString("npa"));
        assertFalse(PlayerRev.showInterstitialAd());
    }

    @Test
    public void splasherOpensMainAfterItsDelay() {
        // setup runs the activity up to resume; no intent is started yet because the move to
        // MainActivity is delayed.
        final Activity splasher = Robolectric.buildActivity(SplasherActivity.class).setup().get();
        assertNull(Host.nextStartedActivity());
        // Advances the paused main looper's clock by 800 ms; a delay longer than that would leave
        // no started intent and fail the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(MainActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
        assertTrue(splasher.isFinishing());
    }

    @Test
    public void rateDialogShowsFromTheThirdStartAndLaterResetsTheCount() {
        // Seeded with 1: one start raises it to 2 and shows no dialog, while thirdStartDialog
        // seeds 2 so that its start is the third.
        SharedPrefManager.getSharedPrefs(Host.app()).edit().putInt("total_opened", 1).commit();
        startMain();
        assertEquals(2, SharedPrefManager.getSharedPrefs(Host.app()).getInt("total_opened", 0));
        final android.support.v7.app.AlertDialog dialog = thirdStartDialog();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Host.settle();
        // The default is -1 so that a missing key cannot pass as the expected 0.
        assertEquals(0, SharedPrefManager.getSharedPrefs(Host.app()).getInt("total_opened", -1));

        // The positive button sets never_show_flag and opens the store's market URI.
        thirdStartDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertTrue(SharedPrefManager.getSharedPrefs(Host.app()).getBoolean("never_show_flag", false));
        assertTrue(Host.nextStartedActivity().getData().toString().startsWith("market://details?id="));

        // A tap on the stars opens the store once and closes the dialog.
        SharedPrefManager.getSharedPrefs(Host.app()).edit().putBoolean("never_show_flag", false).commit();
        // The flag is cleared first, otherwise the third start would show no dialog to tap.
        final android.support.v7.app.AlertDialog dialogTapped = thirdStartDialog();
        // Down, move and up at (5, 5) form one tap on the rating bar.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            dialogTapped.findViewById(R.id.ratingBar).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
        }
        Host.settle();
        assertFalse(dialogTapped.isShowing());
        assertTrue(SharedPrefManager.getSharedPrefs(Host.app()).getBoolean("never_show_flag", false));
        assertTrue(Host.nextStartedActivity().getData().toString().startsWith("market://details?id="));
        // A second null read proves that the tap started the store only once.
        assertNull(Host.nextStartedActivity());
    }

    /**
     * Seeds the counter with 2, builds a new MainActivity, and settles so that the dialog it posts
     * is showing. The dialog is the support-library AlertDialog, so it is read through
     * ShadowDialog rather than ShadowAlertDialog.
     */
    private android.support.v7.app.AlertDialog thirdStartDialog() {
        SharedPrefManager.getSharedPrefs(Host.app()).edit().putInt("total_opened", 2).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        return (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    @Test
    public void drawerRateAndContactOpenTheirScreens() {
        final MainActivity main = startMain();
        main.onNavigationItemSelected(navItem(main, R.id.navRateUs));
        final Intent store = Host.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link must end with this app's own package id.
        assertTrue(store.getData().toString().endsWith("id=com.drareno.drareno"));

        main.onNavigationItemSelected(navItem(main, R.id.navContactUs));
        final Activity contact = Host.follow();
        assertTrue(contact instanceof ContactActivity);

        // An empty message shows an error and sends nothing; a message goes out as mailto.
        contact.findViewById(R.id.btSend).performClick();
        // A non-null error on the field is how the empty message is rejected; no intent follows.
        assertNotNull(((EditText) contact.findViewById(R.id.etMessage)).getError());
        assertNull(Host.nextStartedActivity());
        ((EditText) contact.findViewById(R.id.etMessage)).setText("Hello");
        contact.findViewById(R.id.btSend).performClick();
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does, so the
        // mail intent is read from there.
        final Intent email = Host.nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:contact@songsite.example", email.getData().toString());
        assertEquals("Hello", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backClosesDrawerPopsSectionsAndSecondBackExits() {
        final MainActivity main = startMain();
        final DrawerLayout drawer = main.findViewById(R.id.drawerMain);
        final Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Opened without animation so it is open at once; the close on back animates, so waitFor
        // keeps settling for up to ten seconds until it is shut.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        assertTrue(Host.waitFor(() -> !drawer.isDrawerOpen(GravityCompat.START)));

        // Opening a section changes the toolbar title; back must return to home and check the home
        // menu item again.
        main.onNavigationItemSelected(navItem(main, R.id.navDownloads));
        Host.settle();
        assertEquals("Downloads", toolbar.getTitle().toString());
        main.onBackPressed();
        Host.settle();
        assertEquals("HD Melody", toolbar.getTitle().toString());
        assertTrue(navItem(main, R.id.navHome).isChecked());

        // At home it takes two back presses to finish: the first must leave the activity running.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Looks the entry up by id in the navigation menu; findItem returns null for an id that is not
     * in it.
     */
    static android.view.MenuItem navItem(MainActivity main, int id) {
        return ((android.support.design.widget.NavigationView) main.findViewById(R.id.navMain)).getMenu().findItem(id);
    }
}
