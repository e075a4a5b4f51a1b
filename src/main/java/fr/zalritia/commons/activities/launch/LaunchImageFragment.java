/*
 * Shows a single drawable whose resource id is passed under ID_DRAWABLE in the arguments.
 */
package fr.zalritia.commons.activities.launch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import fr.zalritia.commons.R;

public class LaunchImageFragment extends Fragment {

	public static final String ID_DRAWABLE = "id_drawable";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_image_fragment, null, false);

		ImageView imgView = v.findViewById(R.id.image_fragment);

		Bundle args = getArguments();
		if(args != null){
			// Bundle.getInt returns 0 when the key is missing, so no image is set then, nor when
			// the fragment is detached.
			if(getActivity() != null && args.getInt(ID_DRAWABLE) > 0)
				imgView.setImageDrawable(ContextCompat.getDrawable(getActivity(), args.getInt(ID_DRAWABLE)));
		}

		return v;
	}
}
