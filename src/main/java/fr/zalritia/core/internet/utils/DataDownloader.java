/*
 * Downloads a URL to a local file on an AsyncTask. onPreExecute replaces whatever is at the path
 * with an empty file, doInBackground streams an HTTP GET body into that file, and onPostExecute
 * reports the file or a failure to the listener. The file field carries the target from the first
 * step to the second.
 */
package fr.zalritia.core.internet.utils;

import android.os.AsyncTask;

import fr.zalritia.core.utils.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

public class DataDownloader extends AsyncTask<Void, File, File> {

    private File file; //Le fichier de stockage
    private DownloaderListener listener;
    private String url;
    private String path;
    private Integer read_time_out;

    public interface DownloaderListener {
        void onSuccess(File downloadedFile);
        void onFailed();
    }

    public DataDownloader(String url, String path, DownloaderListener listener, String... params) {
        this(url, path, listener, null, params);
    }

    /**
     * Appends a time parameter so each request URL differs, then the extra params joined with '&'.
     * Example: url U with params "a=1" and "b=2" at time T becomes U?time=T&a=1&b=2.
     */
    public DataDownloader(String url, String path, DownloaderListener listener, Integer read_time_out, String... params) {
        long time = System.currentTimeMillis();
        this.url = url + "?time=" + time;
        this.path = path;
        this.listener = listener;
        this.read_time_out = read_time_out;
        if (params.length > 0) {
            this.url += "&" + StringUtils.join(params, "&");
        }
    }

    /**
     * Removes existing content at path, creates the parent folders and an empty file; a failed
     * createNewFile is only printed.
     */
    @Override
    protected void onPreExecute() {
        file = new File(path);
        if(file.exists()){
            FileUtils.removeFolderAndContent(path);
        }
        file.getParentFile().mkdirs();
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected File doInBackground(Void... params) {

        // Creation de la connection au fichier distant
        InputStream stream = null;

        try {
            URL url = new URL(this.url);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // The connect timeout is fixed at 20 seconds; the read timeout is set only for a
            // positive value, otherwise the connection keeps its default.
            connection.setConnectTimeout(20000);
            if(read_time_out != null && read_time_out > 0){
                connection.setReadTimeout(read_time_out);
            }
            // Any status other than 200, or any IOException, returns null, which onPostExecute
            // turns into onFailed.
            connection.connect();

            // Si l'url répond correctement
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                stream = connection.getInputStream();
            }else{
                return null;
            }

            file = inputStreamToFile(stream, file);

            return file;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Runs after doInBackground with its result, where null means failure.
     */
    @Override
    protected void onPostExecute(File result) {
        if(result == null){
            listener.onFailed();
        }else{
            listener.onSuccess(result);
        }
    }

    /**
     * Copies the stream into the file in blocks of up to 1024 bytes until read returns -1, then
     * flushes and closes the output.
     */
    private File inputStreamToFile(InputStream input, File file) throws IOException {
        // Creation de la bufferedstream d'écriture
        BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(file));

        Integer bufferSize = 1024;

        byte[] buf = new byte[bufferSize]; // Buffer pour la gestion longueur du flux
        int len;

        // Ecriture dans le fichier par blocs
        while ((len = input.read(buf)) != -1) {
            outStream.write(buf, 0, len);
        }
        outStream.flush();
        outStream.close();
        return file;
    }
}
