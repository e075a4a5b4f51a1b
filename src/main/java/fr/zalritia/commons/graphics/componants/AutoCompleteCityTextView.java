/*
 * Offers city suggestions for a postal code: given a five-character code it loads the matching
 * LMBVille rows through UIFront and opens them as a dropdown. initForTextView wires this to run
 * when this field gains focus while empty and a companion postal-code field holds text.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.database.DatabaseUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.LMBVille;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AutoCompleteCityTextView extends AppCompatAutoCompleteTextView {
    public AutoCompleteCityTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only codes of exactly five non-blank characters trigger a lookup, and the code is escaped
     * with sqlEscapeString before it joins the WHERE clause. An empty result leaves the current
     * adapter and dropdown untouched.
     */
    public void afficheVilleSelonCp(String cp) {
        if(StringUtils.isNotBlank(cp) && cp.length()==5) {
            List<LMBVille> villes = UIFront.getListOf(new LMBSimpleSelect(LMBVille.class, "code_postal = " + DatabaseUtils.sqlEscapeString(cp)));
            if (!villes.isEmpty()) {
                // ArrayAdapter shows each city through its toString.
                ArrayAdapter<Object> adapter = new ArrayAdapter<>(getContext(), R.layout.list_dropdown, villes.toArray());
                this.setThreshold(0);
                this.setAdapter(adapter);
                this.showDropDown();
            }
        }
    }

    public void initForTextView(final TextView txtViewCp){
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The focus listener runs the lookup only while this field is empty, so a city
                // already typed is not replaced.
                if(hasFocus && StringUtils.isBlank(getText().toString()) && StringUtils.isNotBlank(txtViewCp.getText().toString())){
                    afficheVilleSelonCp(txtViewCp.getText().toString());
                }
            }
        });

    }

}
