/*
 * Contract for models carrying a bar code; getCodeBarreNumber derives the number from getCodeBarre
 * via LMBCodeBarreIndex.
 */
package fr.zalritia.core.model;

import fr.zalritia.core.model.codeBarre.LMBCodeBarreIndex;

public interface WithBarCode {
    String getIdBarCode();
    String getBarCodeType();

    String getBarCodeColName();

    String getCodeBarre();

    void setCodeBarre(String codeBarre);

    public default String getCodeBarreNumber(){
        return LMBCodeBarreIndex.getCodeBarreNumber(getCodeBarre());
    }
}
