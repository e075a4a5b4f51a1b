/*
 * Records the quantities returned for sale document lines as a list of return entries. Each entry
 * holds the line key, the line uuid, a positive quantity, serial numbers and a formatted date.
 * Entries are built either from a sale line and a return date or from the JSON array under
 * "instances". initDatasForVersion picks the decoder for a codec version, and toJson writes the
 * list back by parsing each entry's toString text. addInstance, removeInstance and getListUuid
 * edit or read the same list, and each of them allows the list to be null.
 */
package fr.zalritia.core.model.document.details;

import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.document.DetailObject;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsQteRetour extends DetailObject {

    public static final String CODEC_VERSION = "codec_version";

    public static final String DETAILS_QTE_RETOUR = "details_qte_retour";
    public static final String INSTANCES = "instances";


    public DetailsQteRetour(){
        listInstancesRetour = new ArrayList<>();
    }

    public DetailsQteRetour(List<InstancesRetour> listInstancesRetour){
        this.listInstancesRetour = listInstancesRetour;
    }

    public DetailsQteRetour(JSONObject jo){
        // The list is not set here, so it stays null unless initDatasForVersion fills it; the
        // accessors below allow for that null.
        super(jo);
    }

    /*******************
     *** VERSIONING  ***
     *******************/



    @Override
    protected void initDatasForVersion(JSONObject jo, int codecVersion) {
        // Only codec version 1 has a decoder. Any other version matches no case and leaves the
        // list as it was, possibly null.
        switch (codecVersion){
            case 1:
                initForVersion1(jo);
                break;
        }
    }

    @Override
    protected int getCurrentVersion() {
        return 1;
    }

    private void initForVersion1(JSONObject jo) {
        // A fresh list is created so that decoding replaces the entries rather than appending to
        // them.
        this.listInstancesRetour = new ArrayList<>();
        JSONArray instances = GetterUtil.getJsonArray(jo, INSTANCES);
        for(int i=0; i<instances.length(); i++){
            // An element that cannot be read as an object is logged and skipped, and the remaining
            // elements still load.
            try {
                this.listInstancesRetour.add(new InstancesRetour(instances.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /************
     ** Champs ***
     ************/


    private List<InstancesRetour> listInstancesRetour;

    /******************
     **   Converters  ***
     *******************/

    @Override
    public JSONObject toJson() {
        // Each entry is turned into JSON text by its toString and parsed back into a JSONObject.
        // Any exception leaves out the "instances" key but still returns the JSON built by the
        // base class.
        JSONObject json = super.toJson();
        try {
            JSONArray jaInstances = new JSONArray();
            for(InstancesRetour instance : listInstancesRetour){
                jaInstances.put(new JSONObject(instance.toString()));
            }
            json.put(INSTANCES, jaInstances);
        }catch (Exception ignored){
        }
        return json;
    }


    /***********************************
     ** Inner class / Utils / helper  ***
     ***********************************/


    public List<InstancesRetour> getListInstancesRetour() {
        // When the list is unset, a new empty list is returned and is not stored, so anything
        // added to it is lost; use addInstance to keep an entry.
        return listInstancesRetour == null ? new ArrayList<InstancesRetour>() : listInstancesRetour;
    }

    public void addInstance(InstancesRetour instance){
        if(this.listInstancesRetour == null){
            this.listInstancesRetour = new ArrayList<>();
        }
        this.listInstancesRetour.add(instance);
    }

    /**
     * Only the first entry whose uuid matches is removed, so a second entry with the same uuid
     * stays in the list.
     */
    public void removeInstance(String uuid){
        if(this.listInstancesRetour != null) {
            Iterator<InstancesRetour> it = this.listInstancesRetour.iterator();
            while (it.hasNext()){
                if(it.next().getUuidLm().equals(uuid)) {
                    it.remove();
                    return;
                }
            }
        }
    }

    public List<String> getListUuid(){
        if(this.listInstancesRetour == null) {
            return new ArrayList<>();
        }

        List<String> res = new ArrayList<>();
        // Uuids are collected in list order. An exception during the loop returns the uuids
        // gathered up to that point.
        try {
            for (InstancesRetour i : listInstancesRetour) {
                res.add(i.getUuidLm());
            }
        }catch (Exception e){
        }
        return res;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * One returned line. Its JSON keys are the constants below, which both the reading constructor
     * and toString use.
     */
    public static class InstancesRetour{
        public static final String ID_DOC_LINE = "id_doc_line";
        public static final String UUID = "uuid";
        public static final String QTE = "qte";
        public static final String SN = "sn";
        public static final String DATE = "date";

        public InstancesRetour(LMBDocLineVente docLineVente, Date dateRetour){
            this.idDocLine = docLineVente.getKeyValue();
            this.uuidLm = docLineVente.getLmUuid();
            // The absolute value is stored, so a sale line quantity of -2 is recorded as 2.
            this.qte = docLineVente.getQuantity().abs();
            // The date is kept as text from the French date-and-time formatter (argument false),
            // not as a Date, so getDate returns that text.
            this.date = LMBDateFormatters.getFrenchDateAndTimeFormatter(false).format(dateRetour);
            this.sn = new JSONArray();
            for(String s : docLineVente.getSerialsString()){
                this.sn.put(s);
            }
        }

        public InstancesRetour(JSONObject jo){
            this.idDocLine = GetterUtil.getLong(jo, ID_DOC_LINE);
            this.uuidLm = GetterUtil.getString(jo, UUID);
            this.qte = GetterUtil.getBigDecimal(jo, QTE);
            this.sn = GetterUtil.getJsonArray(jo, SN);
            this.date = GetterUtil.getString(jo, DATE);
        }

        private String uuidLm;
        private BigDecimal qte;
        private JSONArray sn;
        private String date;

        private long idDocLine;

        public String getDate() {
            return this.date;
        }

        public BigDecimal getQte() {
            return qte;
        }

        public String getUuidLm() {
            return uuidLm;
        }

        @Override
        public String toString() {
            // putOpt skips null values, so a null uuid, quantity, serial array or date is left out
            // of the text. idDocLine is a boxed long, so it is always written.
            JSONObject ret = new JSONObject();
            try {
                ret.putOpt(ID_DOC_LINE, idDocLine);
                ret.putOpt(UUID, uuidLm);
                ret.putOpt(QTE, qte);
                ret.putOpt(SN, sn);
                ret.putOpt(DATE, date);
            }catch (JSONException e){
                e.printStackTrace();
            }
            return ret.toString();
        }
    }

}
