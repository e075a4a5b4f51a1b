/*
 * Lists the current seller's permissions, grouped under category headings. initLstPermissions
 * keeps the permissions whose licence is sufficient and wraps each in a line object according to
 * its value type: yes/no, amount or discount codes. It then sorts the lines by category order and
 * inserts a heading object wherever the category changes. UserRightAdapter renders headings and
 * lines as two view types; beside each label it shows a check or cross icon, an amount, or the
 * list of allowed codes, and it dims lines whose permission is not activated.
 */
package fr.zalritia.commons.activities.fragment.compteUtilisateur;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.clients.LMBClientCategorie;
import fr.zalritia.core.model.remise.VenteCodeRemise;
import fr.zalritia.core.utils.DisplayUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CompteUserRightsFragment extends Fragment {

    /**
     * Kept from onCreateView so that initLstPermissions, which refresh also calls, can hand it to
     * the adapter.
     */
    private LayoutInflater inflater;
    private ListView lstPermissions;

    public CompteUserRightsFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.config_user_fragment_rights, null);

        this.inflater = inflater;
        lstPermissions = (ListView) layout.findViewById(R.id.rights_list);

        initLstPermissions();

        return layout;
    }

    private void initLstPermissions(){
        LMBVendeur vendeur = VendeurHolder.getInstance().getCurrent();

        LMBPermission.Permission[] permissions = RCCommons.getVendeurPermissions();

        ArrayList<ObjectVendeurPermission> objectVendeurPermissions = new ArrayList<>();
        ArrayList<ObjectVendeurPermissionLine> lstPermissionsToDisplay = new ArrayList<>();

        // Permissions that fail the licence check, or whose type is none of Boolean, BigDecimal or
        // VenteCodeRemise, are left out of the list.
        for(LMBPermission.Permission pp : permissions){
            if(pp.isLicenceSuffisante()){
                if(Boolean.class.equals(pp.getType())){
                    // Yes/no permission: the line shows a check when the seller is allowed and a
                    // cross otherwise.
                    boolean b = vendeur.isAllowedTo(pp);
                    lstPermissionsToDisplay.add(new ObjectVendeurPermissionLine(pp, b, pp.isActivated()));
                }
                else if(BigDecimal.class.equals(pp.getType())){
                    // Amount permission: the line shows the amount after its label and no icon.
                    BigDecimal bigDecimal = vendeur.getMontantPermission(pp);
                    lstPermissionsToDisplay.add(new ObjectVendeurPermissionLine(pp, bigDecimal, pp.isActivated()));
                }
                else if(VenteCodeRemise.class.equals(pp.getType())){
                    boolean allowedToCodeRemise = vendeur.isAllowedTo(pp);
                    // Discount-code permission: the line carries the seller's available global
                    // discounts and is always built as activated, so it is never dimmed.
                    lstPermissionsToDisplay.add(new ObjectVendeurPermissionRemiseLine(pp, allowedToCodeRemise, vendeur.getRemisesGlobalesAvailable()));

                }
            }
        }

        // When no permission qualifies, no adapter is set, and the list keeps any adapter it
        // already had.
        if(lstPermissionsToDisplay.size() > 0){
            // On trie la liste par ordre de catégorie afin d'avoir les entetes dans le bon sens
            Collections.sort(lstPermissionsToDisplay);

            // Collections.sort is stable, so permissions keep their source order inside a
            // category. Example: lines with category orders 2, 1, 2 become 1, 2, 2 and produce
            // heading 1, line, heading 2, line, line.
            LMBPermission.PermissionCategory lastCateg = null;
            for(int i=0; i < lstPermissionsToDisplay.size(); i++){
                ObjectVendeurPermissionLine curr = lstPermissionsToDisplay.get(i);
                // A heading object carrying this line's permission is added before the first line
                // of each run that shares one category.
                if(lastCateg == null || lastCateg != curr.getPermission().getCategory()){
                    objectVendeurPermissions.add(new ObjectVendeurPermission(curr.getPermission()));
                    lastCateg = curr.getPermission().getCategory();
                }
                objectVendeurPermissions.add(curr);
            }

            UserRightAdapter userRightAdapter = new UserRightAdapter(objectVendeurPermissions, inflater);
            lstPermissions.setAdapter(userRightAdapter);
        }
    }

    /**
     * Rebuilds the rows from the current seller and, when any remain, replaces the adapter.
     */
    public void refresh (){
        initLstPermissions();
    }

    /**
     * Base row object. A plain instance is a heading row, and the adapter reads only its
     * permission's category from it.
     */
    private class ObjectVendeurPermission {
        protected LMBPermission.Permission permission;

        ObjectVendeurPermission(LMBPermission.Permission permission) {
            this.permission = permission;
        }

        public LMBPermission.Permission getPermission() {
            return permission;
        }
    }

    /**
     * Line whose icon depends on whether its discount list is empty, and whose label lists each
     * discount's lib value.
     */
    private class ObjectVendeurPermissionRemiseLine extends ObjectVendeurPermissionLine{
        private List<VenteCodeRemise> lstVenteCodeRemises;

        ObjectVendeurPermissionRemiseLine(LMBPermission.Permission permission, boolean isAllowed, List<VenteCodeRemise> lstRemises){
            super(permission, isAllowed, true);
            this.lstVenteCodeRemises = lstRemises;
        }

        public List<VenteCodeRemise> getLstVenteCodeRemises() {
            return lstVenteCodeRemises;
        }
    }

    /**
     * Line whose icon depends on whether its client category list is empty, and whose label lists
     * each category's lib value.
     */
    private class ObjectVendeurPermissionCategLine extends ObjectVendeurPermissionLine{
        private List<LMBClientCategorie> lstClientCategories;

        ObjectVendeurPermissionCategLine(LMBPermission.Permission permission, boolean isAllowed, List<LMBClientCategorie> lstCategs){
            super(permission, isAllowed, true);
            this.lstClientCategories = lstCategs;
        }

        public List<LMBClientCategorie> getLstClientCategories() {
            return lstClientCategories;
        }
    }

    /**
     * Value row for one permission. Depending on the constructor, either the allowed flag or the
     * amount is set, and the adapter treats a null amount as a yes/no line.
     */
    private class ObjectVendeurPermissionLine extends ObjectVendeurPermission implements Comparable<ObjectVendeurPermission>{
        private boolean isAllowed;
        private boolean isActivated;
        private BigDecimal amount;

        ObjectVendeurPermissionLine(LMBPermission.Permission permission, boolean isAllowed, boolean isActivated) {
            super(permission);
            this.isAllowed = isAllowed;
            this.isActivated = isActivated;
        }

        ObjectVendeurPermissionLine(LMBPermission.Permission permission, BigDecimal amount, boolean isActivated) {
            super(permission);
            this.amount = amount;
            this.isActivated = isActivated;
        }

        public boolean isAllowed() {
            return isAllowed;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public boolean isActivated() {
            return isActivated;
        }

        @Override
        public int compareTo(ObjectVendeurPermission another) {
            // Orders by the category's ordre value only, ascending; lines of the same category
            // compare equal.
            return this.getPermission().getCategory().getOrdre() - another.getPermission().getCategory().getOrdre();
        }
    }

    private class UserRightAdapter extends BaseAdapter {
        List<ObjectVendeurPermission> objectVendeurPermissions;
        LayoutInflater inflater;

        /**
         * With two view types, ListView recycles title rows and line rows separately, so any
         * convertView passed in has the layout of its position's type.
         */
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_TITLE = 1;
        private static final int TYPE_MAX_COUNT = TYPE_TITLE + 1;

        LMBPermission.PermissionCategory currentCategorie;

        private UserRightAdapter(List<ObjectVendeurPermission> objectVendeurPermissions, LayoutInflater inflater) {
            this.objectVendeurPermissions = objectVendeurPermissions;
            this.inflater = inflater;

            if(objectVendeurPermissions.size() > 0){
                currentCategorie = objectVendeurPermissions.get(0).getPermission().getCategory();
            }
        }

        public int getCount() {
            return objectVendeurPermissions.size();
        }

        public Object getItem(int position) {
            return objectVendeurPermissions.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public int getViewTypeCount() {
            return TYPE_MAX_COUNT;
        }

        public int getItemViewType(int position) {
            // Any line subclass is an item; a plain ObjectVendeurPermission is a title.
            return getItem(position) instanceof ObjectVendeurPermissionLine ? TYPE_ITEM : TYPE_TITLE;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            int type = getItemViewType(position);

            PermHolder permissionRightHolder;
            View view = convertView;
            // A title holder leaves imgRight null, which is why only item rows touch the icon.
            if (view == null || view.getTag() == null) {
                permissionRightHolder = new PermHolder();
                switch (type) {
                    case TYPE_ITEM:
                        view = inflater.inflate(R.layout.config_user_rights_line, parent,false);
                        permissionRightHolder.imgRight = (ImageViewColored) view.findViewById(R.id.img_right);
                        permissionRightHolder.txtLibelle = (TextView) view.findViewById(R.id.right_title);
                        break;
                    case TYPE_TITLE:
                        view = inflater.inflate(R.layout.config_user_rights_title, parent,false);
                        permissionRightHolder.txtLibelle = (TextView) view.findViewById(R.id.txt_title);
                        break;
                }
                if (view != null) {
                    view.setTag(permissionRightHolder);
                }
            } else {
                permissionRightHolder = (PermHolder) view.getTag();
            }

            final ObjectVendeurPermission objectPerm = this.objectVendeurPermissions.get(position);

            // Item rows start from the permission label; the text is set again below when a list
            // of codes or categories is appended, or when the bare label replaces it.
            if(type == TYPE_ITEM && objectPerm instanceof ObjectVendeurPermissionLine) {
                ObjectVendeurPermissionLine currentPerm = (ObjectVendeurPermissionLine) objectPerm;

                StringBuilder libellePermission = new StringBuilder(objectPerm.getPermission().getLibPermission(getActivity()));

                // On check si la permission a une valeur rattachee (montant, categorie correspondantes,...) :
                if(currentPerm.getAmount() != null){
                    // An amount whose long value equals Long.MAX_VALUE is shown as the
                    // R.string.illimite text instead of a price; any other amount is formatted by
                    // LMBPriceDisplay and appended after " : ".
                    String montant = currentPerm.getAmount().longValue() == Long.MAX_VALUE ? getActivity().getString(R.string.illimite) :
                            LMBPriceDisplay.getDisplayablePrice(currentPerm.getAmount(), true);
                    libellePermission.append(" : ").append(montant);
                }

                permissionRightHolder.txtLibelle.setText(libellePermission.toString());

                // Alpha and icon visibility are set in every branch, because recycled rows keep
                // the values of the row shown before.
                if(currentPerm.isActivated()){
                    permissionRightHolder.txtLibelle.setAlpha(1.0f);
                    if(currentPerm instanceof ObjectVendeurPermissionRemiseLine){
                        permissionRightHolder.imgRight.setVisibility(View.VISIBLE);
                        List<VenteCodeRemise> lstCodes = ((ObjectVendeurPermissionRemiseLine) currentPerm).getLstVenteCodeRemises();
                        // Non-empty list: green check and a label such as "Label : A, B." with the
                        // codes joined by commas. Empty list: red cross and the bare label.
                        if(lstCodes.size() > 0){
                            permissionRightHolder.imgRight.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.check_large_64));
                            permissionRightHolder.imgRight.setColor(ContextCompat.getColor(getActivity(), R.color.green_check));
                            libellePermission.append(" : ");
                            for(int i=0;i<lstCodes.size();i++){
                                if(i > 0){
                                    libellePermission.append(", ");
                                }
                                VenteCodeRemise currCode = lstCodes.get(i);
                                libellePermission.append(currCode.getDataAsString("lib"));
                            }
                            libellePermission.append(".");
                            permissionRightHolder.txtLibelle.setText(libellePermission.toString());
                        }else{
                            permissionRightHolder.txtLibelle.setText(objectPerm.getPermission().getLibPermission(getActivity()));
                            permissionRightHolder.imgRight.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.cross_medium_128));
                            permissionRightHolder.imgRight.setColor(ContextCompat.getColor(getActivity(), R.color.red_error_dark));
                        }
                    }else if(currentPerm instanceof ObjectVendeurPermissionCategLine){
                        permissionRightHolder.imgRight.setVisibility(View.VISIBLE);
                        List<LMBClientCategorie> lstCateg = ((ObjectVendeurPermissionCategLine) currentPerm).getLstClientCategories();
                        // Same rendering as the discount case, built from the client categories'
                        // lib values.
                        if(lstCateg.size() > 0){
                            permissionRightHolder.imgRight.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.check_large_64));
                            permissionRightHolder.imgRight.setColor(ContextCompat.getColor(getActivity(), R.color.green_check));
                            libellePermission.append(" : ");
                            for(int i=0;i<lstCateg.size();i++){
                                if(i > 0){
                                    libellePermission.append(", ");
                                }
                                LMBClientCategorie currCateg = lstCateg.get(i);
                                libellePermission.append(currCateg.getDataAsString("lib"));
                            }
                            libellePermission.append(".");
                            permissionRightHolder.txtLibelle.setText(libellePermission.toString());
                        }else{
                            permissionRightHolder.txtLibelle.setText(objectPerm.getPermission().getLibPermission(getActivity()));
                            permissionRightHolder.imgRight.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.cross_medium_128));
                            permissionRightHolder.imgRight.setColor(ContextCompat.getColor(getActivity(), R.color.red_error_dark));
                        }

                    }else if(currentPerm.getAmount() == null){
                        permissionRightHolder.imgRight.setVisibility(View.VISIBLE);
                        if (currentPerm.isAllowed()) {
                            permissionRightHolder.imgRight.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.check_large_64));
                            permissionRightHolder.imgRight.setColor(ContextCompat.getColor(getActivity(), R.color.green_check));
                        } else {
                            permissionRightHolder.imgRight.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.cross_medium_128));
                            permissionRightHolder.imgRight.setColor(ContextCompat.getColor(getActivity(), R.color.red_error_dark));
                        }
                    }else{
                        // Sinon dans le else c'etait des bigdecimal et on affichait rien
                        permissionRightHolder.imgRight.setVisibility(View.INVISIBLE);
                    }

                }else{
                    // Inactive permissions hide the icon but keep its space, and show the label at
                    // half opacity.
                    permissionRightHolder.imgRight.setVisibility(View.INVISIBLE);
                    permissionRightHolder.txtLibelle.setAlpha(0.5f);
                }

                // The icon's content description is built by DisplayUtils from a fixed prefix and
                // the permission label.
                permissionRightHolder.imgRight.setContentDescription(DisplayUtils.formatStrToContentDescription("compte_util_droits_img_" + objectPerm.getPermission().getLibPermission(getActivity())));
            }else{
                // Title rows show only the category label.
                permissionRightHolder.txtLibelle.setText(objectPerm.getPermission().getCategory().getCategLib(getActivity()));
            }

            return view;
        }

        private class PermHolder {
            ImageViewColored imgRight;
            TextView txtLibelle;
        }

    }
}
