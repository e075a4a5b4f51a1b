/*
 * Downloads marketplace categories, modules and configs, saves them locally, and then lets the
 * user browse categories, their modules and each module's admin panel. The three downloads start
 * when the content layout is built. Each answer, success or failure, lowers count, and the
 * category list is filled from local storage only once all three have answered. A category tap
 * swaps the list's adapter for that category's modules, and an activate tap shows the module admin
 * view in adminContainer while hiding the list. currentCateg and the list's visibility record
 * which of the three levels is shown, and back presses climb back through them.
 */
package fr.zalritia.rovercash.smartphone.ui.activity.configuration;

import android.content.res.Resources;
import android.database.DatabaseUtils;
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

import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.LMBWebView;
import fr.zalritia.commons.activities.modules.ModuleAdminView;
import fr.zalritia.commons.graphics.componants.TextViewColored;
import fr.zalritia.core.CommonsCore;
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
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.smartphone.ui.activity.RCPhoneActivity;

import java.util.List;

/**
 * T ties basicGetListener's element type to models that can both be fetched and saved; that one
 * listener serves both the category and the module requests.
 */
public class PConfigModules<T extends LMBMetaModel & GetOnClientRC> extends RCPhoneActivity {


   /**
    * Null until all three downloads have answered; MkpCategAdapter and executeOnBackPressed read
    * it, so the category list must not be shown before then.
    */
   List<MarketplaceCateg> mkpCategs;
   private ListView modulesList;
   private TextView moduleTitle;
   private MarketplaceCateg currentCateg;
   private LinearLayout adminContainer;

   // Number of pending marketplace downloads before the categories are displayed
   private int count = 3;

   /**
    * Shared by the category and module requests: each received model is saved, then the counter
    * drops once. A failure also drops it, so the list still appears from whatever is already
    * stored.
    */
   private RCGetMessage.getListener basicGetListener = new RCGetMessage.getListener<T>() {
      @Override
      public void onFailed() {
         decrement();
      }

      @Override
      public void ok(List<T> receivedModels) {
         for (T receivedModel : receivedModels) {
            receivedModel.save();
         }
         decrement();
      }
   };


   /**
    * Before saving, a received config takes the key value of the stored config with the same
    * module id, so the saved record carries the local key rather than a new one.
    */
   private RCGetMessage.getListener getConfigListener = new RCGetMessage.getListener<MarketplaceConfig>() {
      @Override
      public void onFailed() {
         decrement();
      }

      @Override
      public void ok(List<MarketplaceConfig> receivedModels) {
         for (MarketplaceConfig receivedModel : receivedModels) {
            MarketplaceConfig mkpConfig = UIFront.get(new LMBSimpleSelect<>(MarketplaceConfig.class, "id_mkp_module = "+ receivedModel.getIdModule()), false);
            if(mkpConfig != null){
               receivedModel.setKeyValue(mkpConfig.getKeyValue());
            }
            receivedModel.save();
         }
         decrement();
      }
   };


   @Override
   protected String getActivityTitle() {
      return CommonsCore.getResourceString(this, R.string.modules);
   }

   @Override
   protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
      hideFooter();
      setHeaderOnBackArrow(false);
      hideHeaderImgRight();
      hideMenu();

      LinearLayout v = (LinearLayout) getLayoutInflater().inflate(R.layout.p_config_modules, null, false);
      modulesList = v.findViewById(R.id.modules_list);
      moduleTitle = v.findViewById(R.id.modules_title);
      adminContainer = v.findViewById(R.id.admin_container);

      // This only changes the title text; the three requests below still start, and the list
      // appears once each has answered.
      if (!HttpUtils.isConnected()) {
         moduleTitle.setText(CommonsCore.getResourceString(this, R.string.no_internet_connexion));
      }

      // These three requests match the initial count of 3; each listener calls decrement once per
      // answer.
      new RCGetMessage<>(new MarketplaceCateg(), basicGetListener).execute();
      new RCGetMessage<>(new MarketplaceModule(), basicGetListener).execute();
      new RCGetMessage<>(new MarketplaceConfig(), getConfigListener).execute();

