package com.alnolix.de.jlog;

public class JXXVersions
{
  public static String getVersions()
  {
    String versionInfo = new String();

    versionInfo += "Package: " + getPackage();
    versionInfo += "  Version: " + getVersion();
    versionInfo += "  Release: " + getRelease();


    return versionInfo;
  } // getVersions ()

  public static String getPackage()
  {
    return new String ("jxx");
  } // getPackage ()

  public static String getVersion()
  {
    return new String ("1.4.20");
  } // getVersion ()

  public static String getRelease()
  {
    // The tag is kept in "$Name: ... $" form so that extractRelease can strip the prefix and
    // suffix.
    return extractRelease( "$Name: jxx_sys-Release-Candidate_1_4_20_T2 $");
  } // getRelease ()


  public static String extractRelease( String tag)
  {
    // tag Name is: "$Name: TagName $"

    final String tagPrefix = "$Name: ";
    final String tagSuffix = " $";

    // check the tag prefix ...

    int prefixLen = tagPrefix.length();

    // A tag shorter than the prefix returns "(1)" before substring is called, which avoids an
    // index exception.
    if ((tag.length() < prefixLen) ||
        (tagPrefix.compareTo(tag.substring(0, prefixLen)) != 0))
    {
      return "experimental/non-CVS(1)";
    }

    // check the tag suffix ...

    int suffixLen = tagSuffix.length();

    // If the tag is shorter than 2 characters, this throws StringIndexOutOfBoundsException, which
    // the LogUtil variant catches.
    String suffix = tag.substring(tag.length() - suffixLen);

    if ((suffix.length() < suffixLen) ||
        (tagSuffix.compareTo(suffix) != 0))
    {
      return "experimental/non-CVS(2)";
    }

    // as an addition, check for tag name length ...

    // a tag name contains at least 1 character

    final int minTagNameLen = 1;

    // For example, "$Name: X $" has length 10, and 10 - (7 + 2) = 1 character of name.
    int tagNameLen = tag.length() - (prefixLen + suffixLen);

    if (tagNameLen < minTagNameLen)
    {
      return "experimental";
    }

    // extract the tag ...

    String release = tag.substring(prefixLen, tag.length() - suffixLen);

    return release;
  } // extractRelease ()

} // public class JXXVersions
