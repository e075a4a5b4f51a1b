/*
 * Holds the option and validate buttons of a LinearLayout button bar, looked up by id in the
 * constructor. It sets their visibility and click listeners, and in tab mode it can switch the
 * layout orientation and move a button to the end of the row.
 */
package fr.zalritia.commons.utils;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.CommonsCore;

import org.apache.commons.lang3.StringUtils;

public class ContainerButtons {

    private LinearLayout layout;
    private View btnOption;
    private TextView txtOption;
    private View btnValidate;
    private View txtValidate;

    /**
     * Starts as VERTICAL, so setOrientation(VERTICAL) does nothing until the orientation has been
     * changed once.
     */
    private int orientation =  LinearLayout.VERTICAL;

    public ContainerButtons(LinearLayout buttonLayout) {
        this.layout = buttonLayout;
        btnOption = buttonLayout.findViewById(R.id.btnOption);
        txtOption = (TextView) buttonLayout.findViewById(R.id.txtOption);

        btnValidate = buttonLayout.findViewById(R.id.btnValidate);
        txtValidate = buttonLayout.findViewById(R.id.txtValidate);
    }


    public void displayBtnValidate(int visibility){
        if(btnValidate.getVisibility() == visibility){
            return;
        }
        btnValidate.setVisibility(visibility);
    }

    public void setValidate(View.OnClickListener onClickListener){
        // The listener goes on txtValidate, not on btnValidate, whose visibility
        // displayBtnValidate sets.
        txtValidate.setOnClickListener(onClickListener);
    }

    public void setOption(String optionTxt, View.OnClickListener onClickListener){
        // A blank or null label hides the option button and leaves its old listener in place.
        if(StringUtils.isNotBlank(optionTxt)){
            txtOption.setText(optionTxt);
            txtOption.setOnClickListener(onClickListener);
            displayBtnOption(View.VISIBLE);
        }else{
            displayBtnOption(View.GONE);
        }
    }

    private void displayBtnOption(int visibility){
        if(btnOption.getVisibility() == visibility){
            return;
        }
        btnOption.setVisibility(visibility);
    }

    public void setOrientation(int orientation) {
        // Outside tab mode, calls are ignored and the orientation stays as it is.
        if(CommonsCore.isTabMode()){
            if(this.orientation != orientation) {
                this.orientation = orientation;
                update();
            }
        }
    }

    private void update(){
        layout.setOrientation(orientation);
        // Removing and adding back a view makes it the last child: the option button when
        // vertical, the validate button when horizontal.
        if(orientation == LinearLayout.VERTICAL){
            layout.removeView(btnOption);
            layout.addView(btnOption);
        }else{
            layout.removeView(btnValidate);
            layout.addView(btnValidate);
        }
        layout.invalidate();
    }
}
