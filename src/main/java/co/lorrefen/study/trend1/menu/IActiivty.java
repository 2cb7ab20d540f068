/*
 * Holds the fixed drawer entries, each with an icon, a title and a fully qualified activity class
 * name. Entries with an empty class name rely on MenuActivity acting on their titles.
 */
package co.lorrefen.study.trend1.menu;

import co.lorrefen.study.trend1.R;

import java.util.Arrays;
import java.util.List;

/**
 * One entry of the drawer: its icon, its title and the screen it opens. Share App, Join Telegram
 * Group and Downloads are handled by their titles in MenuActivity.
 */
public class IActiivty {

    /**
     * Class names are built as this prefix plus a simple class name, so the activities must stay
     * in this package.
     */
    private static final String PACKAGE = "co.lorrefen.study.trend1.";

    private final int icon;
    /**
     * classPath is empty for Share App and Join Telegram Group, which open no activity.
     */
    private final String title, classPath;

    public IActiivty(int icon, String title, String classPath) {
        this.icon = icon;
        this.title = title;
        this.classPath = classPath;
    }

    public static List<IActiivty> getMenus() {
        // The list order is the drawer order. Arrays.asList gives a fixed-size list, so adding or
        // removing entries throws.
        return Arrays.asList(
                new IActiivty(R.drawable.ic_nav_home, "Home", PACKAGE + "DashboardActivity"),
                new IActiivty(R.drawable.ic_nav_courses, "My Courses", PACKAGE + "MyCoursesActivity"),
                new IActiivty(R.drawable.ic_nav_courses, "All Courses", PACKAGE + "AllCoursesActivity"),
                new IActiivty(R.drawable.ic_nav_live, "Live Classes", PACKAGE + "LiveClassActivity"),
                new IActiivty(R.drawable.ic_nav_video, "Free Videos", PACKAGE + "FreeVideoActivity"),
                new IActiivty(R.drawable.ic_nav_pdf, "Free PDFs", PACKAGE + "FreePdfActivity"),
                new IActiivty(R.drawable.ic_nav_test, "Test Series", PACKAGE + "TestSeriesActivity"),
                new IActiivty(R.drawable.ic_nav_download, "Downloads", PACKAGE + "DownloadsTabViewActivity"),
                new IActiivty(R.drawable.ic_nav_share, "Share App", ""),
                new IActiivty(R.drawable.ic_nav_telegram, "Join Telegram Group", ""));
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getClassPath() {
        return classPath;
    }
}
