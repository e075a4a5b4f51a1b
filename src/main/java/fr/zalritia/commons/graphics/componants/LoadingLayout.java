/*
 * A container that starts with a progress bar inflated from loading_layout and is meant to be
 * replaced by content. displayView swaps all children for the given view, while hideProgressBar
 * only hides the bar. identifiant is a plain value stored for callers and is not used here.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import fr.zalritia.commons.R;

public class LoadingLayout extends ConstraintLayout {

    private ProgressBar progressBar;
    private long identifiant;

    public LoadingLayout(Context context) {
        super(context);
        initializeViews(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with this as its root, so its views become direct children of
        // this container.
        inflater.inflate(R.layout.loading_layout, this);
        progressBar = findViewById(R.id.progressBar);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressBar.setVisibility(VISIBLE);
    }

    public void displayView(View v) {
        // This also removes the progress bar, so a later hideProgressBar has no visible effect.
        removeAllViews();
        addView(v);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(GONE);
    }

    public long getIdentifiant() {
        return identifiant;
    }

    public void setIdentifiant(long identifiant) {
        this.identifiant = identifiant;
    }
}
