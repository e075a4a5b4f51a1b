package com.alnolix.fr.jc3api;

/**
 * JC3APIAndroid - class to get version information
 */
public class JC3ApiVersionAndroid
{
	/**
	 * Returns details of the {@code jc3api-android} package that is used
	 * @return details of the {@code jc3api-android} package that is used, as a string
	 */
	public static String getVersions()
	{
		// The result has the form PACKAGE `name', VERSION `x', BUILT ON `y', with each value
		// opened by a backquote and closed by a single quote.
		String ret;

		ret = "PACKAGE `" + getPackage();
		ret += "', VERSION `" + getVersion();
		ret += "', BUILT ON `" + getBuiltOn() + "'";

		return ret;
	}

	/**
	 * Returns the name of the {@code jc3api-android} package that is used
	 * @return the name of the {@code jc3api-android} package that is used
	 */
	public static String getPackage()
	{
		return "jc3api-android";
	}

	/**
	 * Returns the version of the {@code jc3api-android} package that is used
	 * @return the version of the {@code jc3api-android} package that is used
	 */
	public static String getVersion()
	{
		// All values in this class are constants compiled into the class, so they describe this
		// build of the package and do not query the terminal.
		return "3.14.0-1";
	}

	/**
	 * Returns when the {@code jc3api-android} package that is used was built on
	 * @return when the {@code jc3api-android} package that is used was built on
	 */
	public static String getBuiltOn()
	{
		return "28/08/2020 at 13h44m56s";
	}

	/**
	 * Returns the PCL version reported by the {@code jc3api-android} package that is used
	 * @return the PCL version reported by the {@code jc3api-android} package that is used
	 */
	public static String getPclVersion()
	{
		return "1.20.00";
	}

	/**
	 * Returns the C3 driver version reported by the {@code jc3api-android} package that is used
	 * @return the C3 driver version reported by the {@code jc3api-android} package that is used
	 */
	public static String getC3DriverVersion()
	{
		return "2.17.3-1";
	}

	/**
	 * Returns the C3I WW version reported by the {@code jc3api-android} package that is used
	 * @return the C3I WW version reported by the {@code jc3api-android} package that is used
	 */
	public static String getC3IWWVersion()
	{
		// The value is returned exactly as written, with its surrounding @ signs; callers get this
		// literal text and no version number.
		return "@C3I_WW_VERSION@";
	}

	/**
	 * Returns the C3I UK version reported by the {@code jc3api-android} package that is used
	 * @return the C3I UK version reported by the {@code jc3api-android} package that is used
	 */
	public static String getC3IUKVersion()
	{
		return "4.15.8-1";
	}

	/**
	 * Returns the C3I ES version reported by the {@code jc3api-android} package that is used
	 * @return the C3I ES version reported by the {@code jc3api-android} package that is used
	 */
	public static String getC3IESVersion()
	{
		// As with the WW variant, this literal text with @ signs is what callers receive.
		return "@C3I_ES_VERSION@";
	}
}
