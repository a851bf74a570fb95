package com.belvovio.digitaldnang;

import static org.junit.Assert.assertTrue;

import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.controller.security.CryptokiProvider;
import com.belvovio.digitaldnang.view.signatures.MultiSignaturesViewModel;
import com.belvovio.digitaldnang.view.signatures.ResultsListItemState;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Several PDFs signed at once with no tap on the type: the PAdES that the screen shows from the start.
 * A class of its own, as Compose's main dispatcher serves only the first test that composes in a JVM.
 */
public class MultiSignPadesJobTest extends AppTest {

    @Test
    public void pdfsAloneAreSignedAsThePadesTheScreenShowsFromTheStart() throws Exception {
        assertTrue(PreferencesManager.saveCertificates(Arrays.asList(CryptokiProvider.getInstance().getCertificates(app))));
        MultiSignaturesViewModel results = MultiSignJobTest.awaitTheResults(
                MultiSignJobTest.pickFilesAndAnswerThePin(app, SignJobTest.PIN, "d.pdf", "e.pdf"), 2);
        for (ResultsListItemState item : results.getResultsItemsState()) {
            assertTrue(item.getSignedFilePath(), item.getSignedFilePath().endsWith(".pdf"));
            SignJobTest.checkPades(Files.readAllBytes(new File(item.getSignedFilePath()).toPath()), SignJobTest.certificate());
        }
    }
}
