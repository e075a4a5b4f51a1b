/*
 * Shows the connection failure screen, replacing the default error text with the MSG_ERROR
 * argument when one is given.
 */
package fr.zalritia.commons.activities.launch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fr.zalritia.commons.R;

public class LaunchErrorFragment extends Fragment {

	/**
	 * Argument key for a custom message; a null or empty value leaves the default text visible.
	 */
	public static final String MSG_ERROR = "msg_error";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_echec_connexion, null, false);
		if(getArguments() != null){
			String msgError = getArguments().getString(MSG_ERROR);
			if (msgError != null && !msgError.isEmpty()) {
				//On remplace l'erreur par défaut par l'erreur passé dans les arguments
				view.findViewById(R.id.layout_txt_error).setVisibility(View.GONE);
				// txt_erreur_msg is only filled here; without a custom message it keeps its layout
				// text.
				TextView erroMsgTv = view.findViewById(R.id.txt_erreur_msg);
				erroMsgTv.setText(msgError);
			}
		}

		return view;
	}
}
