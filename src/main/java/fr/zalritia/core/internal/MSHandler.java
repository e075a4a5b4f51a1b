package fr.zalritia.core.internal;

import android.os.Handler;
import android.os.Message;

/***
 * Classe basique utiliser pour écouter le service global de message. Voir {@link RoverCashMessageService}
 * Pour s'enregistrer et faire une action lors de la récéption d'un message :\n
 *
 * 1. Faire un constructeur ou après l'instantiation faire un addMask en fournissant la liste des éléments qui seront compatibles avec votre écouteur.
 * La liste des éléments se trouve dans {@link MSMasks}\n
 *
 * 2. Implémenter la méthode {@link MSHandler#handle(Message)} par ce que vous voulez faire lors de la
 * réception d'un message valide\n
 *
 * 3. S'enregister grâce à la méthode {@link RoverCashMessageService#register(MSHandler)} Pas oublier de désenregistrer plus tard grâce à la méthode {@link RoverCashMessageService#unregister(MSHandler)}\n
 * En ayant fais ces étapes, vous rentrer à l'écoute des données correspondant aux types de données qui ont été fourni au constructeur
 */
public abstract class MSHandler extends Handler {

    /**
     * Bitwise OR of MSMasks flags; 0 accepts every message.
     */
    private int mask;
    public Class callingClass;

    /***
     * Constructeur de la classe, permettant de passer en appel simple les types voulus pour l'écoute
     *
     * @param callingClass passer {@link Class} de votre écouteur
     * @param masks Tableau d'Entier correspondant à l'écoute voulue
     */
    public MSHandler(Class callingClass, int... masks){
        this.callingClass = callingClass;
        this.mask = MSMasks.createMask(masks);
    }

    /**
     * Permet d'ajouter un nouveau type à l'écoute.
     * @param mask Le type voulu
     */
    public void addMask(int mask) {
        // OR-ing adds to the subscription and never removes a flag that is already set.
        this.mask = mask | this.mask;
    }

    /**
     * Permet de récuperer la valeur de l'écoute sous forme numérique.
     * @return Le type d'écoute
     */
    public final int getMask() {
        return mask;
    }

    /***
     * Méthode propre de {@link Handler} servant à intercepter les messages, ne pas utiliser directetement le {@link #handle(Message)} est fait à cet effet
      * @param message Le message recu par la ressource
     */
    @Override
    public final void handleMessage(Message message) {
        // The subclass callback runs before the default Handler processing.
        handle(message);
        super.handleMessage(message);
    }

    /***
     * Méthode à surcharger. Elle est appelé lors de la reception d'un message valide, ayant envoyé un message qui n'est pas du bon type,
     * n'activera pas cette méthode
     * @param message le message recu par la ressource de l'écoute
     */
    public abstract void handle(Message message);

    // ---------------------------------------------- //
    // ---- Partie contrôle et vérification ----------//
    // ---------------------------------------------- //

    @Override
    public String toString() {
        return callingClass.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof MSHandler){
            // Equality is the calling class only, so two handlers from the same class count as
            // duplicates for register and remove.
            return this.callingClass == ((MSHandler)obj).callingClass;
        }
        return super.equals(obj);
    }

    /***
     * Vérification interne,
     * Permettant de décider si le message fourni peut être envoyé dans le handler sans exception
     * @param raw Le message recu par {@link RoverCashMessageService} lors de {@link RoverCashMessageService#post(Message)}
     * @return vrai si aucun type n'est positionné ou si le message est positionnée sur la liste des types positionné sur la classe. Faux autrement.
     */
    public final boolean accept(Message raw){
        // Matches when any bit is shared; for example a mask of SYNCHRO_LOCK (255) also accepts
        // PRINTER (2) and DATA (32).
        return this.mask == 0 || (raw.what & this.mask) != 0;
    }
}
