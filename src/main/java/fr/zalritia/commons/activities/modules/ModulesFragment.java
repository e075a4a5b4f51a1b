/*
 * Builds the marketplace modules screen: a category list, a list of modules for the selected
 * category, and an admin panel that replaces the module list while a module is being configured.
 * getView inflates the layout, runs GetAllModules and, in its callback, attaches MkpCategAdapter;
 * drawing the first category row selects that category and fills the module list through
 * initListModulesForCateg. Each module row carries an ActivateModuleListener that opens the
 * module's ModuleAdminView, and closing it reloads the current category. currentCateg is shared by
 * all three inner classes and drives both the highlighted category and the reload.
 */
package fr.zalritia.commons.activities.modules;

import android.app.Activity;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.LMBWebView;
import fr.zalritia.commons.graphics.componants.TextViewColored;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.internet.connecteurs.clientRC.GetOnClientRC;
import fr.zalritia.core.internet.utils.HttpUtils;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.marketPlace.MarketplaceCateg;
import fr.zalritia.core.marketPlace.MarketplaceModule;
import fr.zalritia.core.marketPlace.modules.GetAllModules;
import fr.zalritia.core.marketPlace.modules.LMBModule;
import fr.zalritia.core.model.LMBMetaModel;

import java.util.List;

public class ModulesFragment<T extends LMBMetaModel & GetOnClientRC>{

    private Activity activity;
    private LinearLayout mainLayout;
    private ListView mkpCategList;
    private TextView moduleTitle;
    private ListView moduleslist;
    private LinearLayout adminModuleContainer;
    /**
     * Selected category; stays null until the first category row is drawn, and is reread by the
     * admin close callback to refresh the list.
     */
    private MarketplaceCateg currentCateg;
    private View adminContainer;

    /**
     * Layout resources supplied by the caller for the whole screen, one category row and one
     * module row.
     */
    private int idLayoutFragment;
    private int idLayoutCategAdapter;
    private int idLayoutModuleAdapter;

    public ModulesFragment(Activity activity, int idLayoutFragment, int idLayoutCategAdapter, int idLayoutModuleAdapter) {
        this.activity = activity;
        this.idLayoutFragment = idLayoutFragment;
        this.idLayoutCategAdapter = idLayoutCategAdapter;
        this.idLayoutModuleAdapter = idLayoutModuleAdapter;
    }

    public View getView() {
        mainLayout = (LinearLayout) activity.getLayoutInflater().inflate(idLayoutFragment, null, false);

        moduleslist = mainLayout.findViewById(R.id.mkp_modules_list);
        moduleTitle = mainLayout.findViewById(R.id.modules_selected_type);
        adminContainer = mainLayout.findViewById(R.id.module_admin_container);
        adminModuleContainer = mainLayout.findViewById(R.id.module_admin_module_container);
        View btnBack = mainLayout.findViewById(R.id.module_go_back);

        // The warning is only shown here; nothing hides it again if the connection returns later.
        if(!HttpUtils.isConnected(activity))
            mainLayout.findViewById(R.id.txt_message_pas_internet).setVisibility(View.VISIBLE);

        mkpCategList = mainLayout.findViewById(R.id.mkp_categ_list);
        // The category adapter, and with it the category query in its field initializer, is only
        // created when the GetAllModules callback runs.
        new GetAllModules<T>().execute(() -> mkpCategList.setAdapter(new MkpCategAdapter()));

        // Goes back to the module list without reloading it, unlike the admin close callback.
        btnBack.setOnClickListener(v -> {
            moduleslist.setVisibility(View.VISIBLE);
            adminContainer.setVisibility(View.GONE);
        });

        return mainLayout;
    }

    private void initListModulesForCateg(MarketplaceCateg categ){
        currentCateg = categ;
        moduleTitle.setText(currentCateg.getLib());

        long idCateg = currentCateg.getKeyValue();
        String listModule = formatModulesList();

        // Keeps only available modules of this category whose ref is one of the RefModules enum
        // names, for example id_mkp_categ = 3 AND disponible = 1 AND ref_mkp_module IN ('a', 'b').
        List<MarketplaceModule> allModules = UIFront.getListOf(new LMBSimpleSelect(MarketplaceModule.class, "id_mkp_categ = "+idCateg+" AND disponible = 1 AND ref_mkp_module IN "+ listModule));
        moduleslist.setAdapter(new MarketplaceModuleAdapter(allModules));
    }

    /**
     * Builds an SQL IN list from every RefModules value: each name is quoted by sqlEscapeString,
     * which wraps it in single quotes and doubles inner quotes, and names are joined by a comma
     * and space, so two values a and b give ('a', 'b'); with no values the result is ().
     */
    private String formatModulesList(){
        LMBModule.RefModules[] refArray = LMBModule.RefModules.values();
        String res = "(";
        for(int i=0 ; i<refArray.length ; i++){
            res+=  DatabaseUtils.sqlEscapeString(refArray[i].toString());
            if(i < refArray.length-1){
                res+=", ";
            }
        }
        res +=")";
        return res;
    }

    private class MkpCategAdapter extends BaseAdapter {
        private List<MarketplaceCateg> mkpCategs = UIFront.getListOf(new LMBSimpleSelect(MarketplaceCateg.class));

        @Override
        public int getCount() {
            return mkpCategs.size();
        }

