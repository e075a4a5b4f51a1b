/*
 * Builds the maintenance screen in code. The menu component list is grouped under one bold header
 * per Type, on the left quarter of the screen. The right three quarters show the title and view of
 * the selected TestWindow. Subclasses can override getMenuComponantsList to change the entries. A
 * click runs the entry's listener or swaps in its window, destroying the previous window. The
 * backup entry keeps its manager in a field so that activity results can be routed to it.
 */
package fr.zalritia.commons.maintenance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import fr.zalritia.commons.activities.RCActivity;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Maintenance menu (opened from the "About" screen): a list of tools grouped by kind on the
 * left; a tool is either an action run on click or a TestWindow shown on the right. The app's
 * own menu (ActivityBridge.getMaintenanceActivity) extends the list.
 */
public class TestMenuActivity extends RCActivity {

    /**
     * Shows the RAM used in the tablet header; set from the app's maintenance menu.
     */
    public static boolean afficheRam = false;

    /**
     * Title of the shown window; its click action comes from the window.
     */
    private TextView windowTitle;
    private FrameLayout windowContainer;
    /**
     * Window currently displayed; destroyed when another window replaces it and when the activity
     * is destroyed.
     */
    private TestWindow currentWindow;
    /**
     * Set only once the backup entry is clicked; receives the activity results forwarded from this
     * activity.
     */
    private TestSauvegardeManager sauvegardeManager;

    /**
     * The declaration order here sets the order of the menu groups.
     */
    public enum Type {
        GESTION, MAINTENANCE, DEV
    }

    /**
     * Starts the class given by ActivityBridge, which may be a subclass of this activity with a
     * longer menu.
     */
    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, ActivityBridge.getInstance().getMaintenanceActivity()));
    }

    /**
     * One entry of the menu: a click listener, or a window to display.
     */
    public static class TestMenuComponant {
        public final String title;
        public final Type type;
        /**
         * Each constructor sets exactly one of listener and window; the listener is tried first on
         * click.
         */
        private View.OnClickListener listener;
        private TestWindow window;

        public TestMenuComponant(String title, Type type, View.OnClickListener listener) {
            this.title = title;
            this.type = type;
            this.listener = listener;
        }

        public TestMenuComponant(String title, Type type, TestWindow window) {
            this.title = title;
            this.type = type;
            this.window = window;
        }
    }

    /**
     * Called once in onCreate, so each window instance lives as long as the activity.
     */
    protected List<TestMenuComponant> getMenuComponantsList() {
        List<TestMenuComponant> list = new ArrayList<>();
        list.add(new TestMenuComponant("Configurations", Type.GESTION, new DisplayConfigsWindow(this)));
        list.add(new TestMenuComponant("Logs", Type.DEV, new LogManagerWindow(this)));
        list.add(new TestMenuComponant("Requête SQL", Type.MAINTENANCE, new TestSqlMaintenance(this)));
        list.add(new TestMenuComponant("Base de données", Type.MAINTENANCE, new BddTestWindow(this)));
        list.add(new TestMenuComponant("Génération BDD démo", Type.DEV, new DemoBddGenerationWindow(this)));
        list.add(new TestMenuComponant("Importation catalogue", Type.DEV, new ImportationCatalogueTest(this)));
        list.add(new TestMenuComponant("Impression identifiants", Type.GESTION, new ImpressionIdentifiantTest(this)));
        list.add(new TestMenuComponant("Monnayeur", Type.DEV, new MonnayeurWindow(this)));
        list.add(new TestMenuComponant("Sauvegarde", Type.MAINTENANCE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new manager is created on each click and replaces the previous one in the
                // field.
                sauvegardeManager = new TestSauvegardeManager(TestMenuActivity.this);
                sauvegardeManager.start();
            }
        }));
        list.add(new TestMenuComponant("Impression de texte", Type.DEV, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TestMenuActivity.this, PrintStrFragment.class));
            }
        }));
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) DisplayUtils.convertDpToPixel(10, this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout menu = new LinearLayout(this);
        menu.setOrientation(LinearLayout.VERTICAL);
        List<TestMenuComponant> componants = getMenuComponantsList();
        // Every type gets a header, even when it has no entries.
        for (Type type : Type.values()) {
            TextView header = new TextView(this);
            header.setText(type.name());
            header.setTypeface(null, Typeface.BOLD);
            header.setPadding(padding, padding, padding, padding);
            menu.addView(header);
            for (final TestMenuComponant componant : componants) {
                if (componant.type != type) continue;
                TextView line = new TextView(this);
                line.setText(componant.title);
                // Twice the left padding indents entries under their header.
                line.setPadding(2 * padding, padding, padding, padding);
                line.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickComponant(componant, v);
                    }
                });
                menu.addView(line);
            }
        }
        ScrollView menuScroll = new ScrollView(this);
        menuScroll.addView(menu);
        // Weights 1 and 3 give the menu a quarter of the width.
        root.addView(menuScroll, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout right = new LinearLayout(this);
        right.setOrientation(LinearLayout.VERTICAL);
        windowTitle = new TextView(this);
        windowTitle.setTypeface(null, Typeface.BOLD);
        windowTitle.setPadding(padding, padding, padding, padding);
        right.addView(windowTitle);
        windowContainer = new FrameLayout(this);
        right.addView(windowContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(right, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 3));

        setContentView(root);
    }

    private void onClickComponant(TestMenuComponant componant, View v) {
        if (componant.listener != null) {
            componant.listener.onClick(v);
            return;
        }
        if (componant.window == null) return;
        // Clicking the window already shown keeps it alive and simply shows its view again.
        if (currentWindow != null && currentWindow != componant.window) {
            currentWindow.onDestroy();
        }
        currentWindow = componant.window;
        windowTitle.setText(componant.title);
        windowTitle.setOnClickListener(currentWindow.onClickTitle());
        // Old content is cleared before the window's view is requested.
        windowContainer.removeAllViews();
        View view = currentWindow.getView();
        if (view != null) {
            // A view can have only one parent, so it is detached from any previous container
            // before being added here.
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            windowContainer.addView(view);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only if a backup has been started.
        if (sauvegardeManager != null) {
            sauvegardeManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // The window shown last is released before the activity goes away.
        if (currentWindow != null) currentWindow.onDestroy();
        super.onDestroy();
    }
}
