/*
 * Status indicator for a field, implementing IStateInfos: one image shows a green check, red cross
 * or black info icon, and a separate loading view shows waiting. The FieldState field records the
 * last setWaiting or setState call; addInfos and clear change only the views, not that state.
 */
package fr.zalritia.commons.graphics.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;

public class FieldStateInfos extends LinearLayoutCompat implements IStateInfos {

    private View loading;
    private ImageViewColored imageView;

    public enum FieldState{
        NONE, OK, KO, WAITING
    }

    /**
     * Starts as NONE, so isOk is false until setState(true) is called.
     */
    private FieldState state = FieldState.NONE;

    public FieldStateInfos(Context context) {
        super(context);
        init();
    }

    public FieldStateInfos(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FieldStateInfos(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        removeAllViews();
        // Inflated with no parent and then added, so the layout root's own layout parameters are
        // not applied.
        addView(((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.field_state_infos_layout, null, false));
        loading = findViewById(R.id.loading_view);
        imageView = findViewById(R.id.image_view);
    }

    @Override
    public void setWaiting(boolean waiting) {
        // Waiting hides the image and shows the loader; turning waiting off resets the state to
        // NONE rather than restoring an earlier OK or KO.
        state = waiting ? FieldState.WAITING : FieldState.NONE;
        imageView.setVisibility(View.GONE);
        loading.setVisibility(waiting ? View.VISIBLE : View.GONE);
    }

    public FieldState getState() {
        return state;
    }

    public boolean isOk() {
        return state == FieldState.OK;
    }

    @Override
    public void setState(boolean isOK) {
        state = isOK ? FieldState.OK : FieldState.KO;
        if(isOK){
            imageView.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.check_large_64));
            imageView.setColorId(R.color.green);
        } else {
            imageView.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.cross_large_32));
            imageView.setColorId(R.color.red);
        }

        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void addInfos(final String msg) {
        imageView.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.info));
        imageView.setColorId(R.color.noir);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
        imageView.setVisibility(VISIBLE);
    }

    @Override
    public void clear() {
        imageView.setVisibility(GONE);
        loading.setVisibility(GONE);
    }
}
