/*
 * ListView adapter over an article's attachments. getView fills a two-line row with the file name
 * and the size formatted by formatTaille, and a tap launches an ACTION_VIEW intent on the stored
 * URL through open. Item ids are simply positions.
 */
package fr.zalritia.commons.activities.article.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.core.model.articlePiecesJointes.LMBPieces;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 * List of the files attached to an article: name and size; a tap opens the file's address.
 */
public class PiecesJointesAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<LMBPieces> pieces;

    public PiecesJointesAdapter(Activity activity, List<LMBPieces> pieces) {
        this.activity = activity;
        this.pieces = pieces;
    }

    @Override
    public int getCount() {
        return pieces.size();
    }

    @Override
    public LMBPieces getItem(int position) {
        return pieces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled: both texts and the click listener are set on every call, so a
            // reused view never keeps the previous attachment's data or action.
            convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        final LMBPieces piece = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(piece.getDataAsString(LMBPieces.FICHIER));
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(formatTaille(piece.getDataAsString(LMBPieces.TAILLE)));
        // This listener captures the current row's piece and replaces the one a recycled view
        // carried.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(piece);
            }
        });
        return convertView;
    }

    /**
     * The size is stored in bytes.
     */
    private static String formatTaille(String taille) {
        if (StringUtils.isBlank(taille)) return "";
        try {
            double bytes = Double.parseDouble(taille);
            // Thresholds are powers of 1024: "512" gives "512 o", "2048" gives "2.0 Ko" and
            // "3145728" gives "3.0 Mo", the decimal separator following the default locale.
            if (bytes < 1024) return String.format("%.0f o", bytes);
            if (bytes < 1024 * 1024) return String.format("%.1f Ko", bytes / 1024);
            return String.format("%.1f Mo", bytes / (1024 * 1024));
        } catch (NumberFormatException e) {
            // A size that is not a number is shown as stored rather than hidden.
            return taille;
        }
    }

    private void open(LMBPieces piece) {
        String url = piece.getDataAsString(LMBPieces.URL);
        // With a blank URL the tap does nothing.
        if (StringUtils.isBlank(url)) return;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // When no installed app handles the address, the URL is shown in a toast instead of
            // letting the exception end the activity.
            Toast.makeText(activity, url, Toast.LENGTH_SHORT).show();
        }
    }
}
