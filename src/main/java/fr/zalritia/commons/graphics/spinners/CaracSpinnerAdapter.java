/*
 * Shows each value of one LMBCaracteristique as a marker image, either a colored circle or an icon
 * loaded through RCPicasso depending on getMarqueurVisuel, with the characteristic label shown
 * when isAfficherLibelle is true. Items come from getValues through the base class, but both view
 * methods read the marker from getValeurs at the same position, so the two lists must stay aligned
 * by index. Base and drop-down rows use the same layout and the same image view.
 */
package fr.zalritia.commons.graphics.spinners;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.utils.RCPicasso;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.utils.DisplayUtils;

public class CaracSpinnerAdapter extends LMBAbstractSpinnerAdapter<String>{
    private LMBCaracteristique caracteristique;

    public CaracSpinnerAdapter(LMBCaracteristique caracteristique){
        super(caracteristique.getValues());
        this.caracteristique = caracteristique;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        Context context = parent.getContext();

        if (mInflater == null) {
            mInflater = LayoutInflater.from(context);
        }

        // Every drop-down row is a new inflation that ignores convertView; the layout root must be
        // a ConstraintLayout for this cast.
        ConstraintLayout view = (ConstraintLayout) mInflater.inflate(getDropDownLayoutId(), parent, false);
        ImageView textView = view.findViewById(getDropDownLayoutTextViewId());

        TextView textViewLib = view.findViewById(R.id.spinner_dropdown_libelle);

        initLib(caracteristique.isAfficherLibelle(), textViewLib);
        initMarqueur(context, textView,  caracteristique.getValeurs().get(position).getMarqueur());

        // The description is built from "spinner_image_" plus the row position.
        view.setContentDescription(DisplayUtils.formatStrToContentDescription("spinner_image_"+position));

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Context context = parent.getContext();

        View view;
        // Only a ConstraintLayout convertView is reused, which matches the root of
        // spinner_dropdown3; any other view, including null, is replaced by a fresh inflation.
        if (!(convertView instanceof ConstraintLayout)) {
            mInflater = LayoutInflater.from(context);
            view = mInflater.inflate(getBaseLayoutId(), parent, false);
        }else {
            view = convertView;
        }

        ImageView textView = (ImageView) view.findViewById(getBaseLayoutTextViewId());

        LMBCaracteristique.Valeur valeur = caracteristique.getValeurs().get(position);

        TextView textViewLib = view.findViewById(R.id.spinner_dropdown_libelle);

        initLib(caracteristique.isAfficherLibelle(), textViewLib);
        initMarqueur(context, textView, valeur.getMarqueur());

        return view;
    }

    /**
     * Counts items with no prompt row, so every position from 0 to getCount() - 1 must also be a
     * valid index into getValeurs.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    protected int getBaseLayoutId() {
        return R.layout.spinner_dropdown3;
    }

    @Override
    protected int getBaseLayoutTextViewId() {
        return R.id.spinner_dropdown_image;
    }

    @Override
    protected int getDropDownLayoutId() {
        return R.layout.spinner_dropdown3;
    }

    @Override
    protected int getDropDownLayoutTextViewId() {
        return R.id.spinner_dropdown_image;
    }

    private void initMarqueur(Context context, ImageView markerView, String data){
        switch (caracteristique.getMarqueurVisuel()){
            case COULEUR:
                if (markerView!=null){
                    markerView.setVisibility(View.VISIBLE);
                    // mutate gives this marker its own drawable state, so setting its color does
                    // not change other users of circle_white; the drawable must be a
                    // GradientDrawable for the casts below.
                    Drawable markerDrawable = context.getDrawable(R.drawable.circle_white).mutate();
                    // data must be a Color.parseColor string such as "#FF0000", otherwise
                    // the marker is left transparent.
                    if (data!=null){
                        try {
                            ((GradientDrawable) markerDrawable).setColor(Color.parseColor(data));
                        } catch (IllegalArgumentException e) {
                            ((GradientDrawable) markerDrawable).setColor(Color.TRANSPARENT);
                        }
                    } else {
                        ((GradientDrawable) markerDrawable).setColor(Color.TRANSPARENT);
                    }
                    ((GradientDrawable) markerDrawable).setStroke(10, context.getResources().getColor(R.color.gris_clair_bouton));
                    markerView.setImageDrawable(markerDrawable);
                }
                break;
            // A null marker hides the image; otherwise data is passed to RCPicasso as the image
            // source. Any other marker type leaves the image view untouched.
            case ICONE:
                if (data!=null){
                    markerView.setVisibility(View.VISIBLE);
                    RCPicasso.get().load(data).into(markerView);
                } else {
                    markerView.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Only shows and fills the label; when visible is false, the label stays as the layout or a
     * reused view left it.
     */
    private void initLib(Boolean visible, TextView textViewLib){
        if (visible){
            textViewLib.setVisibility(View.VISIBLE);
            textViewLib.setText(caracteristique.getLib());
        }
    }

}
