/*
 * Records one archive operation for a grand total as a signed row. The constructor derives the zip
 * name from the grand total's archive name. initContenu builds the signature from the grand
 * total's per-rate amounts and total, then writes one row. onFinishWriting then writes a
 * documentation file into the in-progress folder and only afterwards asks the grand total to
 * archive itself. The same grand total object is used throughout, so its totals must already be
 * computed when initContenu runs.
 */
package fr.zalritia.core.nf525.modele.fr.archive;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.appHealth.archives.archiveNF.ArchivesNF;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.modele.fr.ModelNF;
import fr.zalritia.core.nf525.modele.fr.grandsTotaux.GrandTotalNF;
import fr.zalritia.core.nf525.modele.fr.signature.SignatureArchive;
import fr.zalritia.core.utils.FileUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;

public class ArchiveInfoNF extends ModelNF {

    public static final String FILE_NAME = "ArchiveNF";
    public static final String ZIP_FILE_NAME = "Archive_Exported_";
    public static final String ZIP_EXTENSION = ".zip";

    private static final String TYPE_OP = "Archive";
    private String zipFileName;
    private ArchivesNF.ArchiveType type;
    private GrandTotalNF grandTotalNF;


    public ArchiveInfoNF(GrandTotalNF grandTotalNF, ArchivesNF.ArchiveType type) {
        super();
        this.type = type;
        this.grandTotalNF = grandTotalNF;
        // Example: an archive name of "ABC" gives "Archive_Exported_ABC.zip".
        zipFileName = ZIP_FILE_NAME + grandTotalNF.getArchiveName() + ZIP_EXTENSION;
    }

    public ArchivesNF.ArchiveType getType() {
        return type;
    }

    @Override
    public void initContenu() {
        String formattedTTCTva = grandTotalNF.getFormattedTTCTVA();
        BigDecimal totalTTC = grandTotalNF.getTotalTTC();
        // The signature chains seller, timestamp, per-rate amounts and total with the previous
        // signature; it is set before the map reaches manageSignature.
        setSignatureNF(new SignatureArchive(getVendeur(), getGDH(), formattedTTCTva, totalTTC, getLastSignature()));
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put(ConstantNF.NUM_DOC.toString(), getIdFichier());
        map.put(ConstantNF.MONTANT_TTC_PAR_TVA.toString(), formattedTTCTva);
        // Same value as totalTTC above; for GrandTotalExercice this is the absolute perpetual
        // total, not a sum over the period.
        map.put(ConstantNF.GRAND_TOTAL_PERIODE_ARCHIVE.toString(), grandTotalNF.getTotalTTC());
        map.put(ConstantNF.GDH.toString(), getGDH());
        map.put(ConstantNF.CODE_CAISSE.toString(), getCodeCaisse());
        map.put(ConstantNF.TYPE_OP.toString(), getTypeOperation());
        manageSignature(map);
        ajouterLigne(map);
    }

    public String getZipFileName() {
        return zipFileName;
    }

    @Override
    protected void onFinishWriting(Context context) {
        createDocArchive(context);
        // Order matters: the documentation file must already exist when archive() runs, because
        // GrandTotalExercice.archive() zips the whole in-progress folder.
        grandTotalNF.archive();
    }

    private void createDocArchive(Context context) {

        // Copies the bundled template from the classpath into the in-progress folder as DOC.txt,
        // then reads it back so its placeholders can be filled in.
        FileUtils.moveFileTo(context.getClass().getResourceAsStream("/nf/doc_archive_nf.txt"), NF_PATH_ENCOURS + "/DOC.txt");
        File fileDoc = new File(NF_PATH_ENCOURS, "/DOC.txt");

        String content = FileUtils.getFileContent(fileDoc);

        // replaceAll treats its first argument as a regex; these placeholder words hold no special
        // characters, so every occurrence is replaced literally.
        content = content.replaceAll("appname", CommonsCore.getResourceString(context, R.string.appname))
                .replaceAll("site_rc_clients", CommonsCore.getResourceString(context, R.string.site_clients));

        MappingManager mappingManager = MappingManager.getInstance();
        // Appends a trailer with one CRLF-ended value per line: current date, app name, version,
        // zip name, company identifiers, register code, address and country, then a separator and
        // the signature.
        content += "\r\n" + new Date() + "\r\n";
        content += CommonsCore.getResourceString(context, R.string.appname) + "\r\n";
        content += getRcVersion() + "\r\n";
        content += zipFileName + "\r\n";
        content += mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_SIRET) + "\r\n";
        content += mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_APE) + "\r\n";
        content += mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_TVA) + "\r\n";
        content += getCodeCaisse() + "\r\n";
        content += mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_ADDRESS) + "\r\n";
        content += mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_COUNTRY) + "\r\n";
        content += "----------------\r\n";
        content += getSignatureNF() + "\r\n";

        // The whole rebuilt text, template plus trailer, is written back to the same file.
        FileUtils.putContent(fileDoc, content, false);
    }

    @Override
    public String getTypeOperation() {
        return TYPE_OP;
    }

    @Override
    public String getNomFichier() {
        return FILE_NAME;
    }

    public File getZipFile() {
        // Delegates to the grand total; within this class zipFileName only feeds the documentation
        // trailer.
        return grandTotalNF.getZipFileDestination();
    }
}
