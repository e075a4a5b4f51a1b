package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Attribute;

/**
 * Header of a parameter table file. Only tableName is a required attribute. The checksum and
 * timestamp are plain strings; nothing here parses or verifies them.
 */
public class HeaderParameterFile {
    @Attribute(required = false)
    private String status;

    /**
     * Kept as a string, so no date format is enforced here.
     */
    @Attribute(required = false)
    public String creationTimestamp;

    @Attribute(required = false)
    private String tableVersion;

    /**
     * Stored as text only; nothing in this class uses the algorithm name.
     */
    @Attribute(required = false)
    private String checksumAlgorithm;

    /**
     * Required: reading fails if the tableName attribute is missing, and writing fails if it is
     * null.
     */
    @Attribute(required = true)
    public String tableName;

    /**
     * No check of the checksum against any data is made in this class.
     */
    @Attribute(required = false)
    public String checksum;

    /**
     * @see HeaderParameterFile#tableVersion
     */
    @SuppressWarnings("unused")
    private String getTableVersion() {
        return HeaderParameterFile.this.tableVersion;
    }

    /**
     * @see HeaderParameterFile#tableVersion
     */
    @SuppressWarnings("unused")
    private void setTableVersion(String tableVersion) {
        this.tableVersion = tableVersion;
    }

    /**
     * @see HeaderParameterFile#checksumAlgorithm
     */
    @SuppressWarnings("unused")
    private String getChecksumAlgorithm() {
        return HeaderParameterFile.this.checksumAlgorithm;
    }

    /**
     * @see HeaderParameterFile#checksumAlgorithm
     */
    @SuppressWarnings("unused")
    private void setChecksumAlgorithm(String checksumAlgorithm) {
        this.checksumAlgorithm = checksumAlgorithm;
    }

    /**
     * @see HeaderParameterFile#status
     */
    @SuppressWarnings("unused")
    private String getStatus() {
        return HeaderParameterFile.this.status;
    }

    /**
     * @see HeaderParameterFile#status
     */
    @SuppressWarnings("unused")
    private void setStatus(String status) {
        this.status = status;
    }

    /**
     * This value contains the name of the table transmitted in the body block.
     * @return The value of tableName.
     * @uml.property  name="tableName"
     */
    public final String getTableName() {
        return this.tableName;
    }

    /**
     *
     * This value sets the name of the table transmitted in the body block.
     * @param tableName  The value of tableName.
     * @uml.property  name="tableName"
     */
    public final void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     *
     * This value contains the date and time of table creation.
     * @return The value of creationTimestamp.
     * @uml.property  name="creationTimestamp"
     */
    public final String getCreationTimestamp() {
        return this.creationTimestamp;
    }

    /**
     *
     * This value sets the date and time of table creation.
     * @param creationTimestamp  The value of creationTimestamp.
     * @uml.property  name="creationTimestamp"
     */
    public final void setCreationTimestamp(String creationTimestamp) {
        this.creationTimestamp = creationTimestamp;
    }


    /**
     *
     * This value contains the checksum of transmitted data to check their integrity.
     * @return The value of checksum.
     * @uml.property  name="checksum"
     */
    public final String getChecksum() {
        return this.checksum;
    }

    /**
     *
     * This value sets the checksum of transmitted data to check their integrity.
     * @param checksum  The value of checksum.
     * @uml.property  name="checksum"
     */
    public final void setChecksum(String checksum) {
        this.checksum = checksum;
    }

}
