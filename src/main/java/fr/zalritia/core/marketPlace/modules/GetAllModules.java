/*
 * Synchronizes the local marketplace tables, then runs a callback. In the demo profile it seeds
 * one category, two modules and their configs directly by SQL when the ak_pad module is absent,
 * and then runs the callback at once. Otherwise it starts three independent fetches: categories,
 * modules and configs. Each listener outcome, success or failure, calls decrement, and only the
 * third outcome reloads ModulesHolder and runs the callback. The callback is kept in a field, so
 * execute must set it before any answer arrives, and the counter is never reset, so one instance
 * serves one round.
 */
package fr.zalritia.core.marketPlace.modules;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.internet.connecteurs.clientRC.GetOnClientRC;
import fr.zalritia.core.internet.connecteurs.clientRC.RCGetMessage;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.marketPlace.MarketplaceCateg;
import fr.zalritia.core.marketPlace.MarketplaceConfig;
import fr.zalritia.core.marketPlace.MarketplaceModule;
import fr.zalritia.core.marketPlace.ModulesHolder;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.profile.ProfileHolder;

import java.util.List;

public class GetAllModules<T extends LMBMetaModel & GetOnClientRC> {

    /**
     * Set by execute and read by insertForDemo and decrement; when null, completion does nothing,
     * including the ModulesHolder reload.
     */
    private Runnable ok;
    // One pending result per request: categories, modules and configs
    private int count = 3;

    public void execute(Runnable ok) {
        this.ok = ok;
        if (ProfileHolder.isActiveProfileDemo()) {
            insertForDemo();
        }
        else {
            // Both fetches share basicGetListener, whose generic list handler upserts whichever
            // model type arrives.
            new RCGetMessage<>(new MarketplaceCateg(), basicGetListener).execute();
            new RCGetMessage<>(new MarketplaceModule(), basicGetListener).execute();
            MarketplaceConfig.refreshConfigs(getConfigListener);
        }
    }

    private void insertForDemo() {
        // The absence of ak_pad guards the whole seed, so a second demo run finds the module and
        // inserts nothing.
        if (LMBModule.getModule(LMBModule.RefModules.ak_pad) == null) {
            QueryExecutor.rawQuery("insert into marketplace_categs (ref_mkp_categ, lib, actif) values('ak','Modules internes','1')");
            QueryExecutor.rawQuery("insert into marketplace_modules (ref_mkp_module,lib,id_mkp_categ,disponible) values ('ak_cuisine','AirKitchen Cuisine','1','1')");
            QueryExecutor.rawQuery("insert into marketplace_modules (ref_mkp_module,lib,id_mkp_categ,disponible) values ('ak_pad','AirKitchen PAD','1','1')");
            // The modules are read back after the inserts so the config rows can use the keys the
            // database gave them.
            LMBModule akPad = LMBModule.getModule(LMBModule.RefModules.ak_pad);
            LMBModule akNVC = LMBModule.getModule(LMBModule.RefModules.ak_cuisine);

            QueryExecutor.rawQuery("insert into marketplace_configs (id_mkp_module,config,actif) values ('" + akPad.getMarketplaceModule().getKeyValue() + "','{\"nb_licence_max\":\"1\"}','1');");
            QueryExecutor.rawQuery("insert into marketplace_configs (id_mkp_module,config,actif) values ('" + akNVC.getMarketplaceModule().getKeyValue() + "','{\"nb_licence_max\":\"1\"}','1');");
        }
        if(ok!=null){
            ok.run();
        }
    }

    private RCGetMessage.getListener basicGetListener = new RCGetMessage.getListener<T>() {

        @Override
        public void onFailed() {
            decrement();
        }

        @Override
        public void ok(List<T> list) {
            try {
                for (T modelRecu : list) {

                    Log_Dev.start.d(MarketplaceConfig.class, "ok", "Thread : " + Thread.currentThread().getName());

                    // Counts local rows with the same key, then inserts on zero and saves
                    // otherwise; a key named id with value 7 gives the selection "id= 7".
                    String keyFieldName = modelRecu.getKeyName();
                    String selection = keyFieldName + "= " + modelRecu.getKeyValue();
                    long value = QueryExecutor.getCountOf(modelRecu, selection);

                    if (value == 0) {
                        QueryExecutor.insert(modelRecu);
                    } else {
                        modelRecu.save();
                    }
                }
                // When an IllegalStateException is caught, this line is skipped and the catch
                // block counts the answer instead.
                decrement();
            } catch (IllegalStateException e) {
                Log_Dev.start.d(GetAllModules.class, "ok", "IllegalStateException : " + e.getMessage());
                decrement();
            }
        }
    };

    private MarketplaceConfig.RefreshConfigListener getConfigListener = new MarketplaceConfig.RefreshConfigListener() {
        @Override
        public void onFailed() {
            decrement();
        }

        @Override
        public void onSucceed() {
            decrement();
        }
    };

    /**
     * Failures count the same as successes, so the callback still runs when every fetch fails.
     */
    private void decrement(){
        count--;
        if(count==0){
            if(ok!=null) {
                ModulesHolder.reload();
                ok.run();
            }
        }
    }
}
