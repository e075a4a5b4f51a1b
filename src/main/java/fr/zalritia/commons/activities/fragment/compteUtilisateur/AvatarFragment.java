/*
 * Shows a grid of eight built-in avatar images and lets the current seller pick one. onCreateView
 * builds a list of drawable names, and GridViewAvatarAdapter turns each name into an image. The
 * adapter marks the cell whose name equals the seller's "photo" value with a green border and a
 * visible check layer. A tap logs the choice, stores the name through selectAvatarForCurrentUser
 * and calls notifyDataSetChanged, so every cell is redrawn against the new value.
 */
package fr.zalritia.commons.activities.fragment.compteUtilisateur;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.utils.RCPicasso;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBVendeur;

import java.util.ArrayList;
import java.util.List;

public class AvatarFragment extends Fragment {

    /**
     * Seller whose avatar is shown and changed. It is assigned in onCreateView and read by the
     * adapter on each bind, so it must be set before the grid draws.
     */
    private LMBVendeur vendeur;

    public AvatarFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.config_user_fragment_avatar, null);

        GridView gridview = (GridView) view.findViewById(R.id.avatar_grid_view);

        vendeur = VendeurHolder.getInstance().getCurrent();
        // Names are drawable resource names: avatar_homme0 to avatar_homme3, then avatar_femme0 to
        // avatar_femme3, eight entries in that order.
        final List<String> lstNameAvatarImg = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            lstNameAvatarImg.add("avatar_homme" + i);
        }
        for (int i = 0; i < 4; i++) {
            lstNameAvatarImg.add("avatar_femme" + i);
        }


        // Outside tablet mode the grid is forced to two columns; in tablet mode the column count
        // from the layout is kept.
        if(!CommonsCore.isTabMode()){
            gridview.setNumColumns(2);
        }

        gridview.setAdapter(new GridViewAvatarAdapter(getActivity(), getActivity().getLayoutInflater(), lstNameAvatarImg));


        return view;
    }

    /**
     * Stores the drawable name, not a resource id, under "photo", which is the same value the
     * adapter compares to pick the selected cell.
     */
    private void selectAvatarForCurrentUser(String imgName) {
        vendeur.setData("photo", imgName);
        vendeur.saveAndSend();
    }

    private class HolderAvatar {
        ImageView img;
        FrameLayout layoutCheck;
    }

    private class GridViewAvatarAdapter extends BaseAdapter {
        List<String> lstNameAvatarImg;
        Context context;
        LayoutInflater inflater;

        GridViewAvatarAdapter(Context context, LayoutInflater inflater, List<String> lstNameAvatarImg) {
            this.context = context;
            this.inflater = inflater;
            this.lstNameAvatarImg = lstNameAvatarImg;
        }

        public int getCount() {
            return lstNameAvatarImg.size();
        }

        public Object getItem(int position) {
            return lstNameAvatarImg.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            HolderAvatar h;
            View view = convertView;
            if (view == null || view.getTag() == null) {
                h = new HolderAvatar();

                view = inflater.inflate(R.layout.user_layout, parent,false);
                h.img = (ImageView) view.findViewById(R.id.img_user);
                h.layoutCheck = (FrameLayout) view.findViewById(R.id.layout_check);

                view.setTag(h);
            }else{
                h = (HolderAvatar) view.getTag();
            }

            String packageName = context.getPackageName();
            // getIdentifier turns the stored name into a drawable id at run time, so each name
            // must match a drawable in the app's package.
            int picId = context.getResources().getIdentifier(lstNameAvatarImg.get(position), "drawable", packageName);
            RCPicasso.get().load(picId).fit().into(h.img);

            // Both branches set the background and the check visibility, because a recycled cell
            // may still show the previous selection.
            if (lstNameAvatarImg.get(position).equals(vendeur.getDataAsString("photo"))) {
                h.img.setBackground(RCCommons.getColoredDrawable(context, R.drawable.big_contour_green));
                h.layoutCheck.setVisibility(View.VISIBLE);
            } else {
                h.img.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.big_contour_light_grey));
                h.layoutCheck.setVisibility(View.GONE);
            }

            // The listener is replaced on every bind, so a recycled view acts on the position it
            // currently shows.
            view.setOnClickListener(v -> {
                Log_User.logClick(Log_User.Element.COMPTE_VENDEUR_CLICK_NEW_AVATAR, lstNameAvatarImg.get(position));
                selectAvatarForCurrentUser(lstNameAvatarImg.get(position));
                notifyDataSetChanged();
            });

            return view;
        }
    }
}
