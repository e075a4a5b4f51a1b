/*
 * Contract for objects identified by a typed LM UUID. By default the UUID is generated from the
 * object, and reads from the database or data fall back to it. Recreating and saving do nothing,
 * and the column name is uuid_lm.
 */
package fr.zalritia.core.model;

import fr.zalritia.core.LMBUUID;

public interface WithLmUuid {
    String UUID_LM = "uuid_lm";

    LMBUUID.ID_TYPE getTypeObjectIdForLmUuid();

    /**
     * Doit retourner toujours le même résultat si l'objet n'a pas changé
     */
    default String getLmUuid(){
        return LMBUUID.generateUUID(this);
    }

    default String getLmUuidFromDB(){
        return getLmUuidFromData();
    }

    default String getLmUuidFromData(){
        return getLmUuid();
    }

    default void recreateUuidLm(){
    }

    default void saveLmUuidToDB(String uuid){
    }

    default String getUuidCol(){
        return UUID_LM;
    }
}
