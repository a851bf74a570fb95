/*
 * Drives FilePreviewActivity under Robolectric with the preview action and checks what its share
 * button hands out. A CAdES .p7m is first made with VerifyTsFixtures.sign. For an envelope, share
 * opens a bottom sheet: its first row shares the unwrapped content and its second row shares the
 * envelope itself. shared() turns the chooser's stream URI back into a file under the cache or
 * external files directory, so bytes and paths can be compared. The other cases are an envelope
 * reached through a content URI, a plain file shared as it is, and an unreadable envelope reported
 * on ShowMessageActivity.
 */
package com.belvovio.digitaldnang;

import static com.belvovio.digitaldnang.VerifyTsFixtures.sign;
import static com.belvovio.digitaldnang.AppTest.waitUntil;
import static com.belvovio.digitaldnang.VerifyTsFixtures.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.belvovio.bit4signtool.sign.models.SignatureConfiguration.SignatureType;
import com.belvovio.digitaldnang.view.FilePreviewActivity;
import com.belvovio.digitaldnang.view.ShowMessageActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** FilePreviewActivity loads mupdf's native library; instrumented (robolectric.properties), Robolectric makes that load a no-op. */
public class PreviewJobTest extends AppTest {

    /**
     * The content that is signed and later compared byte for byte after unwrapping; with US-ASCII
     * each character is one byte.
     */
    private static final byte[] TEXT = "Hello preview".getBytes(StandardCharsets.US_ASCII);

    /**
     * Runs before every test, ahead of any FileProvider URI being built or resolved.
     */
    @Before
    public void forgetFileProviderRootsOfEarlierTests() throws Exception {
        VerifyTsFixtures.forgetFileProviderRoots();
    }

    private FilePreviewActivity preview(File file, String mimeType) {
        return preview(Uri.fromFile(file), mimeType);
    }

    private FilePreviewActivity preview(Uri uri, String mimeType) {
        // The file travels as EXTRA_STREAM and the type under "mime_type"; a null mimeType is put
        // as a null extra.
        Intent intent = new Intent(app, FilePreviewActivity.class).setAction("com.belvovio.digitaldnang.SIMPLE_PREVIEW_ACTION")
                .putExtra(Intent.EXTRA_STREAM, uri).putExtra("mime_type", mimeType);
        // setup() takes the activity through create, start and resume, so its views exist for
        // findViewById and performClick.
        return Robolectric.buildActivity(FilePreviewActivity.class, intent).setup().get();
    }

    /** The file behind the share chooser's stream (the app's FileProvider maps "cache" and "ext_files"). */
    private File shared(FilePreviewActivity activity) {
        // getNextStartedActivity removes the intent it returns, so each share needs a new start
        // before shared() is called again.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT; the stream sits on that inner
        // intent, not on the chooser.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // With limit 3, a path "/cache/preview/note.txt" splits into "", "cache" and
        // "preview/note.txt": parts[1] names the root and parts[2] keeps the rest with its
        // slashes.
        String[] parts = uri.getPath().split("/", 3);
        // Any root name other than "cache" is taken as the external files directory.
        File root = parts[1].equals("cache") ? app.getCacheDir() : app.getExternalFilesDir(null);
        return new File(root, parts[2]);
    }

    private static RecyclerView shareOptions() {
        // The sheet's list is measured and laid out by hand in a 1000 by 1000 box, so the
        // RecyclerView attaches its rows and getChildAt(0) and getChildAt(1) are views.
        RecyclerView options = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        options.measure(0, 0);
        options.layout(0, 0, 1000, 1000);
        return options;
    }

    @Test
    public void sharingAP7mOffersTheEnvelopeAndItsContent() throws Exception {
        // The input is written under ext_files/preview and signed as CAdES, which gives a .p7m
        // envelope.
        File p7m = sign(app, write(new File(app.getExternalFilesDir(null), "preview"), "note.txt", TEXT),
                "text/plain", SignatureType.CADES);
        FilePreviewActivity activity = preview(p7m, "application/pkcs7-mime");
        // For a .p7m the preview shows no sign button.
        assertEquals(View.GONE, activity.findViewById(R.id.action_button).getVisibility());

        activity.findViewById(R.id.share).performClick();
        // The sheet appears after the click is processed, so the test waits for it.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        shareOptions().getChildAt(0).performClick(); // the original file
        File content = shared(activity);
        assertTrue(content.getName(), content.getName().endsWith("note.txt"));
        assertArrayEquals(TEXT, Files.readAllBytes(content.toPath()));

        activity.findViewById(R.id.share).performClick();
        // The first sheet is already a BottomSheetDialog, so the second wait checks that the
        // latest dialog is showing again rather than checking its type.
        waitUntil(() -> ShadowDialog.getLatestDialog().isShowing());
        shareOptions().getChildAt(1).performClick(); // the signed file
        // Canonical paths are compared because the path rebuilt from the URI and the signer's path
        // can spell the same file differently.
        assertEquals(p7m.getCanonicalPath(), shared(activity).getCanonicalPath());
    }

    @Test
    public void aP7mFromAnotherAppUnwrapsToItsInnerName() throws Exception {
        File p7m = sign(app, write(new File(app.getExternalFilesDir(null), "preview"), "doc.pdf", TEXT),
                "application/pdf", SignatureType.CADES);
        String authority = "com.infocamere.digitaldnang.fileprovider";
        Robolectric.buildContentProvider(FileProvider.class)
                .create(app.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA));
        FilePreviewActivity activity = preview(FileProvider.getUriForFile(app, authority, p7m), "application/pkcs7-mime");

        activity.findViewById(R.id.share).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        shareOptions().getChildAt(0).performClick(); // the original file
        File content = shared(activity);
        // The content is saved under the envelope's inner file name, which ends in .pdf.
        assertTrue(content.getName(), content.getName().endsWith(".pdf"));
        assertArrayEquals(TEXT, Files.readAllBytes(content.toPath()));
    }

    @Test
    public void aPlainFileIsSharedAsItIsAndABrokenEnvelopeIsReported() throws Exception {
        File dir = new File(app.getExternalFilesDir(null), "preview");
        File plain = write(dir, "plain.txt", TEXT);
        FilePreviewActivity activity = preview(plain, "text/plain");
        activity.findViewById(R.id.share).performClick();
        // A plain file goes straight to the chooser with no sheet, and the shared file is the
        // input itself.
        assertEquals(plain.getCanonicalPath(), shared(activity).getCanonicalPath());

        File broken = write(dir, "broken.txt.p7m", TEXT);
        // The bytes are plain text, not a CMS envelope, and no MIME type is passed.
        FilePreviewActivity second = preview(broken, null);
        second.findViewById(R.id.share).performClick();
        // The lambda can only capture effectively final locals, so a one-slot array carries out
        // the intent it finds.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(second).getNextStartedActivity()) != null);
        assertEquals(ShowMessageActivity.class.getName(), next[0].getComponent().getClassName());
        // The message screen is opened in error mode, and its text names the file that could not
        // be opened.
        assertTrue(next[0].getBooleanExtra("ERROR", false));
        assertTrue(next[0].getStringExtra("MESSAGE").contains("broken.txt.p7m"));
    }
}
