/*
 * Hosts the inventory screens inside a fragment activity: getContentLayout inflates the layout and
 * places an InventairesListFragment in its container, and launchInventaireActivity opens a chosen
 * inventory. An inventory in progress is made current through CurrentInventaireHolder and opened
 * in the detail activity class given to the constructor; any other is shown as an
 * InventaireDetailFragment that replaces the list in the same container.
 */
package fr.zalritia.commons.activities.inventaire;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import fr.zalritia.commons.R;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.holder.CurrentInventaireHolder;
import fr.zalritia.core.model.inventaire.LMBInventaire;

public class InventairesActivity {
	public final static boolean USE_TYPES = true;
	public final static boolean USE_MULTIZONE = false;

	private Class inventaireDetailActivityClass;
	private Activity activity;

	public InventairesActivity(FragmentActivity activity, Class inventaireDetailActivityClass){
		this.activity = activity;
		this.inventaireDetailActivityClass = inventaireDetailActivityClass;
	}

	public View getContentLayout(LayoutInflater inflater, ViewGroup container){
         LinearLayout rootView = (LinearLayout) inflater
				 .inflate(R.layout.inventaires_activity, container, false);

		 afficheInventaires();

		 return rootView;
	}

	public void afficheInventaires(){
		activity.getFragmentManager().beginTransaction()
				.replace(R.id.inventaire_container_fragment, new InventairesListFragment(this))
				.commit();
	}

	public void launchInventaireActivity(LMBInventaire i){
		// matches needs the whole state to equal "inprogress"; the holder is set first so the
		// started activity can read the inventory.
		if(i.getState().matches("inprogress")){
			CurrentInventaireHolder.getInstance().setCurrentInventaire(i);
			Intent invFicheIntent = new Intent(activity, inventaireDetailActivityClass);
			activity.startActivity(invFicheIntent);
		} else {
			InventaireDetailFragment fragment = new InventaireDetailFragment();

			// The title uses the validation date once the inventory is done, otherwise its
			// creation date, with the seller's pseudo.
			String date = i.isDone()?LMBDateDisplay.getDisplayableDateFormatted(i.getValidationDate()):LMBDateDisplay.getDisplayableDateFormatted(i.getCreationDate());
			String title = activity.getResources().getString(R.string.inv_title_created, date, i.getVendeur().getPseudo());

			Bundle args = new Bundle();
			args.putString("fragment_title", title);
			// The fragment receives the inventory as a parcelable and its title under these two
			// keys.
			args.putParcelable("selected_inventaire", i);
			fragment.setArguments(args);
			activity.getFragmentManager().beginTransaction()
					.replace(R.id.inventaire_container_fragment, fragment)
					.commit();
		}
	}
}
