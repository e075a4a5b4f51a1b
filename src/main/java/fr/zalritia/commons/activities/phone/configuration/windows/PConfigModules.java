/*
 * Phone activity that lists marketplace modules by category. On opening it sends three requests to
 * the server, for categories, modules and module configs. Each listener saves what arrives and
 * calls decrement, and once all three have answered, the category list is read from the local
 * database and shown. Tapping a category lists its modules, filtered to the refs known to
 * LMBModule. Each module row can open a web page or an admin panel that replaces the list.
 */
package fr.zalritia.commons.activities.phone.configuration.windows;

import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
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
import fr.zalritia.commons.activities.modules.ModuleAdminView;
import fr.zalritia.commons.activities.phone.LMBPhoneActivity;
import fr.zalritia.commons.graphics.componants.TextViewColored;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.internet.connecteurs.clientRC.GetOnClientRC;
import fr.zalritia.core.internet.connecteurs.clientRC.RCGetMessage;
import fr.zalritia.core.internet.utils.HttpUtils;
import fr.zalritia.core.marketPlace.MarketplaceCateg;
import fr.zalritia.core.marketPlace.MarketplaceConfig;
import fr.zalritia.core.marketPlace.MarketplaceModule;
import fr.zalritia.core.marketPlace.modules.LMBModule;
import fr.zalritia.core.model.LMBMetaModel;

import java.util.List;

public class PConfigModules<T extends LMBMetaModel & GetOnClientRC> extends LMBPhoneActivity {
    /**
     * Number of requests still unanswered; it matches the three requests started in
     * getContentLayout.
     */
    private int count = 3;

    private MarketplaceCateg currentCateg;
    private TextView moduleTitle;
    private LinearLayout adminContainer;
    private ListView modulesList;
    private Drawable currentModuleDrawable;
    List<MarketplaceCateg> mkpCategs;

    /**
     * Used for categories and modules: it saves every received record and then counts the request
     * as answered; a failure also counts.
     */
    private RCGetMessage.getListener basicGetListener = new RCGetMessage.getListener<T>() {
        @Override
        public void onFailed() {
            decrement();
        }

        @Override
        public void ok(List<T> messages) {
            for (T message : messages) {
                message.save();
            }
            decrement();
        }
    };

    /**
     * Before each received config is saved, a local row with the same id_mkp_module gives it its
     * key value. For example, a config for module 7 whose local copy has key 12 is saved with key
     * 12.
     */
    private RCGetMessage.getListener getConfigListener = new RCGetMessage.getListener<MarketplaceConfig>() {
        @Override
        public void onFailed() {
            decrement();
        }

        @Override
        public void ok(List<MarketplaceConfig> messages) {
            for (MarketplaceConfig message : messages) {
                MarketplaceConfig local = UIFront.get(new LMBSimpleSelect(MarketplaceConfig.class, "id_mkp_module = "+message.getIdModule()), false);
                if(local != null){
                    message.setKeyValue(local.getKeyValue());
                }
                message.save();
            }
            decrement();
        }
    };

    @Override
    protected String getActivityTitle() {
        return getResources().getString(R.string.modules);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        hideFooter();
        setHeaderOnBackArrow(false);
        hideHeaderImgRight();
        LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.p_config_modules, null, false);
        modulesList = linearLayout.findViewById(R.id.modules_list);
        moduleTitle = linearLayout.findViewById(R.id.modules_title);
        adminContainer = linearLayout.findViewById(R.id.admin_container);
        // Without a connection the title shows a message, but the three requests are still
        // started.
        if(!HttpUtils.isConnected(this)){
            moduleTitle.setText(getResources().getString(R.string.no_internet_connexion));
        }

        // These calls must stay in step with count: adding or removing one without changing count
        // means the list is never built, or is built too early.
        new RCGetMessage<>(new MarketplaceCateg(), basicGetListener).execute();
        new RCGetMessage<>(new MarketplaceModule(), basicGetListener).execute();
        new RCGetMessage<>(new MarketplaceConfig(), getConfigListener).execute();

