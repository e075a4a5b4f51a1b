/*
 * Orders the steps of a CAP address search. Each step holds a rank and the CapObjectAddress
 * content keys that belong to it, and isUpper compares that rank with the next step recorded in an
 * address.
 */
package fr.zalritia.core.capIntegration;

public enum CapAddressStep {
    SearchLocality(1, CapObjectAddress.QUALITY_CODE, CapObjectAddress.LOCALITY_ID, CapObjectAddress.POSTAL_CODE, CapObjectAddress.LOCALITY,
                    CapObjectAddress.LOCALITY_SYNONYM, CapObjectAddress.LOCALITY_FLAGS, CapObjectAddress.LOCALITY_INFOS),
    SearchStreet(2, CapObjectAddress.STREET_ID, CapObjectAddress.STREET_FLAGS, CapObjectAddress.STREET_TYPE,
                    CapObjectAddress.STREET_SYNONYM, CapObjectAddress.STREET_INFO1,CapObjectAddress.STREET_INFO2,
                    CapObjectAddress.STREET_NUMBER, CapObjectAddress.STREET_NUMBER_EXT),
    SearchStreetNumber(3, CapObjectAddress.STREET_INFO5, CapObjectAddress.STREET_NUMBER_ID),
    /**
     * Shares rank 3 with SearchStreetNumber, so isUpper treats the two alike.
     */
    CheckStreetNumber(3),
    SearchBuilding(4, CapObjectAddress.BUILDING_NAME, CapObjectAddress.BUILDING_ID),
    ValidateForm(5),
    FinalAddress(6),
    Forced(0);


    public int order;
    public String[] fields;


    CapAddressStep(int order, String... fields){
        this.order = order;
        this.fields = fields;
    }

    /**
     * True only for a strictly lower rank: SearchStreet (2) against a next step of SearchBuilding
     * (4) gives true, and equal ranks give false.
     */
    public boolean isUpper(CapObjectAddress obj){
        return order < obj.getNextStep().order;
    }
}
