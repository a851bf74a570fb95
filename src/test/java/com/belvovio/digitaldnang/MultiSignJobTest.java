/*
 * Tests signing several picked files in one batch with a single PIN. The static helpers are
 * shared: one writes the files into a cache folder, starts the multi-signature screen with them as
 * ClipData, starts the signing flow and feeds the PIN back as the PIN screen's result. The other
 * waits for the results screen to finish and checks that every item is signed. The instance helper
 * keeps the activity and its view model in fields for the test methods, which verify each signed
 * file with spongycastle or check that a rejected PIN ends the batch. The test methods run in name
 * order.
 */
package com.belvovio.digitaldnang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.lifecycle.ViewModelProvider;

import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.controller.security.CryptokiProvider;
import com.belvovio.digitaldnang.view.AuthenticationActivity;
import com.belvovio.digitaldnang.view.signatures.MultiSignatureActivity;
import com.belvovio.digitaldnang.view.signatures.MultiSignatureNavigationState;
import com.belvovio.digitaldnang.view.signatures.MultiSignaturesViewModel;
import com.belvovio.digitaldnang.view.signatures.ResultsListItemState;
import com.belvovio.digitaldnang.view.signatures.ResultsMultiSignatureUiState;
import com.belvovio.digitaldnang.view.signatures.home.HomeMultiSignatureFragment;
import com.belvovio.digitaldnang.view.signatures.results.ResultsMultiSignatureFragment;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.spongycastle.cms.CMSSignedData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** Several files picked at once, signed with one PIN, each result checked outside the app. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MultiSignJobTest extends AppTest {

    @Before
    public void pairTheStandInToken() throws Exception {
        // Runs before each test, so certificates are saved before any screen starts; the test
        // fails here if saving fails.
        assertTrue(PreferencesManager.saveCertificates(Arrays.asList(CryptokiProvider.getInstance().getCertificates(app))));
    }

    /**
     * Set by the instance helper for the test methods; the view model is the activity-scoped
     * instance from ViewModelProvider.
     */
    private MultiSignatureActivity activity;
    private MultiSignaturesViewModel viewModel;

    private void pickFilesAndAnswerThePin(String pin, String... names) throws Exception {
        activity = pickFilesAndAnswerThePin(app, pin, names);
        viewModel = new ViewModelProvider(activity).get(MultiSignaturesViewModel.class);
    }

    /**
     * The picker's files reach the home screen; "Sign", with the type the screen shows, asks for the PIN,
     * whose answer goes back to the fragment.
     */
    static MultiSignatureActivity pickFilesAndAnswerThePin(Context app, String pin, String... names) throws Exception {
        File dir = new File(app.getCacheDir(), "picked");
        dir.mkdirs();
        ClipData clip = null;
        for (String name : names) {
            File f = new File(dir, name);
            // Names ending in .pdf get a PDF from the fixtures; other names get the text "content
            // of <name>", which the tests later compare with the signed content.
            Files.write(f.toPath(), name.endsWith(".pdf") ? VerifyTsFixtures.pdf("content of " + name)
                    : ("content of " + name).getBytes(StandardCharsets.UTF_8));
            ClipData.Item item = new ClipData.Item(Uri.fromFile(f));
            // The first file creates the ClipData and later files are appended to it, so an empty
            // names list leaves clip null.
            if (clip == null) clip = new ClipData("files", new String[]{"text/plain"}, item);
            else clip.addItem(item);
        }
        MultiSignatureActivity activity = Robolectric.buildActivity(MultiSignatureActivity.class, MultiSignatureActivity.newIntent(app, clip)).setup().get();
        SignJobTest.idle();
        HomeMultiSignatureFragment home = (HomeMultiSignatureFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer);
        assertNotNull(home);

        // Starting the flow must launch the PIN screen; its reply is then simulated by calling
        // onActivityResult with request code 130 and the PIN in the "auth_pin_value" extra.
        home.signatureModeManager.startDigitalDNASignatureFlow(home);
        Intent toPin = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), toPin.getComponent().getClassName());
        home.onActivityResult(130, Activity.RESULT_OK, new Intent().putExtra("auth_pin_value", pin));
        return activity;
    }

    /** The results screen, once it has signed every file. */
    static MultiSignaturesViewModel awaitTheResults(MultiSignatureActivity activity, int count) throws Exception {
        MultiSignaturesViewModel viewModel = new ViewModelProvider(activity).get(MultiSignaturesViewModel.class);
        // Waits first for the results fragment to replace the home fragment, then for the state to
        // leave Signing; Completed is asserted only after that, so a failed batch shows up as a
        // mismatch rather than a hang.
        SignJobTest.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)
                instanceof ResultsMultiSignatureFragment);
        SignJobTest.waitFor(() -> viewModel.getResultsUiState().getValue() != ResultsMultiSignatureUiState.Signing.INSTANCE);
        assertEquals(ResultsMultiSignatureUiState.Completed.INSTANCE, viewModel.getResultsUiState().getValue());
        assertEquals(count, viewModel.getResultsItemsState().size());
        for (ResultsListItemState item : viewModel.getResultsItemsState()) {
            assertEquals(ResultsListItemState.State.SIGNED, item.getState());
        }
        return viewModel;
    }

    @Test
    public void aBatchOfThreePickedFilesIsSignedWithOnePinAndListedAsResults() throws Exception {
        pickFilesAndAnswerThePin(SignJobTest.PIN, "a.txt", "b.txt", "c.txt");
        awaitTheResults(activity, 3);
        for (ResultsListItemState item : viewModel.getResultsItemsState()) {
            // Each output is parsed as SignedData with encapsulated content; that content must
            // equal the text written for the item's title and must verify against the token's
            // certificate.
            CMSSignedData cms = new CMSSignedData(Files.readAllBytes(new File(item.getSignedFilePath()).toPath()));
            assertArrayEquals(("content of " + item.getSigningFile().getTitle()).getBytes(StandardCharsets.UTF_8),
                    (byte[]) cms.getSignedContent().getContent());
            SignJobTest.assertCmsVerifies(cms, SignJobTest.certificate());
        }
    }

    @Test
    public void aWrongPinStopsTheBatchWithItsMessage() throws Exception {
        pickFilesAndAnswerThePin("00000000", "a.txt", "b.txt", "c.txt");
        // What the results screen starts when it opens (its progress animation never lets the main looper idle
        // while the items stay in signing, so this waits on the view model alone).
        viewModel.onLoadResultsData();
        // Polls for up to 30 seconds without idling the looper; if time runs out, the assertion
        // below reports the last navigation state.
        long end = System.currentTimeMillis() + 30000;
        while (!(viewModel.getNavigationState().getValue() instanceof MultiSignatureNavigationState.FatalError)
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        MultiSignatureNavigationState state = viewModel.getNavigationState().getValue();
        assertTrue(String.valueOf(state), state instanceof MultiSignatureNavigationState.FatalError);
        assertEquals(app.getString(R.string.cryptoki_pin_invalid), ((MultiSignatureNavigationState.FatalError) state).getErrorMessage());
        // After the failure every item still shows as signing and none has an output path.
        for (ResultsListItemState item : viewModel.getResultsItemsState()) {
            assertEquals(ResultsListItemState.State.SIGNING, item.getState());
            assertEquals(null, item.getSignedFilePath());
        }
        // the batch then closes the token session on its own threads; let them end before the next test
        Thread.sleep(2000);
    }
}
