/*
 * A deprecated base fragment for configuration screens that wraps a subclass's view in a shared
 * layout with a title, an action button, a spinner and a back control. `onCreateView` fills the
 * shared fields first, then asks the subclass for its body through `getFragmentView`. A subclass
 * can therefore use `inflater`, `activity`, `fragmentButton`, `fragmentSpinner` and `goBack`
 * inside that call.
 */
package fr.zalritia.commons.activities.configuration;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.List;

@Deprecated
public abstract class ConfigFragment extends Fragment {

	public static final String CONFIG_FRAGMENT_TITLE = "fragment_title";
	protected View goBack;
	protected TextView fragmentTitle;
	protected TextView fragmentButton;
	protected Spinner fragmentSpinner;
	protected Activity activity;
	protected ConfigActivityMenu configActivity;
	protected LayoutInflater inflater;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout parameters come only from the layout file.
		LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.config_fragment, null);
		this.inflater = inflater;
		this.activity = getActivity();
		// `configActivity` is only set when the host implements `ConfigActivityMenu`; otherwise it
		// stays as `onAddedToConfigMenu` left it.
		if(getActivity() instanceof ConfigActivityMenu){
			this.configActivity = (ConfigActivityMenu)getActivity();
		}
		this.fragmentTitle = (TextView)rootView.findViewById(R.id.fragment_title);
		
		Bundle extras = getArguments();
		// Any non-null arguments bundle is used, even one without the title key, and then
		// `getTitleID` is not consulted.
		if(extras != null) {
			String title = extras.getString(CONFIG_FRAGMENT_TITLE);
			this.fragmentTitle.setText(title);
		} else {
			fragmentTitle.setText(activity.getResources().getString(getTitleID()));
		}
		
		this.fragmentButton = (TextView) rootView.findViewById(R.id.fragment_button);
		this.fragmentSpinner = (Spinner)rootView.findViewById(R.id.fragment_spinner);
		this.goBack = (View)rootView.findViewById(R.id.layout_compte_entreprise_retour);
		LinearLayout fragmentContainer = (LinearLayout) rootView.findViewById(R.id.fragment_container);
		// The container is cleared so that only the subclass view is shown inside it.
		fragmentContainer.removeAllViews();
		fragmentContainer.addView(getFragmentView());
		// This runs after `getFragmentView`, so button text that the subclass set there becomes
		// part of the description.
		fragmentButton.setContentDescription(DisplayUtils.formatStrToContentDescription("config_"+fragmentButton.getText()));
		goBack.setContentDescription("config_invent_retour_list");
		return rootView;
	}



	public void onAddedToConfigMenu(ConfigActivityMenu activity){
		this.configActivity = activity;
	}
	
	/**
	 * The defaults here and below report that the back press is handled, that no activity is
	 * starting and that there is no related activity; subclasses override them.
	 */
	public boolean onBackPressed(){
		return true;
	}
	public boolean isActivityStarting(){
		return false;
	}

	public Class getRelatedActivity(){
		return null;
	}


	public abstract int getTitleID();
	protected abstract View getFragmentView();
	
	@Deprecated
	public interface ConfigActivityMenu{
		public void initMenuComponents();
		public ConfigFragment getSelectedFragment();
		public void setSelectedFragment(ConfigFragment fragment);
		public void addToMenu(List<ConfigFragment> list, ConfigFragment fragment);
		public void refreshAccueilCatalogue();
	}
}
