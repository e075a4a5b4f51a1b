package fr.zalritia.core.appBridge;

/**
 * Point d'entrée des ponts que l'application fournit au core : écrans (ActivityBridge) et
 * classes de modèles (ModelBridge).
 */
public class AppBridge {

    private static AppBridge INSTANCE;

    private ActivityBridge activityBridge;

    private AppBridge() {
    }

    public static AppBridge getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AppBridge();
        }
        return INSTANCE;
    }

    public void init(ActivityBridge activityBridge, ModelBridge modelBridge) {
        this.activityBridge = activityBridge;
        ActivityBridge.setInstance(activityBridge);
        ModelBridge.setInstance(modelBridge);
    }

    public static ActivityBridge activityBridge() {
        return getInstance().activityBridge;
    }
}
