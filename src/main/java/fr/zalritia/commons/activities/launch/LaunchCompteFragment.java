/*
 * Shows the account choice screen, whose buttons forward to the host activity: create account and
 * log in go through OnClickCompte, while demo mode starts DemoStartActivity directly.
 */
package fr.zalritia.commons.activities.launch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configuration.DemoStartActivity;
import fr.zalritia.core.CommonsCore;

public class LaunchCompteFragment extends Fragment {

	private LaunchCompteFragment.OnClickCompte onClickCompte;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Tablet mode picks launch_compte_fragment, otherwise the p_ variant; both must contain
		// the three button ids used in initContent.
		int resId = CommonsCore.isTabMode() ? R.layout.launch_compte_fragment : R.layout.p_launch_compte_fragment;
		View view = inflater.inflate(resId, null, false);

		initContent(view);

		return view;
	}

	private void initContent(View view){
		view.findViewById(R.id.btn_creer_compte).setOnClickListener(click -> onClickCompte.onCreerCompte());
		view.findViewById(R.id.btn_mode_demo).setOnClickListener(click -> startActivity(new Intent(getActivity(), DemoStartActivity.class)));
		view.findViewById(R.id.btn_se_connecter).setOnClickListener(click -> onClickCompte.onConnexionCompte());
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement OnClickCompte, or this cast throws ClassCastException
		// at attach time.
		onClickCompte = (OnClickCompte) context;
	}

	public interface OnClickCompte {
		void onCreerCompte();
		void onPoursuivre();
		void onConnexionCompte();
	}
}
