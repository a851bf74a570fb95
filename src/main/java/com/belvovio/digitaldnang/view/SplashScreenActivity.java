/*
 * Splash screen that asks the deep-link service for a pending link as soon as it is created. With
 * a link, it opens BrowserActivity over its parent stack. Otherwise, after one second, it animates
 * the logo away and opens pairing or home, with the privacy screen in front until its dialog has
 * been shown. The completion and success listeners both go through handleDeepLink, and failure
 * goes straight to goToHome. The handlingDeepLink flag and the startingNextActivity latch make
 * these repeated callbacks produce only one browser launch and one exit animation.
 */
package com.belvovio.digitaldnang.view;

import android.animation.Animator;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belvovio.bms.bit4crash.Bit4Crash;
import com.belvovio.bms.bit4deeplink.Bit4DeepLink;
import com.belvovio.bms.bit4deeplink.models.PendingDeepLinkData;
import com.belvovio.bms.core.tasks.OnCompleteListener;
import com.belvovio.bms.core.tasks.OnFailureListener;
import com.belvovio.bms.core.tasks.OnSuccessListener;
import com.belvovio.bms.core.tasks.ResultTask;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.controller.utils.Runner;
import com.belvovio.digitaldnang.data.preferences.repository.DigitalDNAPreferencesRepository;
import com.belvovio.digitaldnang.view.home.models.HomeUiStateModel;
import com.belvovio.digitaldnang.view.privacydatausages.ui.PrivacyDataUsagesActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class SplashScreenActivity extends Hilt_SplashScreenActivity {

    @Inject
    Bit4Crash crashService; // proprietà richiesta da Dagger2

    @Inject
    Bit4DeepLink deepLinkService;

    /**
     * Set once a browser launch begins and checked again at the end of the exit animation, so home
     * is not started over a deep link. A failed lookup resets it to false.
     */
    private boolean handlingDeepLink = false;
    /**
     * One-way latch: goToHome sets it to true and nothing resets it, so the exit animation runs at
     * most once per activity.
     */
    private AtomicBoolean startingNextActivity = new AtomicBoolean(false);
    /**
     * Kept in a field so the completion listener can read the result from the task itself.
     */
    private ResultTask<PendingDeepLinkData> deepLinkTask;

    @Inject DigitalDNAPreferencesRepository prefsRepository;

    /**
     * Read only by getNextActivityClass to choose between pairing and home.
     */
    private HomeUiStateModel uiStateModel = new HomeUiStateModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        configureDeepLink();
    }

    //Se pendingDeepLinkData.getLink() != null, devo partire direttamente con BrowserActivity
    private synchronized void handleDeepLink(PendingDeepLinkData pendingDeepLinkData) {
        // A null result and a result without a link both take the delayed home path.
        Uri link = pendingDeepLinkData != null ? pendingDeepLinkData.getLink() : null;
        if (link != null) {
            // Both the completion and the success listeners can call this with the same link, so
            // only the first call launches the browser.
            if (handlingDeepLink) {
                return;
            }
            handlingDeepLink = true;
            Intent intent = new Intent(SplashScreenActivity.this, BrowserActivity.class);
            intent.putExtra("web_link", link.toString());
            // The parent activities of BrowserActivity are put on the back stack under it. The
            // splash itself is not finished on this path.
            TaskStackBuilder.create(SplashScreenActivity.this)
                    .addNextIntentWithParentStack(intent)
                    .startActivities();
        } else {
            // Waits 1000 ms before leaving. If both listeners reach this branch, two delays are
            // scheduled, and the latch in goToHome keeps only the first.
            Runner.runDelayed(new Runnable() {
                @Override
                public void run() {
                    goToHome();
                }
            }, 1000);
        }
    }

    private void configureDeepLink(){
        deepLinkTask = deepLinkService.getDeepLink(SplashScreenActivity.this, getIntent())
                        .addOnCompleteListener(new OnCompleteListener() {
                            @Override
                            public void onComplete() {
                                    // Reads the result from the stored task and does nothing if
                                    // the field has not been set.
                                    if(deepLinkTask != null)
                                        handleDeepLink(deepLinkTask.getResult());
                            }
                        })
                        .addOnSuccessListener(new OnSuccessListener<PendingDeepLinkData>() {
                            @Override
                            public void onSuccess(PendingDeepLinkData pendingDeepLinkData) {
                                handleDeepLink(pendingDeepLinkData);
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Throwable throwable) {
                                handlingDeepLink = false;
                                crashService.log((Exception) throwable);
                                // A failed lookup still moves on to the next screen instead of
                                // leaving the splash showing.
                                goToHome();
                            }
                        });
        // Started only after all three listeners are attached, so no callback can be missed.
        deepLinkTask.execute();
    }

    private synchronized void goToHome() {
        // Checked and set inside a synchronized method, so two callers cannot both get past the
        // latch.
        if(startingNextActivity.get()){
            return;
        }
        startingNextActivity.set(true);
        // Views are changed on the UI thread because the callers may run on the delay runner's or
        // the task's thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.imageView).setVisibility(View.GONE);
                findViewById(R.id.footerView).setVisibility(View.GONE);
                ImageView logoIcon = findViewById(R.id.imageView2);

                // In 500 ms the logo's scale grows by 3, from 1 to 4 if it starts unscaled, while
                // its alpha fades to 0. The next screen starts when this ends.
                logoIcon.animate()
                        .setDuration(500)
                        .scaleXBy(3)
                        .scaleYBy(3)
                        .alpha(0f)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {}

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        Intent intent = getNextActivityIntent();
                                        // When the device is not paired, the next intent, whether
                                        // privacy, pairing or home, carries open_homepage=true.
                                        if(!PreferencesManager.checkPairingStatus()){
                                            intent.putExtra("open_homepage", true);
                                        }
                                        // If a deep-link launch started during the animation, home
                                        // is not opened and the splash is not finished.
                                        if (!handlingDeepLink) {
                                            startActivity(intent);
                                            // Turns off the window transition, so the fading logo
                                            // leads straight into the next screen.
                                            overridePendingTransition(0, 0);
                                            finish();
                                        }

                                    }
                                });

                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {}

                            @Override
                            public void onAnimationRepeat(Animator animation) {}
                        });

            }
        });
    }

    private Class<?> getNextActivityClass() {

        // Goes to pairing when the device is unpaired and either there is no remote profile or
        // there is a DigitalDNAKey profile. For example, unpaired with a remote profile but no key
        // profile goes to home.
        if(!PreferencesManager.checkPairingStatus() && (!uiStateModel.hasRemoteProfile() || uiStateModel.hasDigitalDNAKeyProfile()))
            return DevicePairingActivity.class;

        return HomeActivity.class;
    }


    private Intent getNextActivityIntent() {
        final Class<?> nextActivityClass = getNextActivityClass();
        Intent nextActivityIntent;
        // Until the privacy dialog has been shown, the privacy screen comes first and is told
        // whether home is the destination after it.
        if (!prefsRepository.getPrivacyDataUsagesDialogAlreadyShown()) {
            nextActivityIntent = PrivacyDataUsagesActivity.newIntent(this, nextActivityClass.equals(HomeActivity.class));
        } else {
            nextActivityIntent = new Intent(this, nextActivityClass);
        }
        return nextActivityIntent;
    }
}
