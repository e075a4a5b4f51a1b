/*
 * Builds its whole UI in code from one file: docName plus ModelNF.EXTENSION under
 * ModelNF.NF_PATH_ENCOURS. readLines collects the non-empty lines, each line is split on commas
 * into a TableRow, the first one in bold, and the table is wrapped in horizontal and vertical
 * scroll views. A missing, unreadable or empty file leaves a single label holding the document
 * name.
 */
package fr.zalritia.commons.activities.configuration;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import fr.zalritia.commons.activities.RCActivity;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.nf525.modele.fr.ModelNF;
import fr.zalritia.core.utils.DisplayUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows one NF525 record file (the in-progress CSV named by the "doc_name" extra, e.g.
 * "Ticket_Entete") as a table: header row in bold, one row per record, read-only.
 */
public class NF525DisplayActivity extends RCActivity {

    public static final String EXTRA_DOC_NAME = "doc_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String docName = getIntent().getStringExtra(EXTRA_DOC_NAME);
        setTitle(docName);

        TableLayout table = new TableLayout(this);
        int padding = (int) DisplayUtils.convertDpToPixel(6, this);
        List<String> lines = readLines(new File(ModelNF.NF_PATH_ENCOURS, docName + ModelNF.EXTENSION));
        // Placeholder so an empty or missing file still shows which document was asked for.
        if (lines.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText(docName);
            empty.setPadding(padding, padding, padding, padding);
            table.addView(empty);
        }
        for (int i = 0; i < lines.size(); i++) {
            TableRow row = new TableRow(this);
            // The -1 limit keeps trailing empty fields, so "a,b," gives three cells and columns
            // stay aligned; a comma inside a value splits it into two cells.
            for (String cell : lines.get(i).split(",", -1)) {
                TextView txt = new TextView(this);
                txt.setText(cell);
                txt.setPadding(padding, padding, padding, padding);
                // Row 0 is the first non-empty line of the file, since readLines drops blank
                // lines.
                if (i == 0) txt.setTypeface(null, Typeface.BOLD);
                row.addView(txt);
            }
            table.addView(row);
        }

        // Horizontal scroll inside a vertical one, so files both wider and taller than the screen
        // can be browsed.
        HorizontalScrollView horizontal = new HorizontalScrollView(this);
        horizontal.addView(table);
        ScrollView vertical = new ScrollView(this);
        vertical.addView(horizontal, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(vertical);
    }

    private static List<String> readLines(File file) {
        List<String> lines = new ArrayList<>();
        // A missing file yields an empty list and the placeholder, not an error.
        if (!file.exists()) return lines;
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped so they neither become empty rows nor get taken as the
                // header.
                if (!line.isEmpty()) lines.add(line);
            }
        } catch (IOException e) {
            // On a read error the lines already read are still returned and shown.
            Log_Dev.general.e(NF525DisplayActivity.class, "readLines", e);
        }
        return lines;
    }
}
