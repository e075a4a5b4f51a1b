/*
 * Builds the account settings screen: a list menu of titles beside a zone that shows one fragment
 * at a time. The menu entries are title and fragment pairs chosen from the current seller's
 * permissions and the active profile. The first pair is shown at once, and clicking a row swaps
 * its fragment into the same zone and updates the heading. `getContentLayout` must run before
 * anything else, because it creates the views the menu code writes to.
 */
package fr.zalritia.commons.activities.configuration;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.fragment.compteUtilisateur.AvatarFragment;
import fr.zalritia.commons.activities.fragment.compteUtilisateur.CompteUserPwd;
import fr.zalritia.commons.activities.fragment.compteUtilisateur.CompteUserRightsFragment;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class CompteUserActivity {

	private RCFragmentActivity activity;
	private ViewGroup contentLayout;
	private ListView menu ;
	private TextView fragmentTitle;
	
	public CompteUserActivity(RCFragmentActivity activity) {
		this.activity = activity;		
	}

	public View getContentLayout(LayoutInflater inflater, ViewGroup container){
		// Views are looked up before `initListMenu` runs, because that method sets the heading
		// through `fragmentTitle` and binds the adapter to `menu`.
		this.contentLayout = (ViewGroup) inflater.inflate(R.layout.configuration_compte_user_menu, container,false);
		this.menu = (ListView)contentLayout.findViewById(R.id.compte_user_menu);
		this.fragmentTitle = (TextView)contentLayout.findViewById(R.id.current_fragment_title);
		initListMenu();
		return contentLayout;
	}

	private void initListMenu() {
        // List order is menu order, and entry 0 is the fragment shown first.
        List<Pair<String, ? extends Fragment>> fragmentList = new ArrayList<>();

		LMBVendeur vendeur = VendeurHolder.getInstance().getCurrent();

        // The password entry needs both the LMB profile and the seller's password right. The
        // heading set here always names the entry that ends up first: password in this branch,
        // rights otherwise.
        if(ProfileHolder.isActiveProfileLMB() && vendeur.canAdminPassword()) {
			fragmentList.add(new Pair<>(activity.getResources().getString(R.string.config_user_pwd), new CompteUserPwd()));
			setTitle(activity.getResources().getString(R.string.config_user_pwd));
		} else {
			setTitle(activity.getResources().getString(R.string.config_user_rights));
		}
		// The rights entry is added in every case, so the list has at least one item and `get(0)`
		// below cannot fail.
		fragmentList.add(new Pair<>(activity.getResources().getString(R.string.config_user_rights), new CompteUserRightsFragment()));
		if(vendeur.canAdminAvatar()) {
			fragmentList.add(new Pair<>(activity.getResources().getString(R.string.config_user_avatar), new AvatarFragment()));
		}


        FragmentManager fManager = activity.getSupportFragmentManager();
		// `replace` drops whatever fragment was in `fragment_zone` and shows the first entry.
		fManager.beginTransaction().replace(R.id.fragment_zone, fragmentList.get(0).second).commit();

        // The adapter gets the same list, so row positions match entry indexes.
        ConfigUserMenuAdapter menuAdapter = new ConfigUserMenuAdapter(fragmentList, activity.getLayoutInflater(), fManager);
        menu.setAdapter(menuAdapter);
	}




	private void setTitle(String title) {
		fragmentTitle.setText(title);		
	}


    private class ConfigUserMenuAdapter extends BaseAdapter{

	    List<Pair<String, ? extends Fragment>> fragmentList;
        LayoutInflater inflater ;
        FragmentManager manager;

	    private ConfigUserMenuAdapter(List<Pair<String, ? extends Fragment>> fragmentsList, LayoutInflater inflater, FragmentManager fManager){
	        this.fragmentList = fragmentsList;
	        this.inflater = inflater;
	        this.manager = fManager;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is, and only its text, listener and description are set
            // again below.
            if(convertView==null){
                convertView = inflater.inflate(R.layout.config_user_menu_line, parent, false);

            }

            final Pair<String, ? extends Fragment> fragItem = fragmentList.get(position);
            TextView menuTitle = convertView.findViewById(R.id.line_title);
            menuTitle.setText(fragItem.first);
            // The listener is reattached on every bind, so a recycled row always opens the entry
            // at its current position.
            convertView.setOnClickListener(view -> {
                Log_User.logClick(Log_User.Element.COMPTE_VENDEUR_CLICK_MENU, fragItem.first);
                CompteUserActivity.this.setTitle(fragItem.first);
                // Each click swaps in the same fragment instance held in the pair, not a new one.
                manager.beginTransaction().replace(R.id.fragment_zone, fragItem.second).commit();
            });

            // The description is built from the title text just set on the row.
            convertView.setContentDescription(DisplayUtils.formatStrToContentDescription("compte_util_menu_item_"+menuTitle.getText()));

            return convertView;
        }
    }

}
