/*
 * Displays a PDF by rendering each page to a bitmap. Given a "pdf" URL, onCreate starts a
 * background thread that copies the URL to a cache file named after its last path segment. The
 * thread then returns to the UI thread to render the pages or show an error. Without a URL, a file
 * already in the downloads folder is rendered at once. file must be set before fetch or showPages
 * runs.
 */
package co.lorrefen.study.trend1;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lorrefen.study.trend1.players.yt.ObjectUtil;
import co.lorrefen.study.trend1.util.DownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Shows a PDF's pages. Extra "pdf" (a URL) is fetched to the cache first and can be saved to
 * Course Notes with the download button; extra "videoId" is a PDF the Downloads screen has
 * finished downloading.
 */
public class PDF_View extends BaseActivity {

    /**
     * The file whose pages are shown.
     */
    File file;
    private TextView messageTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        messageTextView = findViewById(R.id.messageTextView);
        final String url = getIntent().getStringExtra("pdf");
        if (ObjectUtil.notNull(url)) {
            // Only the last path segment names the cache file, so two URLs that end the same way
            // share it.
            final String name = Uri.parse(url).getLastPathSegment();
            file = new File(getCacheDir(), name);
            Button downloadButton = findViewById(R.id.downloadButton);
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The saved copy goes through DownloadTask under the same name; it is separate
                    // from the cache copy shown here.
                    new DownloadTask(context, url, name);
                }
            });
            // The network read runs off the main thread, where Android forbids network work;
            // runOnUiThread brings the result back to the views.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final boolean fetched = fetch(url);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (fetched) {
                                showPages();
                            } else {
                                showMessage("Can't load this PDF");
                            }
                        }
                    });
                }
            }).start();
        } else {
            // No fetch on this path, so showPages runs at once; a missing file ends in its catch
            // and shows the error message.
            file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/.CourseFilesV16/" + getIntent().getStringExtra("videoId") + ".mp3");
            showPages();
        }
    }

    private boolean fetch(String url) {
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            // Copies in 8 KB chunks. read returns -1 only at end of stream, and only the bytes
            // actually read are written.
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Renders every page to the screen's width, one image below the other.
     */
    private void showPages() {
        LinearLayout pagesLinearLayout = findViewById(R.id.pagesLinearLayout);
        int width = getResources().getDisplayMetrics().widthPixels;
        try {
            PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                // Keeps the page's aspect ratio. A 612 by 792 page on a 1080 pixel wide screen
                // gives 1080 * 792 / 612 = 1397 after integer division.
                Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                // The bitmap is filled white first because render draws onto it, and a transparent
                // background would show through blank areas of the page.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // Each page is closed before the next one opens, because the renderer allows only
                // one open page at a time.
                page.close();
                ImageView imageView = new ImageView(context);
                imageView.setAdjustViewBounds(true);
                imageView.setImageBitmap(bitmap);
                pagesLinearLayout.addView(imageView);
            }
            renderer.close();
        } catch (Exception e) {
            e.printStackTrace();
            showMessage("Can't open this PDF");
        }
    }

    private void showMessage(String message) {
        messageTextView.setText(message);
        messageTextView.setVisibility(View.VISIBLE);
    }
}
