/*
 * Shows a client's loyalty images as two ImageViewColored children inflated from a layout.
 * display() hides the whole view when the client has no loyalty account, unless the caller forces
 * it to show. Otherwise it tints both images with the client's loyalty colour and shows the second
 * image only for the COF_PHYS type code.
 */
package fr.zalritia.commons.graphics.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.core.model.clients.GLClient;

public class FideliteImagesCompoundView extends LinearLayout {

    private ImageViewColored imgFideliteClient;
    private ImageViewColored imgCarteCof;

    public FideliteImagesCompoundView(Context context) {
        super(context);
        initComponent(context, null);
    }

    public FideliteImagesCompoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs);
    }

    public FideliteImagesCompoundView(
            Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs);
    }

    private void initComponent(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attributeSet, R.styleable.FideliteImagesCompoundView, 0, 0);
            a.recycle();
        }
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null)
            inflater.inflate(R.layout.layout_fidelite_images_gl, this);
        // The lookups run right after inflation, so both images are ready when any constructor
        // returns.
        imgFideliteClient = findViewById(R.id.client_img_loyalty);
        imgCarteCof = findViewById(R.id.client_img_loyalty_cof);
    }

    /**
     * Takes a resolved colour int and passes the same value to both images.
     */
    public void setColor(int color){
        imgFideliteClient.setColor(color);
        imgCarteCof.setColor(color);
    }

    public void display(GLClient client){
        // Not forced, so a client without a loyalty account hides the view.
        display(client, false);
    }

    public void display(GLClient client, boolean forceDisplay){
        GLClient.GLFideliteCompteClient compteClient = client.getFideliteCompte();
        // With forceDisplay true and no account, the method continues and shows the view anyway.
        if((compteClient == null && !forceDisplay)){
            setVisibility(GONE);
            return;
        }

        // The client returns a colour resource id, given RCCommons.getColor() as an argument,
        // which ContextCompat then resolves to a colour int.
        setColor(ContextCompat.getColor(getContext(), client.getColorFromLoyalty(RCCommons.getColor())));
        // A forced display may have no loyalty account
        GLClient.GLFideliteCompteClient.GL_TYPE_CODE typeCode = compteClient != null ? client.getFideliteCompte().getGlClientType() : null;

        // A null type code, as in a forced display without an account, hides this image.
        imgCarteCof.setVisibility(typeCode == GLClient.GLFideliteCompteClient.GL_TYPE_CODE.COF_PHYS ? VISIBLE : GONE);
        // Needed because an earlier call may have set the view to GONE.
        setVisibility(VISIBLE);
    }
}
