package fr.zalritia.core.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.storage.AppFileStorage;
import fr.zalritia.core.utils.FileUtils;

/**
 * The client photos kept on the device, one JPEG per client in the "clients" folder of the image
 * directory.
 */
public class ImageClientUtils {

    private static final String CLIENTS_DIR = "clients";
    private static final String PREFIX = "client_";
    private static final String EXTENSION = ".jpg";

    private static String getDirPath() {
        return AppFileStorage.getImageDirPath() + File.separator + CLIENTS_DIR;
    }

    public static String getImageFileName(Client client) {
        return PREFIX + client.getKeyValue() + EXTENSION;
    }

    /**
     * The saved photo of the client, or null when there is none.
     */
    public static Bitmap getImageFromDevice(Client client) {
        if (client == null) return null;
        File file = new File(getDirPath(), getImageFileName(client));
        if (!file.isFile()) return null;
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Writes the photo under the file name in the client photo folder, replacing the previous one.
     */
    public static File saveImageToExternalStorage(Bitmap bitmap, String fileName) {
        if (bitmap == null || fileName == null) return null;
        File dir = FileUtils.createDir(getDirPath());
        if (dir == null) return null;
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return file;
        } catch (IOException e) {
            file.delete();
            return null;
        }
    }
}