        return linearLayout;
    }

    /**
     * Called once per answered request; at zero, all categories are loaded from the local database
     * into mkpCategs and shown. For example, ok, failure, ok take count from 3 to 2, 1 and 0, so
     * the list is built after the third answer whatever the outcomes.
     */
    private void decrement(){
        count--;
        if(count == 0) {
            mkpCategs = UIFront.getListOf(new LMBSimpleSelect(MarketplaceCateg.class));
            modulesList.setAdapter(new MkpCategAdapter());
        }
    }

    /**
     * Closes the admin panel and rebuilds the module list, so activation changes show up.
     */
    private void closeAdmin() {
        // executeOnBackPressed uses the list's visibility to tell whether an admin panel is open,
        // so the list must be made visible again here.
        adminContainer.setVisibility(View.GONE);
        modulesList.setVisibility(View.VISIBLE);
        initListModulesForCateg(currentCateg);
    }

    @Override
    protected boolean executeOnBackPressed() {
        // Back from an open admin panel returns to the module list; back from a module list
        // returns to the category list; back from the category list is left to the default
        // handling.
        if (modulesList.getVisibility() != View.VISIBLE) {
            closeAdmin();
            return true;
        } else if (currentCateg != null) {
            // Shows the categories again from the already loaded mkpCategs, without querying the
            // database.
            modulesList.setAdapter(new MkpCategAdapter());
            currentCateg = null;
            return true;
        } else {
            return false;
        }
    }

    /**
     * currentCateg is set first because back navigation and closeAdmin read it; the query then
     * keeps the modules of that category whose ref is a RefModules value.
     */
    private void initListModulesForCateg(MarketplaceCateg categ) {
        currentCateg = categ;
        moduleTitle.setText(categ.getLib());
        // This local variable shadows the modulesList field, hence this.modulesList on the next
        // line.
        List<MarketplaceModule> modulesList = UIFront.getListOf(new LMBSimpleSelect(MarketplaceModule.class, "id_mkp_categ = " + currentCateg.getKeyValue() + " AND ref_mkp_module IN " + formatModulesList()));
        this.modulesList.setAdapter(new MarketplaceModuleAdapter(modulesList));
    }

    /**
     * Builds an SQL IN list from every RefModules value, each quoted by sqlEscapeString. For
     * example, values A and B give ('A', 'B'), with a comma only between items.
     */
    private String formatModulesList(){
        LMBModule.RefModules[] refs = LMBModule.RefModules.values();
        String ref = "(";
        for(int i = 0; i < refs.length; i++){
            ref += DatabaseUtils.sqlEscapeString(refs[i].toString());
            if (i < refs.length -1) {
               ref += ", "; 
            }
        }
        ref += ")";
        return ref;
    }

    /**
     * Category list adapter over mkpCategs; tapping a row opens that category's modules.
     */
    private class MkpCategAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mkpCategs.size();
        }

        @Override
        public Object getItem(int i) {
            return mkpCategs.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call; the recycled view passed in is ignored.
            view = getLayoutInflater().inflate(R.layout.config_user_menu_line, viewGroup, false);
            ((TextView) view.findViewById(R.id.line_title)).setText(mkpCategs.get(i).getLib());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    initListModulesForCateg(mkpCategs.get(i));
                    notifyDataSetChanged();
                }
            });
            return view;
        }
    }

    /**
     * Adapter for one category's modules; each row shows a logo, an HTML description, an info link
     * and an activation button.
     */
    private class MarketplaceModuleAdapter extends BaseAdapter {
        List<MarketplaceModule> mkpModules;

        MarketplaceModuleAdapter(List<MarketplaceModule> mkpModules) {
            this.mkpModules = mkpModules;
        }

        @Override
        public int getCount() {
            return mkpModules.size();
        }

        @Override
        public Object getItem(int i) {
            return mkpModules.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            view = getLayoutInflater().inflate((R.layout.modules_vignettes_line_phone), null, false);
            final MarketplaceModule mkpModule = mkpModules.get(i);
            ImageView logoModule = view.findViewById(R.id.module_logo);
            // The logo is the drawable named after the module ref; getIdentifier returns 0 when no
            // such drawable exists.
            int logoId = getResources().getIdentifier(mkpModule.getDataAsString("ref_mkp_module"), "drawable", getPackageName());

            // A missing logo makes getDrawable throw Resources.NotFoundException, which is caught
            // so the row is still built without an image.
            try {
                currentModuleDrawable = ContextCompat.getDrawable(getActivity(), logoId);
                logoModule.setImageDrawable(currentModuleDrawable);
            } catch (Resources.NotFoundException ex) {
                ex.getMessage();
            }

            ((TextView) view.findViewById(R.id.module_line_description)).setText(Html.fromHtml(formatDescription(mkpModule)));
            view.findViewById(R.id.module_line_info).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LMBWebView.startForUrl(PConfigModules.this.getActivity(), mkpModule.getUrl());
                }
            });
            TextViewColored activate = view.findViewById(R.id.module_line_activate);
            // Activated modules get the blue colour and the others get the RCCommons colour.
            activate.setSolidColor(mkpModule.isActivated() ? R.color.blue : RCCommons.getColor());

            // Modules that already exist show the activated or activate label; the others show the
            // add label.
            if(mkpModule.exist()) {
                activate.setText(getResources().getString(
                        mkpModule.isActivated()
                                ? R.string.modules_activated
                                : R.string.modules_line_activate
                ));
            } else {
                activate.setText(getResources().getString(R.string.add));
            }

            activate.setOnClickListener(new ActivateModuleListener(mkpModule));
            return view;
        }

        /**
         * Builds three HTML paragraphs, each with a bold label: editor followed by getLib, web
         * site followed by the URL, and description.
         */
        private String formatDescription(MarketplaceModule mkpModule) {
            String desc = "";
            desc += "<p><b>" + getResources().getString(R.string.modules_editor) + ": </b>";
            desc += mkpModule.getLib() + "</p>";
            desc += "<p><b>" + getResources().getString(R.string.modules_web_site) + ": </b>";
            desc += mkpModule.getUrl() + "</p>";
            desc += "<p><b>" + getResources().getString(R.string.modules_description) + ": </b>";
            desc += mkpModule.getDescription() + "</p>";
            return desc;
        }
    }

    private class ActivateModuleListener implements View.OnClickListener {
        private MarketplaceModule mkp;

        private ActivateModuleListener(MarketplaceModule mkp) {
            this.mkp = mkp;
        }

        @Override
        public void onClick(View view) {

                // getAdminFor may return null, in which case nothing changes. The close listener
                // goes through closeAdmin, which rebuilds the module list.
                ModuleAdminView admin = ModuleAdminView.getAdminFor(getActivity(), adminContainer, mkp, new ModuleAdminView.CloseAdminListener() {
                    @Override
                    public void onClose() {
                        closeAdmin();
                    }
                });
                if (admin != null) {
                    admin.launchAdmin();
                    // Hiding the list is what makes the next back press close this panel.
                    adminContainer.setVisibility(View.VISIBLE);
                    modulesList.setVisibility(View.GONE);
                }
        }
    }
}
