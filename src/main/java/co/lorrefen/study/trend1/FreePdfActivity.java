package co.lorrefen.study.trend1;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;

import co.lorrefen.study.trend1.fragment.FreeDpfAdapter;
import co.lorrefen.study.trend1.service.UserFunction;

/**
 * The free PDFs, each to read or download; the header search filters them by title.
 */
public class FreePdfActivity extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Free PDFs");
        ListScreen.load(this, new UserFunction().freeCoursePdf(), "pdfs",
                items -> new FreeDpfAdapter(this, this, items));
    }

    /**
     * Answers FreeDpfAdapter's storage permission request (code 5): once granted, a tap on
     * download goes through.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 5) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted = granted && result == PackageManager.PERMISSION_GRANTED;
            }
            Toast.makeText(this, granted ? "Permission granted, tap download again" : "Storage permission is needed to download", Toast.LENGTH_SHORT).show();
        }
    }
}
