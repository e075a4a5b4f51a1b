/*
 * A titled bloc of form rows whose layout, title id and container id come from subclasses or from
 * getBasicBloc. initBloc inflates the layout and refreshBlocLines renders every BlocLine into the
 * container, then links focus from each field to the next. check and save walk the rows in order,
 * and validateBlocs checks a whole list of blocs before saving any of them. initBloc must run
 * before refreshBlocLines, since it sets mLayout and fieldContainer.
 */
package fr.zalritia.commons.graphics.view.blocViewContent;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.view.fillField.FillFieldLine;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public abstract class FillFieldBloc {
    public static final int EXECUTO_SCROLL_TOP = 651;

    private String lib;
    private List<BlocLine> blocLines;
    protected LinearLayout fieldContainer;
    protected View mLayout;
    /**
     * The default does nothing, so code can call listener.actionToExecute without a null check;
     * setOnActionListener replaces it.
     */
    protected ActionListener listener = new ActionListener() {
        @Override
        public void actionToExecute(int action) {/*Rien*/ }
    };
    private Object tag;

    public FillFieldBloc setOnActionListener(ActionListener listener){
        this.listener = listener;
        return this;
    }

    public Object getTag(){
        return tag;
    }

    public interface ActionListener{
        void actionToExecute(int action);
    }

    public FillFieldBloc(String lib){
        this.lib = lib;
        blocLines = new ArrayList<>();
        // A random UUID for each instance. refreshBlocLines sets it as the tag of the inflated
        // root, so the bloc's view can be matched back to the bloc through getTag.
        tag = UUID.randomUUID();
    }

    public void addFieldFillLine(FillFieldLine line){
        addItemLine(new LineItem(line));
    }

    public List<FillFieldLine> getFieldLines(){
        List<FillFieldLine> fieldFillLines = new ArrayList<>();
        for (BlocLine blocLine : blocLines){
            fieldFillLines.addAll(blocLine.getFieldLine());
        }
        return fieldFillLines;
    }

    public void addItemLine(LineItem item){
        addBlocLine(new BlocLine(item));
    }

    public void addBlocLine(BlocLine bloc){
        blocLines.add(bloc);
    }

    /**
     * Discards every existing row and puts each given field on its own row with weight 1. The
     * views change only on a later refreshBlocLines.
     */
    public void setFieldFillLines(List<FillFieldLine> lines){
        blocLines = new ArrayList<>();
        for (FillFieldLine line : lines){
            addFieldFillLine(line);
        }
    }

    public View initBloc(Activity activity){
        return initBloc(activity, 0);
    }

    public View initBloc(Activity activity, int marginBottom){

        LayoutInflater inflater = LayoutInflater.from(activity);
        mLayout = inflater.inflate(getBlocViewResId(), null, false);
        fieldContainer = mLayout.findViewById(getContainerResId());
        TextView title = mLayout.findViewById(getTitleResId());
        if(StringUtils.isNotBlank(lib)) {
            title.setText(lib);
            // The content description is the lower-cased title with spaces turned into
            // underscores, e.g. "Infos Client" gives "infos_client".
            title.setContentDescription(lib.replace(" ", "_").toLowerCase());
        } else {
            if(title != null){
                title.setVisibility(View.GONE);
            }
        }

        refreshBlocLines(activity, marginBottom);

        return mLayout;
    }

    protected void refreshBlocLines(Activity activity, int marginBottom){
        fieldContainer.removeAllViews();
        int nbLines = blocLines.size();
        // Fields of all rows are linked in display order, left to right and then top to bottom.
        // Each field's next-focus callback focuses the following one and the last field gets none,
        // so fields A, B, C give A to B and B to C.
        List<FillFieldLine> lignes = new ArrayList<>();
        for(int i = 0; i < nbLines; i++){
            BlocLine blocline = blocLines.get(i);
            lignes.addAll(blocline.getFieldLine());
            fieldContainer.addView(blocline.generateView((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE), fieldContainer, marginBottom));
        }

        //On ajoute les callBack de focus.
        for(int i = 0; i < (lignes.size() - 1); i++){
            FillFieldLine ligne = lignes.get(i);
            FillFieldLine ligneNext = lignes.get(i + 1);
            ligne.setCallNextFocus(new Runnable() {
                @Override
                public void run() { ligneNext.requestFocus(); }
            });
        }

        fieldContainer.invalidate();
        mLayout.setTag(tag);

        initOtherBlocContents();
    }

    protected abstract int getBlocViewResId();
    public abstract int getTitleResId();
    public abstract int getContainerResId();

    public void initOtherBlocContents() {/*Children*/}

    public static FillFieldBloc getBasicBloc(String lib){
        return new FillFieldBloc(lib) {
            @Override
            protected int getBlocViewResId() { return R.layout.field_fill_bloc_layout; }

            @Override
            public int getTitleResId() {
                return R.id.field_fill_bloc_title;
            }

            @Override
            public int getContainerResId() {
                return R.id.field_fill_bloc_container;
            }
        };
    }

    public SaveResult check(){
        for (BlocLine blocLine : blocLines){
            SaveResult result = blocLine.checkBlocLine();
            if(!result.ok){
                return result;
            }
        }
        return new SaveResult();
    }

    public void save(){
        for (BlocLine blocLine : blocLines){
            blocLine.save();
        }
    }

    /**
     * Every bloc is checked before any is saved, so a single failing field leaves all blocs
     * unsaved. The first failure in list order is returned.
     */
    public static SaveResult validateBlocs(List<? extends FillFieldBloc> blocs){
        for (FillFieldBloc bloc : blocs){
            SaveResult result = bloc.check();
            if(!result.ok){
                return result;
            }
        }
        for (FillFieldBloc bloc : blocs){
            bloc.save();
        }
        return new SaveResult();
    }

    @Override
    public String toString() {
        return lib;
    }
}
