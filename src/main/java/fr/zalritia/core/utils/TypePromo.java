/*
 * Classifies a promotional discount by the last character of its label and tells how its label,
 * amount and percent are displayed. The GL entries are active only when ApplicationTemplate.isGL()
 * is true. DEFAUT is the fallback.
 */
package fr.zalritia.core.utils;

import android.content.Context;

import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.remises.Remise;

public enum TypePromo {
    DEFAUT("", false, true, true, true),
    /**
     * isGL() is read once, when the enum initializes, so it stays fixed for the life of the
     * process.
     */
    GL1("1", ApplicationTemplate.isGL(), false, false, false),
    GL2("2", ApplicationTemplate.isGL(), true, false, false),
    GL3("3", ApplicationTemplate.isGL(), true, true, true),
    GL4("4", ApplicationTemplate.isGL(), true, true,false),
    GL5("5", ApplicationTemplate.isGL(), true, true,false);

    private final String lastDigits;
    private final boolean isEnabled;
    private final boolean isDisplayLibelle;
    private final boolean isDisplayMontant;
    private final boolean isDisplayPourcent;

    TypePromo(String lastDigits, boolean isEnabled, boolean isDisplayLibelle, boolean isDisplayMontant, boolean isDisplayPourcent) {
        this.lastDigits = lastDigits;
        this.isEnabled = isEnabled;
        this.isDisplayLibelle = isDisplayLibelle;
        this.isDisplayMontant = isDisplayMontant;
        this.isDisplayPourcent = isDisplayPourcent;
    }

    public String getLastDigits() {
        return lastDigits;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public boolean isDisplayLibelle() {
        return isDisplayLibelle;
    }

    public boolean isDisplayMontant() {
        return isDisplayMontant;
    }

    public boolean isDisplayPourcent() {
        return isDisplayPourcent;
    }

    /**
     * Only RemisePromo labels are examined. DEFAUT is skipped because its suffix is empty, and
     * enum order decides ties. Each suffix is one character, and the length check before it keeps
     * substring in range. For example, a label "Promo 3" ends with "3" and gives GL3 when GL is
     * active; otherwise the result is DEFAUT.
     */
    public static TypePromo getTypeOfRemise(Context context, Remise remise){
        if (remise instanceof Remise.RemisePromo) {
            String remiseLib = remise.getLib(context);
            if (remiseLib.length() > 0) {
                for (TypePromo type : values()) {
                    String lastDigits = type.getLastDigits();
                    if (type.isEnabled() && lastDigits.length() > 0 && lastDigits.equals(remiseLib.substring(remiseLib.length() - lastDigits.length()))) {
                        return type;
                    }
                }
            }
        }
        return DEFAUT;
    }
}
