/*
 * Integer codes naming configuration data to refresh.
 */
package fr.zalritia.commons.activities.configurationsNew;

public class ConfigurationRefreshCode {
    public static final int REFRESH_CATEGS = 100;
    public static final int REFRESH_ARTICLE_DISPLAY = 102;
}
