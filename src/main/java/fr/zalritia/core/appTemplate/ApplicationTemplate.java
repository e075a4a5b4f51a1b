package fr.zalritia.core.appTemplate;

import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;

import org.apache.commons.lang3.StringUtils;

/**
 * Variante de l'application : RoverCash (RC) ou GL. Le choix est gardé dans la variable globale
 * APPLICATION_TEMPLATE, RC par défaut.
 */
public enum ApplicationTemplate {
    RC_TEMPLATE,
    GL_TEMPLATE;

    /**
     * Une valeur vide ou inconnue revient au template RC.
     */
    public static ApplicationTemplate getCurrent() {
        String value = RoverCashVariableInstance.APPLICATION_TEMPLATE.get();
        if (StringUtils.isNotBlank(value)) {
            try {
                return ApplicationTemplate.valueOf(value);
            } catch (IllegalArgumentException e) {
                return RC_TEMPLATE;
            }
        }
        return RC_TEMPLATE;
    }

    public static void setTemplate(ApplicationTemplate template) {
        RoverCashVariableInstance.APPLICATION_TEMPLATE.set(template.name());
    }

    public static boolean isGL() {
        return getCurrent() == GL_TEMPLATE;
    }

    public static boolean isRC() {
        return getCurrent() == RC_TEMPLATE;
    }
}
