/*
 * Makes no new zip for an NF archive: it returns a File at the archive's stored path and reports
 * 100% progress at once.
 */
package fr.zalritia.core.appHealth.archives.archiveNF;

import fr.zalritia.core.appHealth.archives.ArchiveGenerator;

import java.io.File;

public class ArchiveNFGenerator extends ArchiveGenerator<ArchivesNF> {

    @Override
    protected File generateZipFile(ArchivesNF archive, ProgressListener listener) {
        File zipFile = new File(archive.getPath());
        onProgress(listener, 100);
        return zipFile;
    }
}