        @Override
        public Object getItem(int position) {
            return mkpCategs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = activity.getLayoutInflater().inflate(idLayoutCategAdapter, parent, false);

            TextView title = itemView.findViewById(R.id.line_title);
            title.setText(mkpCategs.get(position).getLib());

            // This must run before the colour line below, which dereferences currentCateg; drawing
            // row 0 is what selects the first category on screen entry.
            if(currentCateg == null && position == 0){
                initListModulesForCateg(mkpCategs.get(0));
            }

            // The selected category is tinted with the theme colour from RCCommons, every other
            // row is black; categories are matched by key value.
            title.setTextColor(ContextCompat.getColor(activity,currentCateg.getKeyValue() == mkpCategs.get(position).getKeyValue() ? RCCommons.getColor() : R.color.noir));

            itemView.setOnClickListener(v -> {
                Log_User.logClick(Log_User.Element.CONFIG_MODULES_SWITCH_MENU, mkpCategs.get(position).getLib());

                adminContainer.setVisibility(View.GONE);
                moduleslist.setVisibility(View.VISIBLE);

                initListModulesForCateg(mkpCategs.get(position));
                // Redraws the category rows so the highlight moves to the newly selected category.
                notifyDataSetChanged();
            });
            return itemView;
        }

    }

    private class MarketplaceModuleAdapter extends BaseAdapter {
        List<MarketplaceModule> mkpModules;

        MarketplaceModuleAdapter(List<MarketplaceModule> mkp){
            mkpModules = mkp;
        }

        @Override
        public int getCount() {
            return mkpModules.size();
        }

        @Override
        public Object getItem(int position) {
            return mkpModules.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = activity.getLayoutInflater().inflate(idLayoutModuleAdapter, null, false);

            MarketplaceModule module = mkpModules.get(position);

            ImageView logo = itemView.findViewById(R.id.module_logo);
            // The drawable is looked up by name from the module ref; getIdentifier returns 0 when
            // no such drawable exists, getDrawable then throws NotFoundException, and the row
            // keeps the layout's default image.
            int logoID = activity.getResources().getIdentifier(module.getDataAsString("ref_mkp_module"), "drawable", activity.getPackageName());
            try{
                logo.setImageDrawable(ContextCompat.getDrawable(activity, logoID));
            }catch (Resources.NotFoundException e){
                e.getMessage();
            }


            TextView description = itemView.findViewById(R.id.module_line_description);
            description.setText(Html.fromHtml(formatDescription(module)));

            View infoUrl = itemView.findViewById(R.id.module_line_info);
            infoUrl.setOnClickListener(v -> {
                Log_User.logClick(Log_User.Element.CONFIG_MODULES_MORE_INFO, module.getLib());
                LMBWebView.startForUrl(activity, module.getUrl());
            });

            TextViewColored activateBtn = itemView.findViewById(R.id.module_line_activate);
            // Activated modules get a blue button, others the theme colour; the label depends on
            // whether the module exists: activated or activate if it does, add if not.
            activateBtn.setSolidColor(module.isActivated() ? R.color.blue : RCCommons.getColor());
            if(module.exist()){
                activateBtn.setText(activity.getResources().getString(module.isActivated() ? R.string.modules_activated : R.string.modules_line_activate));
            }else{
                activateBtn.setText(activity.getResources().getString(R.string.add));
            }
            activateBtn.setOnClickListener(new ActivateModuleListener(module));
            return itemView;
        }

        /**
         * Returns HTML for Html.fromHtml with three paragraphs, each a bold localized label
         * followed by the module's lib, url and description in that order.
         */
        private String formatDescription(MarketplaceModule module) {
            String res = "<p><b>"+activity.getResources().getString(R.string.modules_editor)+": </b>";
            res+= module.getLib()+"</p>";

            res += "<p><b>"+activity.getResources().getString(R.string.modules_web_site)+": </b>";
            res+= module.getUrl()+"</p>";

            res += "<p><b>"+activity.getResources().getString(R.string.modules_description)+": </b>";
            res+= module.getDescription()+"</p>";

            return res;
        }
    }
    private class ActivateModuleListener implements View.OnClickListener{
        private MarketplaceModule module;

        private ActivateModuleListener(MarketplaceModule module){
            this.module = module;
        }

        @Override
        public void onClick(View v) {
            // Logs an add click for modules that are missing or inactive, and a settings click for
            // active ones.
            if(!module.exist() || !module.isActivated()){
                Log_User.logClick(Log_User.Element.CONFIG_MODULES_ADD, module.getLib());
            }else{
                Log_User.logClick(Log_User.Element.CONFIG_MODULES_PARAMETER, module.getLib());
            }

            // The close callback hides the admin panel and reloads the current category so the row
            // buttons reflect the new activation state.
            ModuleAdminView adminView = ModuleAdminView.getAdminFor(activity, adminModuleContainer, module, () -> {
                adminContainer.setVisibility(View.GONE);
                moduleslist.setVisibility(View.VISIBLE);
                initListModulesForCateg(currentCateg);
            });
            // When no admin view is returned for this module, the click only logs and the screen
            // stays on the module list.
            if(adminView != null){
                adminView.launchAdmin();
                adminContainer.setVisibility(View.VISIBLE);
                moduleslist.setVisibility(View.GONE);

                // The presentation logo in the admin panel uses the same name-based drawable
                // lookup as the rows; a failed lookup leaves the image unchanged.
                ImageView logo = mainLayout.findViewById(R.id.module_logo_presentation);
                int logoID = activity.getResources().getIdentifier(module.getDataAsString("ref_mkp_module"), "drawable", activity.getPackageName());
                try{
                    logo.setImageDrawable(ContextCompat.getDrawable(activity, logoID));
                }catch (Exception e){}
            }
        }

    }
}
