/*
 * Lazily created singleton holding the hardware-access and page-drawing objects. init must run
 * with a context before any query, because isPAX, hasPAXPrinter and createPage all treat a missing
 * object as absent hardware.
 */
package fr.zalritia.tpe.pax;

import android.content.Context;
import android.os.Build;

import com.pax.dal.IDAL;
import com.pax.dal.IPrinter;
import com.pax.gl.page.IPage;
import com.pax.gl.page.PaxGLPage;
import com.pax.neptunelite.api.NeptuneLiteUser;

import fr.zalritia.tpe.utils.logging.Log_Dev;

public class PAXHolder {

    private static PAXHolder INSTANCE;
    private PaxGLPage paxGLPage;

    private IDAL idal;

    public static PAXHolder getINSTANCE() {
        if(INSTANCE == null){
            INSTANCE = new PAXHolder();
        }
        return INSTANCE;
    }

    public void init(Context context){
        try {
            idal = NeptuneLiteUser.getInstance().getDal(context);
            paxGLPage = PaxGLPage.getInstance(context);
        } catch (Exception e) {
            Log_Dev.w(PAXHolder.class, "init", e.getMessage());
            idal = null;
            paxGLPage = null;
        }
    }

    public boolean isPAX(){
        String deviceName = Build.MANUFACTURER;
        // Needs a successful init and one of the two accepted manufacturer strings.
        return idal != null && (deviceName.equals("PAX") || deviceName.equals("lephone"));
    }

    public boolean isESerie(){
        return isPAX() && Build.MODEL.startsWith("E");
    }

    public IDAL getIdal() { return idal; }

    public boolean hasPAXPrinter() {
        return idal != null && getPAXPrinterManager()!=null;
    }

    public IPrinter getPAXPrinterManager() {
        return idal == null ? null : idal.getPrinter();
    }

    public IPage createPage(){
        return paxGLPage != null ? paxGLPage.createPage() : null;
    }

    public boolean forcePhone(){
        // True only for models whose name contains E600, e.g. a model named E600M.
        return isPAX() && Build.MODEL.contains("E600");
    }
}
