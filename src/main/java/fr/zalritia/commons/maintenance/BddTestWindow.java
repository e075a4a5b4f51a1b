/*
 * Maintenance screen that stresses the database from several threads at once. getView builds a
 * layout with two generated buttons and a clear button; each generated button starts a set of
 * threads that each run queries against one table through QueryExecutor. Every thread reports its
 * start and end through log, which writes to the developer logger and appends to an on-screen text
 * view on the UI thread, so the order of lines shows how the concurrent accesses interleaved.
 */
package fr.zalritia.commons.maintenance;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.TextViewColored;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;

public class BddTestWindow extends TestWindow {

    /**
     * Set by getView and read by log and the clear button, so log must not be called before
     * getView has run.
     */
    private TextView logView;

    public BddTestWindow(Activity activity) {
        super(activity);
    }

    @Override
    public View getView() {
        View testView = activity.getLayoutInflater().inflate(R.layout.test_bdd_layout, null, false);
        LinearLayout buttonsContainer = testView.findViewById(R.id.buttons_container);
        // The log text view is looked up inside the view_container child rather than from the root
        // layout.
        logView = testView.<LinearLayout>findViewById(R.id.view_container).findViewById(R.id.logs_view);

        // Buttons are added in this order, so the read test appears above the write test in the
        // buttons container.
        buttonsContainer.addView(createButton("Lecture multiple", onClickMultipleReadAccess));
        buttonsContainer.addView(createButton("\u00c9criture multiple", onClickMultipleWriteAccess));
        // Only empties the on-screen text; lines already sent to the developer logger are
        // unaffected.
        testView.findViewById(R.id.clear_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logView.setText("");
            }
        });

        return testView;
    }

    /**
     * Builds a coloured, bold, white-text button with a rounded background and solid colour;
     * padding and margins are raw pixel values, so their visible size changes with screen density.
     */
    private View createButton(String txt, View.OnClickListener listener) {
        TextViewColored textViewColored = new TextViewColored(activity, null);
        textViewColored.setText(txt);
        textViewColored.setTextAppearance(activity, R.style.Bold);
        textViewColored.setTextColor(ContextCompat.getColor(activity, R.color.blanc));
        textViewColored.setBackground(ContextCompat.getDrawable(activity, R.drawable.dr_contour_max_rounded_green));
        textViewColored.setSolidColor(R.color.violet);
        textViewColored.setPadding(30, 15, 30, 15);
        textViewColored.setOnClickListener(listener);

        // Wrap-content sizing with 10 pixels above and below spaces the buttons when they are
        // stacked in the container.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.setMargins(0, 10, 0, 10);
        textViewColored.setLayoutParams(p);

        return textViewColored;
    }

    /**
     * Called from worker threads, so the text view update is posted to the UI thread while the
     * logger call runs directly on the caller's thread.
     */
    private void log(String txt) {
        Log_Dev.general.i(TestMenuActivity.class, txt);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each message is prefixed with a newline, so after clearing the log the first
                // message appears as an empty line followed by the text, for example "" becomes
                // "\nselect client started".
                logView.setText(logView.getText() + "\n" + txt);
            }
        });
    }

    /**
     * Starts four independent threads at once, each running a full select on its own table;
     * results are discarded and nothing waits for the threads, so the click returns immediately
     * and the started and stopped lines arrive in whatever order the queries finish.
     */
    private View.OnClickListener onClickMultipleReadAccess = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    log("select client started");
                    QueryExecutor.rawSelect("SELECT * FROM clients");
                    log("select client stopped");
                }
            }).start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    log("select article started");
                    QueryExecutor.rawSelect("SELECT * FROM articles");
                    log("select article stopped");
                }
            }).start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    log("select vente started");
                    QueryExecutor.rawSelect("SELECT * FROM ventes");
                    log("select vente stopped");
                }
            }).start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    log("select carac started");
                    QueryExecutor.rawSelect("SELECT * FROM caracs");
                    log("select carac stopped");
                }
            }).start();
        }
    };
    /**
     * Starts three threads at once that each write to a different table: ten inserts into clients,
     * eight into articles and ten into ventes, each followed by a DELETE that matches the inserted
     * test values, giving concurrent write traffic on separate tables.
     */
    private View.OnClickListener onClickMultipleWriteAccess = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    log("write client started");
                    QueryExecutor.rawQuery("INSERT INTO clients (nom, prenom) VALUES ('test1', 'test1')");
                    QueryExecutor.rawQuery("INSERT INTO clients (nom, prenom) VALUES ('test2', 'test2')");
                    QueryExecutor.rawQuery("INSERT INTO clients (nom, prenom) VALUES ('test1', 'test1')");
                    QueryExecutor.rawQuery("INSERT INTO clients (nom, prenom) VALUES ('test2', 'test2')");
                    QueryExecutor.rawQuery("INSERT INTO clients (nom, prenom) VALUES ('test1', 'test1')");
                    QueryExecutor.rawQuery("INSERT INTO clients (nom, prenom) VALUES ('test2', 'test2')");
                    QueryExecutor.rawQuery("INSERT INTO clients (nom, prenom) VALUES ('test1', 'test1')");
                    QueryExecutor.rawQuery("INSERT INTO clients (nom, prenom) VALUES ('test2', 'test2')");
                    QueryExecutor.rawQuery("INSERT INTO clients (nom, prenom) VALUES ('test1', 'test1')");
                    QueryExecutor.rawQuery("INSERT INTO clients (nom, prenom) VALUES ('test2', 'test2')");
                    // Matches on nom alone, so every row inserted above with either test name is
                    // removed by this single statement.
                    QueryExecutor.rawQuery("DELETE FROM clients WHERE nom IN ('test1', 'test2')");
                    log("write client stopped");
                }
            }).start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    log("write article started");
                    QueryExecutor.rawQuery("INSERT INTO articles (lib) VALUES ('test1')");
                    QueryExecutor.rawQuery("INSERT INTO articles (lib) VALUES ('test2')");
                    QueryExecutor.rawQuery("INSERT INTO articles (lib) VALUES ('test1')");
                    QueryExecutor.rawQuery("INSERT INTO articles (lib) VALUES ('test2')");
                    QueryExecutor.rawQuery("INSERT INTO articles (lib) VALUES ('test1')");
                    QueryExecutor.rawQuery("INSERT INTO articles (lib) VALUES ('test2')");
                    QueryExecutor.rawQuery("INSERT INTO articles (lib) VALUES ('test1')");
                    QueryExecutor.rawQuery("INSERT INTO articles (lib) VALUES ('test2')");
                    QueryExecutor.rawQuery("DELETE FROM articles WHERE lib IN ('test1', 'test2')");
                    log("write article stopped");
                }
            }).start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    log("write vente started");
                    QueryExecutor.rawQuery("INSERT INTO ventes (montant_ttc) VALUES ('-0.11')");
                    QueryExecutor.rawQuery("INSERT INTO ventes (montant_ttc) VALUES ('-0.11')");
                    QueryExecutor.rawQuery("INSERT INTO ventes (montant_ttc) VALUES ('-0.11')");
                    QueryExecutor.rawQuery("INSERT INTO ventes (montant_ttc) VALUES ('-0.11')");
                    QueryExecutor.rawQuery("INSERT INTO ventes (montant_ttc) VALUES ('-0.11')");
                    QueryExecutor.rawQuery("INSERT INTO ventes (montant_ttc) VALUES ('-0.11')");
                    QueryExecutor.rawQuery("INSERT INTO ventes (montant_ttc) VALUES ('-0.11')");
                    QueryExecutor.rawQuery("INSERT INTO ventes (montant_ttc) VALUES ('-0.11')");
                    QueryExecutor.rawQuery("INSERT INTO ventes (montant_ttc) VALUES ('-0.11')");
                    QueryExecutor.rawQuery("INSERT INTO ventes (montant_ttc) VALUES ('-0.11')");
                    // Rows are found again by comparing montant_ttc with the same quoted value
                    // used in the inserts.
                    QueryExecutor.rawQuery("DELETE FROM ventes WHERE montant_ttc = '-0.11'");
                    log("write vente stopped");
                }
            }).start();
        }
    };
}
