/*
 * Records user actions on a few screens through a swappable ILog_User that does nothing until init
 * installs one. Each Element pairs a label with its Ecran, and each Methode carries a formatter
 * turning an element plus optional extra values into a French sentence. logClick is log with
 * Methode.CLIQUE, and the formatters share getDisplayableParams to render extras.
 */
package fr.zalritia.tpe.utils.logging;

import fr.zalritia.tpe.utils.Utils;

public class Log_User {

    private static ILog_User instance = new ILog_User() {
        @Override
        public void log(Element element, Methode methode, Object... infos) {
            //Ne fait rien
        }
    };

    /**
     * Later log calls go to impl; the installed logger chooses whether to build text through
     * Methode.getMessage.
     */
    public static void init(ILog_User impl) {
        instance = impl;
    }

    public static void logClick(Element element, Object... infos) {
        instance.log(element, Methode.CLIQUE, infos);
    }

    public static void log(Element element, Methode methode, Object... infos) {
        instance.log(element, methode, infos);
    }

    /**
     * Returns "" for null or empty infos, otherwise a leading space plus the values joined by
     * Utils.StringUtils.join with " / ". Null entries are replaced by "null" inside the caller's
     * own array, so the varargs array given to log is changed.
     */
    private static String getDisplayableParams(Object[] infos) {
        if (infos == null || infos.length == 0) {
            return "";
        }
        for (int i = 0; i < infos.length; i++) {
            if (infos[i] == null) {
                infos[i] = "null";
            }
        }
        return " " + Utils.StringUtils.join(" / ", infos);
    }

    public interface ILog_User {
        public void log(Element element, Methode methode, Object... infos);
    }

    //------------- ENUMS
    public enum Ecran {
        POPUP_TPE("Popup TPE"),
        CONFIG_TPE("Config TPE"),
        PERMISSION("Permission");

        private String name;

        Ecran(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Each element carries the label the formatters quote and the screen it belongs to.
     */
    public enum Element {
        CLICK_PERMISSION_GRANTED("Valider", Ecran.PERMISSION),
        CLICK_PERMISSION_DENIED("Annuler", Ecran.PERMISSION),
        INGENICOC3_VALIDATE_INPUT_C3("Popup Valider", Ecran.POPUP_TPE),
        INGENICOC3_VALIDATE_QUESTION_C3("Question Valider", Ecran.POPUP_TPE),
        INGENICOC3_VALIDATE_PINPAD_C3("PinPad Valider", Ecran.POPUP_TPE),
        INGENICOC3_VALIDATE_SIGNATURE_C3("Signature valider", Ecran.POPUP_TPE),
        CONFIG_TPE_CONFIG_INGENICO_TYPE_SELECTED("Selection type", Ecran.CONFIG_TPE),
        CONFIG_TPE_CONFIG_INGENICOC3_CLICK_INIT_END("Fin initialisation", Ecran.CONFIG_TPE),
        CONFIG_TPE_CONFIG_INGENICOC3_SELECTED_TERMINALIP("IP Terminal", Ecran.CONFIG_TPE),
        CONFIG_TPE_CONFIG_INGENICOC3_VALIDATE_AXIS_INFOS("Axis info", Ecran.CONFIG_TPE);

        private String name;
        private Ecran ecran;

        Element(String name, Ecran ecran) {
            this.name = name;
            this.ecran = ecran;
        }

        public String getName() {
            return name;
        }

        public Ecran getEcran() {
            return ecran;
        }
    }

    /**
     * Each action type holds its own formatter and getMessage only delegates, so a new type needs
     * a new formatter class.
     */
    public enum Methode {
        CLIQUE(new GetMessageForMethodeClique()),
        LONG_CLIQUE(new GetMessageForMethodeLongClique()),
        TOGGLE(new GetMessageForMethodeToggle()),
        SAISIE(new GetMessageForMethodeSaisir());

        private GetMessageForMethode getMessageForMethodeSaisir;

        private <T extends GetMessageForMethode> Methode(T getMessageForMethodeSaisir) {
            this.getMessageForMethodeSaisir = getMessageForMethodeSaisir;
        }

        public String getMessage(Element element, Object[] infos) {
            return getMessageForMethodeSaisir.getMessage(element, infos);
        }
    }

    //------------- INNER CLASSES
    private interface GetMessageForMethode {
        default String getMessage(Element element, Object[] infos) {
            return element.getName() + " " + getDisplayableParams(infos);
        }
    }

    private static class GetMessageForMethodeClique implements GetMessageForMethode {
        @Override
        public String getMessage(Element element, Object[] infos) {
            // Example: CLICK_PERMISSION_GRANTED with no infos gives Tap sur "Valider"; extras land
            // inside the quotes after the label.
            return "Tap sur \"" + element.getName() + getDisplayableParams(infos) + "\"";
        }
    }

    private static class GetMessageForMethodeLongClique implements GetMessageForMethode {

        @Override
        public String getMessage(Element element, Object[] infos) {
            return "Long Tap sur \"" + element.getName() + getDisplayableParams(infos) + "\"";
        }
    }

    private static class GetMessageForMethodeToggle implements GetMessageForMethode {

        @Override
        public String getMessage(Element element, Object[] infos) {
            String message = "Clique sur le toggle \"" + element.getName() + "\"";
            // Only the first value is checked: a Boolean yields " passage à true" or " passage à
            // false" and drops the rest; anything else appends all values as extras.
            if (infos != null && infos.length > 0) {
                if (infos[0] instanceof Boolean) {
                    message += " passage à " + ((boolean) infos[0] ? "true" : "false");
                } else {
                    message += getDisplayableParams(infos);
                }
            }
            return message;
        }
    }

    private static class GetMessageForMethodeSaisir implements GetMessageForMethode {

        @Override
        public String getMessage(Element element, Object[] infos) {
            // The extras, leading space included, stand for the entered text; with no infos the
            // quoted part is empty, as in Saisie "" dans le champ "IP Terminal".
            return "Saisie \"" + getDisplayableParams(infos) + "\" dans le champ \"" + element.getName() + "\"";
        }
    }
}
