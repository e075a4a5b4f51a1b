/*
 * Holds the activation inputs for a new profile: the server URL, the activation code and the
 * application code. LMBProfileSynchronisationTask reads the URL for the version check and the
 * activation code when it builds the profile.
 */
package fr.zalritia.core.connecteurs.esb2.config;

public class NewAppData {

    private String url;
    private String codeActivation;
    private CODE_APPLICATION codeApplication;

    public NewAppData(String url, String codeActivation, CODE_APPLICATION codeApplication) {
        this.url = url;
        this.codeActivation = codeActivation;
        this.codeApplication = codeApplication;
    }

    public String getUrl() {
        return url;
    }

    public String getCodeActivation() {
        return codeActivation;
    }

    public CODE_APPLICATION getCodeApplication() {
        return codeApplication;
    }

    /**
     * Each constant carries a fixed string code, returned by getCode.
     */
    public enum CODE_APPLICATION {

        CODE_RC("rovercash_android"),
        CODE_AK("airkitchen_android"),
        CODE_PAD("pad_airkitchen_android");

        private String code;

        CODE_APPLICATION(String code){
            this.code = code;
        }

        public String getCode(){
            return code;
        }
    }

}
