package fr.zalritia.core.internal;

import android.os.Message;

/***
 * Classe basique étendant l'écoute d'un message via {@link MSHandler} permettant de gérer les états de Chargement.\n
 *
 * 1. Faire un constructeur et après l'instantiation en fournissant la liste des éléments qui seront compatibles avec votre état de Chargement.
 *
 * 2. Implémenter la méthode {@link MSInfoHandler#handle(String, int)} où l'app affiche nécéssairement les informations fournies en chaîne de caractères et en entier le niveau d'importance. \n
 *  L'affichage ne doit pas excéder {@link fr.zalritia.core.internal.RoverCashMessageService.ImportanceLevel#HIGH}. \n
 *
 * 3. S'enregister grâce à la méthode {@link RoverCashMessageService#register(MSHandler)} Pas oublier de désenregistrer plus tard grâce à la méthode {@link RoverCashMessageService#unregister(MSHandler)} \n
 * En ayant fais ces étapes, vous rentrer à l'écoute des données correspondant aux types de données qui ont été fournis au constructeur.
 *
 */
public abstract class MSInfoHandler extends MSHandler {


    /**
     * Constructeur de la classe, permettant de passer en appel simple les types voulus pour l'écoute.
     *
     * @param callingClass classes de votre écouteur
     */
    public MSInfoHandler(Class callingClass){
        // INFO only; createMask over a single value returns that value unchanged.
        super(callingClass, MSMasks.createMask(MSMasks.INFO));
    }


    @Override
    public void handle(Message message) {
        // message.obj is turned into text with String.valueOf, so null becomes "null"; arg1 is the
        // display duration in milliseconds.
        handle(String.valueOf(message.obj), message.arg1);
    }

    /***
     * Méthode à surcharger. Elle est appelé lors de la reception d'un message valide, ayant envoyé un message qui n'est pas du bon type,
     * n'activera pas cette méthode
     * @param infoMessage le message recu par la ressource de l'écoute
     * @param importanceTime le temps que doit durer affichage en millisecondes
     */
    public abstract void handle(String infoMessage, int importanceTime);
}
