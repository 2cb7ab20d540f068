/*
 * Checks how PDF_View gets its file, from a URL extra or from an already saved download, and how
 * its download button saves the file and posts a notification. open waits until the viewer shows
 * its message, since every open in these tests ends there, and download waits for the first toast
 * reporting the outcome. Files are compared byte for byte with the copy under the stubs directory
 * or with the bytes the test wrote.
 */
package co.lorrefen.study.trend1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import co.lorrefen.study.trend1.fragment.FreeDpfAdapter;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PDF_ViewTest extends AppTest {

    /**
     * Bytes written as an already finished download, so the viewer has a file to open without any
     * request.
     */
    private static final byte[] PDF = "%PDF-1.4\n1 0 obj <<>> endobj\ntrailer <<>>\n%%EOF\n".getBytes();

    private PDF_View open(Intent intent) {
        PDF_View viewer = Robolectric.buildActivity(PDF_View.class, intent).setup().get();
        // PdfRenderer has no native part here: every open ends in the viewer's message
        waitFor(() -> viewer.findViewById(R.id.messageTextView).getVisibility() == View.VISIBLE);
        return viewer;
    }

    private static String message(PDF_View viewer) {
        return ((TextView) viewer.findViewById(R.id.messageTextView)).getText().toString();
    }

    private static void download(PDF_View viewer) {
        viewer.findViewById(R.id.downloadButton).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void aFreePdfRowsViewFetchesItFromTheStandInAndDownloadTaskSavesItUnderCourseNotes() throws Exception {
        FreePdfActivity freePdfs = Robolectric.buildActivity(FreePdfActivity.class).setup().get();
        waitForRequests("freeCoursePdf", 1);
        // The row is found by its title, and its view button is taken from the title's parent, the
        // same row.
        TextView title = find(laidOut(freePdfs.findViewById(R.id.listRecyclerView)), TextView.class, t -> "Equations Notes".equals(t.getText().toString()));
        ((View) title.getParent()).findViewById(R.id.viewPdfRelativeLayout).performClick();
        PDF_View viewer = open(nextStarted(freePdfs));

        // a row bound again for a PDF without an "access" field shows and opens that PDF
        FreeDpfAdapter pdfs = new FreeDpfAdapter(freePdfs, freePdfs, new JSONArray("[{\"pdfFile\":\"equations.pdf\",\"pdfTitle\":\"Equations Notes\",\"access\":\"0\"},"
                + "{\"pdfFile\":\"atlas.pdf\",\"pdfTitle\":\"Atlas Summary\"}]"));
        FreeDpfAdapter.ViewHolder row = pdfs.createViewHolder(freePdfs.findViewById(R.id.listRecyclerView), 0);
        pdfs.bindViewHolder(row, 0);
        pdfs.bindViewHolder(row, 1);
        assertEquals("Atlas Summary", row.pdfNameTextView.getText().toString());
        row.viewPdfRelativeLayout.performClick();
        assertEquals(HOST + "/adminImage/pdfFile/atlas.pdf", nextStarted(freePdfs).getStringExtra("pdf"));

        byte[] served = Files.readAllBytes(Paths.get("stubs/adminImage/pdfFile/equations.pdf"));
        // "Can't open" means the file was fetched but not shown, and the viewer's file holds
        // exactly the served bytes.
        assertEquals("Can't open this PDF", message(viewer));
        assertArrayEquals(served, Files.readAllBytes(viewer.file.toPath()));

        download(viewer);
        assertEquals("Downloaded Successfully.", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(served, Files.readAllBytes(new File(viewer.getExternalFilesDir("Course Notes"), "equations.pdf").toPath()));
        NotificationManager notifications = (NotificationManager) viewer.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(0);
        // The notification's content intent carries the opening intent under EXTRA_INTENT, as a
        // chooser does; its URI goes through the app's provider, with the folder's space encoded
        // as %20.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://co.lorrefen.study.trend1.provider/course_notes/Course%20Notes/equations.pdf", open.getData().toString());
        assertEquals("application/pdf", open.getType());
    }

    @Test
    public void aPdfTheStandInDoesNotHoldIsReportedByTheViewerAndByDownloadTask() throws Exception {
        PDF_View viewer = open(new Intent(RuntimeEnvironment.getApplication(), PDF_View.class).putExtra("pdf", HOST + "/adminImage/pdfFile/missing.pdf"));
        // A file the server does not hold gives "Can't load" rather than "Can't open", and the
        // download then fails without any notification.
        assertEquals("Can't load this PDF", message(viewer));

        download(viewer);
        assertEquals("Download Failed!", ShadowToast.getTextOfLatestToast());
        NotificationManager notifications = (NotificationManager) viewer.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void aFinishedDownloadIsOpenedFromTheFileTheDownloadsScreenSaved() throws Exception {
        File saved = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/.CourseFilesV16/atlas.pdf.mp3");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), PDF);
        PDF_View viewer = open(new Intent(RuntimeEnvironment.getApplication(), PDF_View.class).putExtra("videoId", "atlas.pdf"));
        // Canonical files are compared because the expected path is joined as a string.
        assertEquals(saved.getCanonicalFile(), viewer.file.getCanonicalFile());
        // A file that is already saved hides the download button.
        assertEquals(View.GONE, viewer.findViewById(R.id.downloadButton).getVisibility());
    }
}
