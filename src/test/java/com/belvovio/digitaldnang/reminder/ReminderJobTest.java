/*
 * Checks that saving certificates schedules expiry reminders as WorkManager work, and that the
 * worker posts a notification that opens Home. Each test saves generated certificates through
 * PreferencesManager and counts the enqueued work under the reminder tag. It then lets the main
 * looper run until a notification appears and checks its title, text and content intent. Setup
 * makes the app look like it runs in its own process. WorkManager's static instances are cleared
 * before and after each test, so no test reuses an instance made for another application.
 */
package com.belvovio.digitaldnang.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.belvovio.bit4signtool.models.CryptokiCertificate;
import com.belvovio.digitaldnang.AppTest;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.controller.service.PhoneStatusReceiver;
import com.belvovio.digitaldnang.view.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Certificate-expiry reminders: saving the Key's certificates schedules them through WorkManager
 * (the app's Hilt worker factory); the notification comes when due and opens Home.
 */
public class ReminderJobTest extends AppTest {

    /**
     * One day in milliseconds, kept as a long so multiples such as 365 * DAY (31 536 000 000) do
     * not overflow int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * As on a device, the app runs in the process named after its package (WorkManager runs its
     * in-process scheduler only there). WorkManager keeps its instance in a static: the one made
     * for another test's Application is dropped.
     */
    @Before
    public void inTheAppsProcess() throws Exception {
        // Set before the static instances are cleared, so a WorkManager made later in this test
        // sees this process name.
        app.getApplicationInfo().processName = app.getPackageName();
        forgetTheWorkManagerOfAnotherTestsApplication();
    }

    @After
    public void forgetTheWorkManagerOfAnotherTestsApplication() throws Exception {
        // Both static instance fields are nulled through reflection; the null target in Field.set
        // is allowed only because they are static.
        for (String name : new String[]{"sDefaultInstance", "sDelegatedInstance"}) {
            Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void aCertificateNearExpiryGivesItsNotificationEvenAfterAReboot() throws Exception {
        // A certificate ending 4 s from now yields exactly one enqueued reminder.
        PreferencesManager.saveCertificates(Collections.singletonList(certificate("Mario Rossi", 4000)));
        assertEquals(1, pending().size());

        // The boot broadcast is delivered straight to the receiver; the count staying at one shows
        // it adds no duplicate work.
        new PhoneStatusReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, pending().size());

        Notification shown = waitForNotification();
        assertEquals(app.getString(R.string.alert), shown.extras.getString(Notification.EXTRA_TITLE));
        // The text names the certificate by its common name.
        assertEquals(app.getString(R.string.certificate_expired_message, "Mario Rossi"),
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved intent behind the content PendingIntent must target Home.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void aCertificateFarFromExpiryIsRemindedTenDaysBeforeAndAnExpiredOneNot() throws Exception {
        // The certificate that expired a day ago gets no reminder. The one ending in 10 days plus
        // 4 s is reminded 10 days before, about 4 s from now. So there is one enqueued work, and
        // its message gives 10 days.
        PreferencesManager.saveCertificates(Arrays.asList(certificate("Expired", -DAY), certificate("Anna Bianchi", 10 * DAY + 4000)));
        assertEquals(1, pending().size());
        Notification shown = waitForNotification();
        assertEquals(app.getString(R.string.certificate_is_expiring_message, "Anna Bianchi", 10),
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    private List<WorkInfo> pending() throws Exception {
        // Blocks on the future of the work infos for the worker's tag.
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosByTag("alarm_notification_worker").get();
        // Only ENQUEUED work counts; running or finished work is removed from the list.
        infos.removeIf(info -> info.getState() != WorkInfo.State.ENQUEUED);
        return infos;
    }

    private List<Notification> notifications() {
        // All notifications that Robolectric's NotificationManager shadow has recorded.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * WorkManager reads the wall clock: the reminder is a few seconds away, and the main looper
     * (where WorkManager waits for it) runs until the worker has posted its notification.
     */
    private Notification waitForNotification() throws Exception {
        // Up to 200 rounds, each advancing the looper 100 ms and sleeping 100 ms of real time,
        // about 20 s in all; the loop stops as soon as any notification exists.
        for (int i = 0; i < 200 && notifications().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // Exactly one notification must have been posted.
        assertEquals(1, notifications().size());
        return notifications().get(0);
    }

    /** A certificate whose validity ends the given time from now. */
    private static CryptokiCertificate certificate(String commonName, long endsIn) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // A fresh RSA key pair for each certificate.
        KeyPair keys = generator.generateKeyPair();
        long now = System.currentTimeMillis();
        X500Name name = new X500Name("CN=" + commonName);
        // Self-signed: the same name is issuer and subject, and its own private key signs it
        // below. The serial is the current time; validity starts 365 days ago and ends endsIn from
        // now, so -DAY gives a certificate that expired a day ago.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
                new Date(now - 365 * DAY), new Date(now + endsIn), name, keys.getPublic());
        X509Certificate certificate = new JcaX509CertificateConverter()
                .getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        return new CryptokiCertificate(certificate);
    }
}
