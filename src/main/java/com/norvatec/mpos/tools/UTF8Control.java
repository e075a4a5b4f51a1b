/*
 * Builds .properties resource bundles by decoding the file through a UTF-8 Reader. ResourceBundle
 * lookup calls newBundle for each candidate locale.
 */
package com.norvatec.mpos.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Lecture des fichiers .properties en UTF-8 afin que les accents
 * soient correctement pris en compte.
 */
public class UTF8Control extends ResourceBundle.Control
{
	@Override
    public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload) throws IllegalAccessException, InstantiationException, IOException
    {
        String bundleName = toBundleName(baseName, locale);
        ResourceBundle bundle = null;
        InputStream stream = null;
        if (reload) 
        {
            // On reload the file is opened through a URLConnection with caching off, so an edited
            // file is read again.
            final URL url = loader.getResource(toResourceName(bundleName, "properties"));
            if (url != null) 
            {
                final URLConnection connection = url.openConnection();
                if (connection != null) 
                {
                    connection.setUseCaches(false);
                    stream = connection.getInputStream();
                }
            }
        } 
        else 
        {
            stream = loader.getResourceAsStream(toResourceName(bundleName, "properties"));
        }
        // With no file for this locale the method returns null, and lookup moves on to the next
        // candidate.
        if (stream != null) 
        {
            try
            {
                bundle = new PropertyResourceBundle(new InputStreamReader(stream, "UTF-8"));
            } 
            finally 
            {
                // Closing in finally releases the stream even when parsing throws.
                stream.close();
            }
        }
        return bundle;
    }
}
