/*
 * Outcome of a check: ok by default, or, when built from a failing field line, not ok and carrying
 * that field's label and error text.
 */
package fr.zalritia.commons.graphics.view.blocViewContent;

import fr.zalritia.commons.graphics.view.fillField.FillFieldLine;

public class SaveResult {
    public boolean ok = true;
    public String fieldName;
    public String errorLib;

    public SaveResult(){};

    public SaveResult(FillFieldLine fieldLine){
        ok = false;
        this.fieldName = fieldLine.getLib();
        errorLib = fieldLine.getErrorLib();
    };

}
