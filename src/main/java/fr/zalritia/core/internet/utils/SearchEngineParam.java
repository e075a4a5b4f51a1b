/*
 * Holds search filters, sort keys and pagination, and serializes them into one request JSON with
 * toJSON; addFiltre and addTri create their objects on first use.
 */
package fr.zalritia.core.internet.utils;

import fr.zalritia.tpe.utils.Utils;

import org.json.JSONObject;

public class SearchEngineParam {

    private JSONObject filtres;
    private JSONObject tri;
    private int page;
    private int maxParPage;

    public SearchEngineParam() {
    }
    public SearchEngineParam(JSONObject filtres, int page, int maxParPage) {
        this.filtres = filtres;
        this.page = page;
        this.maxParPage = maxParPage;
        this.tri = new JSONObject();
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setMaxParPage(int maxParPage) {
        this.maxParPage = maxParPage;
    }

    public void addFiltre(String key, Object value){
        if (filtres == null){
            filtres = new JSONObject();
        }
        Utils.JSONUtils.put(filtres, key, value);
    }
    public void addTri(String key, Object value){
        if (tri == null){
            tri = new JSONObject();
        }
        Utils.JSONUtils.put(tri, key, value);
    }
    public JSONObject toJSON(){
        JSONObject jsonParams = new JSONObject();

        // Absent or empty filters and sort are left out of the output.
        if(filtres != null && filtres.length() > 0){
            Utils.JSONUtils.put(jsonParams, "filtres", filtres);
        }

        if(tri != null && tri.length() > 0){
            Utils.JSONUtils.put(jsonParams, "tri", tri);
        }

        // Pagination is sent when either value is non-negative, and each value only when it is.
        // Example: page 2 with maxParPage -1 gives {"pagination":{"page":2}}. The no-argument
        // constructor leaves both at 0, so it sends page 0 and max_par_page 0 unless they are set
        // negative.
        if(page >= 0 || maxParPage >= 0){
            JSONObject jsonPagination = new JSONObject();

            if (page >= 0) {
                Utils.JSONUtils.put(jsonPagination, "page", page);
            }

            if(maxParPage >= 0){
                Utils.JSONUtils.put(jsonPagination, "max_par_page", maxParPage);
            }

            Utils.JSONUtils.put(jsonParams, "pagination", jsonPagination);
        }

        return jsonParams;
    }

}
