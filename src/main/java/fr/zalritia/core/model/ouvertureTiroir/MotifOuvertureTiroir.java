/*
 * Models one reason for opening the cash drawer, read from its table: a reference code, a label, a
 * sort order, an active flag and a system flag. The REF_ constants are reference codes that can be
 * compared with getRefMotifOuvertureCaisse. toString returns the label, so anything that shows the
 * object through toString shows its label.
 */
package fr.zalritia.core.model.ouvertureTiroir;

import fr.zalritia.core.model.LMBMetaModel;

public class MotifOuvertureTiroir extends LMBMetaModel
{

    public static final String SQL_TABLE = "tiroir_caisse_motifs_ouverture";
    public static final String PRIMARY = "id_motif_ouverture_caisse";
    public static final String REF_MOTIF_OUVERTURE_CAISSE = "ref_motif_ouverture_caisse";
    public static final String LIB = "lib";
    public static final String ORDRE = "ordre";
    public static final String ACTIF = "actif";

    public static final String REF_MOTIF_OUVERTURE_ENCAISSEMENT = "ENCAISSER";
    public static final String REF_MOTIF_OUVERTURE_REMBOURSEMENT = "REMBOURSER";
    public static final String REF_MOTIF_OUVERTURE_CONTROLE = "CONTROL";
    public static final String REF_MOTIF_OUVERTURE_TEST = "TEST";
    public static final String REF_MOTIF_OUVERTURE_CORRECTION = "CORRECTION";
    public static final String REF_MOTIF_OUVERTURE_APPORT = "APPORT";
    public static final String REF_MOTIF_OUVERTURE_PRELEVEMENT = "PRELVMNT";
    public static final String REF_MOTIF_OUVERTURE_ANNULATION = "ANNULER_REGLEMENT";

    /**
     * Declared apart from the other columns but still listed in getDBModel, so it is stored like
     * them.
     */
    public static final String SYSTEME = "systeme";

    @Override
    public String getSQLTable()
    {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName()
    {
        return PRIMARY;
    }

    @Override
    public String[] getDBModel()
    {
        // The primary key is left out here, as in the other models, and is reached through
        // getKeyName.
        return new String[]{REF_MOTIF_OUVERTURE_CAISSE, LIB, ORDRE, ACTIF, SYSTEME};
    }

    public String getRefMotifOuvertureCaisse()
    {
        return getDataAsString(REF_MOTIF_OUVERTURE_CAISSE);
    }

    public String getLib()
    {
        return getDataAsString(LIB);
    }

    public int getOrdre()
    {
        return getDataAsInt(ORDRE);
    }

    /**
     * The flag is held as an integer, and only 1 counts as active; 0, a missing value read as 0,
     * or any other number gives false.
     */
    public boolean isActif()
    {
        return getDataAsInt(ACTIF) == 1;
    }

    /**
     * Uses the same rule as isActif: only the integer 1 gives true.
     */
    public boolean isSysteme()
    {
        return getDataAsInt(SYSTEME) == 1;
    }

    @Override
    public String toString()
    {
        return getLib();
    }
}
