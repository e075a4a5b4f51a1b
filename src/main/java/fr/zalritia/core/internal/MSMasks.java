package fr.zalritia.core.internal;

/**
 * Flags are meant to be single bits so they can be OR-ed; composite values overlap other flags,
 * for example PRINTER_EMULATOR (254) shares bits with PRINTER, NOTIFICATION, EDI, BT, DATA, INFO
 * and IMAGE_ARTICLE.
 */
public class MSMasks {
    public final static int ARCHIVE = 1;
    public final static int PRINTER = 2;
    public final static int NOTIFICATION = 4;
    public final static int BT = 16;
    public final static int EDI = 8;
    public final static int INFO = 64;
    public final static int DATA = 32;
    public final static int PRINTER_EMULATOR = 254;
    public final static int SYNCHRO_LOCK = ARCHIVE | PRINTER_EMULATOR;
    public final static int IMAGE_ARTICLE = 128;
    public final static int IMAGE_CATEG = IMAGE_ARTICLE | 1;
    /** Mise à jour d'un article
     * Entraine la mise à jour de la ressource ayant l'écoute */
    public final static int UPDATE_ARTICLE = 1024;
    public final static int PAYMENT_ADDED = 512;
    public final static int AM = 256;
    public final static int STATE_CAISSE = 2048;
    public final static int REFRESH_PANIER = 4096;

    /**
     * Ajout d'une marque
     */
    public final static int BRAND_ADDED = 8192;

    /** Pour les affichages déportés de clients */
    public final static int AFFICHEUR = 16384;




    /**
     * No arguments gives 0, which accepts every message.
     */
    public static int createMask(int... numbers){
        int mask = 0;
        for (int number : numbers) {
            mask = mask | number;
        }
        return mask;
    }
}