      return v;
   }

   /**
    * After three answers count goes 3, 2, 1, 0 and the categories load on the last one; any
    * further call drives it negative and loads nothing.
    */
   private void decrement(){
      count--;
      if(count == 0){
         // Reads back from the local database rather than the downloaded lists, so stored
         // categories show even when a download failed.
         mkpCategs = UIFront.getListOf(new LMBSimpleSelect<>(MarketplaceCateg.class));
         modulesList.setAdapter(new MkpCategAdapter());
      }
   }

   /**
    * Reached from the admin view's close listener and from a back press while the admin panel is
    * open; currentCateg is set by then, because the admin panel can only open from a module list.
    */
   private void closeAdmin() {
      adminContainer.setVisibility(View.GONE);
      modulesList.setVisibility(View.VISIBLE);
      initListModulesForCateg(currentCateg);
   }

   /**
    * Back from an open admin panel returns to the module list. Back from a module list returns to
    * the category list and uses up the press. From the category list it returns false so the
    * default back handling runs.
    */
   @Override
   protected boolean executeOnBackPressed() {
      // A hidden list means the admin panel is on screen.
      if (modulesList.getVisibility() != View.VISIBLE) {
         closeAdmin();
         return true;
      }
      if (currentCateg != null) {
         // Goes back to categories by reusing the already loaded mkpCategs; clearing currentCateg
         // makes the next back press return false.
         modulesList.setAdapter(new MkpCategAdapter());
         currentCateg = null;
         return true;
      }
      return false;
   }

   private void initListModulesForCateg(MarketplaceCateg categ) {
      // Set first so that closeAdmin and executeOnBackPressed know a module list is shown.
      currentCateg = categ;
      moduleTitle.setText(currentCateg.getLib());
      long idCateg = currentCateg.getKeyValue();
      String refModules = formatModulesList();
      // With category 5 and references A and B this queries "id_mkp_categ = 5 AND ref_mkp_module
      // IN ('A', 'B')", so only modules whose reference is a known RefModules constant are listed.
      List<MarketplaceModule> mkpModules = UIFront.getListOf(new LMBSimpleSelect<>(MarketplaceModule.class, "id_mkp_categ = " + idCateg + " AND ref_mkp_module IN " + refModules));
      modulesList.setAdapter(new MarketplaceModuleAdapter(mkpModules));
   }

   /**
    * Builds an SQL IN list from every RefModules constant, each quoted by sqlEscapeString and
    * separated by ", "; two constants A and B give "('A', 'B')", and no constants would give "()".
    */
   private String formatModulesList() {
      LMBModule.RefModules[] refModules = LMBModule.RefModules.values();
      String res = "(";
      for (int i = 0; i < refModules.length; i++) {
         res += DatabaseUtils.sqlEscapeString(refModules[i].toString());
         if (i < refModules.length - 1) res += ", ";
      }
      res += ")";
      return res;
   }


   /**
    * Lists the downloaded categories; item ids are always 0.
    */
   private class MkpCategAdapter extends BaseAdapter {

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
         // A new row is inflated on every call; convertView is not reused.
         View line = getLayoutInflater().inflate(R.layout.config_user_menu_line, parent, false);
         ((TextView) line.findViewById(R.id.line_title)).setText(mkpCategs.get(position).getLib());
         line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Replaces this adapter on the list with the module adapter; the following notify
               // only affects this old adapter.
               initListModulesForCateg(mkpCategs.get(position));
               notifyDataSetChanged();
            }
         });
         return line;
      }
   }

   /**
    * Lists one row per module, with logo, HTML description, info link and an activate button.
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
         View line = getLayoutInflater().inflate(R.layout.modules_vignettes_line_phone, null, false);
         MarketplaceModule module = mkpModules.get(i);
         ImageView logo = line.findViewById(R.id.module_logo);
         // The logo is a drawable named after the module reference; getIdentifier gives 0 when
         // none exists, getDrawable then throws NotFoundException, and the catch leaves the
         // layout's default image.
         int resourceId = getResources().getIdentifier(module.getDataAsString("ref_mkp_module"), "drawable", getPackageName());
         try {
            logo.setImageDrawable(ContextCompat.getDrawable(getActivity(), resourceId));
         } catch (Resources.NotFoundException nfe) {
            nfe.getMessage();
         }
         TextView description = line.findViewById(R.id.module_line_description);
         description.setText(Html.fromHtml(formatDescription(module)));
         View info = line.findViewById(R.id.module_line_info);
         info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               LMBWebView.startForUrl(getActivity(), module.getUrl());
            }
         });
         TextViewColored activate = line.findViewById(R.id.module_line_activate);
         // Blue for an activated module, otherwise the app colour.
         activate.setSolidColor(module.isActivated() ? R.color.blue : RCCommons.getColor());
         // A stored module reads "activated" or "activate" depending on its state; a module not
         // yet stored reads "add".
         if (module.exist()) {
            activate.setText(CommonsCore.getResourceString(PConfigModules.this, module.isActivated() ? R.string.modules_activated : R.string.modules_line_activate));
         } else {
            activate.setText(CommonsCore.getResourceString(PConfigModules.this, R.string.add));
         }
         activate.setOnClickListener(new ActivateModuleListener(module));
         return line;
      }

      /**
       * Builds three HTML paragraphs, each with a bold label followed by the module's lib, URL and
       * description.
       */
      private String formatDescription(MarketplaceModule module) {
         String res = "";
         res += "<p><b>" + CommonsCore.getResourceString(PConfigModules.this, R.string.modules_editor) + ": </b>";
         res += module.getLib()+"</p>";
         res += "<p><b>" + CommonsCore.getResourceString(PConfigModules.this, R.string.modules_web_site) + ": </b>";
         res += module.getUrl()+"</p>";
         res += "<p><b>" + CommonsCore.getResourceString(PConfigModules.this, R.string.modules_description) + ": </b>";
         res += module.getDescription()+"</p>";
         return res;
      }
   }

   /**
    * Opens the admin panel of the module shown on its row.
    */
   private class ActivateModuleListener implements View.OnClickListener {

      private MarketplaceModule module;

      private ActivateModuleListener(MarketplaceModule module) {
         this.module = module;
      }

      @Override
      public void onClick(View v) {
         // getAdminFor can return null, and then the screen stays as it is; the close callback
         // brings back the module list.
         ModuleAdminView adminView = ModuleAdminView.getAdminFor(getActivity(), adminContainer, module, new ModuleAdminView.CloseAdminListener() {
            @Override
            public void onClose() {
               closeAdmin();
            }
         });
         if (adminView != null) {
            adminView.launchAdmin();
            adminContainer.setVisibility(View.VISIBLE);
            modulesList.setVisibility(View.GONE);
         }
      }
   }

}
