package com.alnolix.pclutilities;

import java.io.File;
import java.io.Serializable;

/**
 * Serializable holder of SSL parameters.
 */
public class SslObject implements Serializable {

    /**
     * This action is broadcasted when the SSL status changes.
     * It contains the {@link #EXTRA_SSL_STATE} string extra field
     */
    public static final String ACTION_SSL_NOTIFY = "com.alnolix.pclservice.intent.action.SSL_NOTIFY";

    /**
     * Extra field of the {@link #ACTION_SSL_NOTIFY} that allow to indicate the state/change of SSL configuration
     */
    public static final String EXTRA_SSL_STATE = "SSL_STATE";

    /**
     * Fields stay null until set; a new object holds either the old path or the package and alias,
     * never both from a constructor.
     */
    private String mPackageName = null;
    private String mName = null;
    private String mPassword = null;
    private String mOldPath = null;
    /**
     * Kept at 1 so serialized objects stay readable while the field layout is unchanged; changing
     * fields without bumping it can break deserialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param path old way to define keystore/truststore name (path field), use {@link #SslObject(String, String, String)} instead.
     * @param pwd  password of SSL keystore
     */
    public SslObject(File path, String pwd) {
        // Throws NullPointerException when path is null; only the path string is stored, not the
        // File.
        this.mOldPath = path.getPath();
        this.mPassword = pwd;
    }

    /**
     * Create an SSL object to set SSL parameters for the PCL
     *
     * @param fileName  The file name of key-data
     * @param alias     The alias name of SSL key stored in key-data
     * @param pwd       password of SSL keystore
     */
    public SslObject(String fileName, String alias, String pwd) {
        // The file name is stored as the package field, which getPackage returns and getPath does
        // not.
        this.mPackageName = fileName;
        this.mName = alias;
        this.mPassword = pwd;
    }

    /**
     * old way to define keystore/truststore name (path field), use {@link #getName()}
     *
     * @return the keystore/truststore name
     */
    public String getPath() {
        return mOldPath;
    }

    /**
     * old way to define keystore/truststore name (path field), use {@link #setName(String)} 
     * @param path keystore/truststore name
     */
    public void setFile(File path) {
        // Replaces only the old path; package and alias keep their values, and a null path throws.
        this.mOldPath = path.getPath();
    }

    /**
     * @return alias of the SSL key
     */
    public String getName() {
        return mName;
    }

    /**
     * @param mName alias of SSL key stored in selected key-data
     */
    public void setName(String mName) {
        this.mName = mName;
    }

    /**
     * @return password of the SSL keystore
     */
    public String getPassword() {
        return mPassword;
    }

    /**
     * @param mPassword password of selected SSL keystore
     */
    public void setPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    /**
     * @return key-data described by this object
     */
    public String getPackage() {
        return mPackageName;
    }

    /**
     * Set key-data described by this object.
     * @param mPackageName key-data
     */
    public void setPackage(String mPackageName) {
        this.mPackageName = mPackageName;
    }
}
