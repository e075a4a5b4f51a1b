/*
 * Holds nine string fields of a SOAP complex type and moves them between ksoap2 and plain Java
 * getters and setters. When writing, ksoap2 walks indices 0 to 8 through getPropertyCount,
 * getProperty and getPropertyInfo, so those three must agree on the same index-to-name order. When
 * reading, loadFromSoap keeps the received object as source and passes each child property to
 * loadProperty, which matches it by element name and copies its text into the field. The setters
 * and loadProperty write the same fields, so whichever runs last decides the value.
 */
package com.valvidex.fcc.service;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Implementing KvmSerializable lets ksoap2 read and write instances by index rather than by
 * reflection.
 */
public class RBW10RomVerType extends AttributeContainer implements KvmSerializable
{
	/**
	 * Each field starts null and stays null until a setter or loadProperty gives it a value;
	 * getProperty returns a null field as null.
	 */
	private String AP;
	private String BVControl;
	private String BVDownload;
	private String BVSetting;
	private String BVFormat;
	private String BVPLD;
	private String Boot;
	private String IPL;
	private String FPGA;

	/**
	 * Set by loadFromSoap to the object it parsed, before any child property is read; being
	 * transient, Java serialization drops it and it comes back null.
	 */
	private transient Object source;

	public String getAP()
	{
		return AP;
	}

	public void setAP(String value)
	{
		AP = value;
	}

	public String getBVControl()
	{
		return BVControl;
	}

	public void setBVControl(String value)
	{
		BVControl = value;
	}

	public String getBVDownload()
	{
		return BVDownload;
	}

	public void setBVDownload(String value)
	{
		BVDownload = value;
	}

	public String getBVSetting()
	{
		return BVSetting;
	}

	public void setBVSetting(String value)
	{
		BVSetting = value;
	}

	public String getBVFormat()
	{
		return BVFormat;
	}

	public void setBVFormat(String value)
	{
		BVFormat = value;
	}

	public String getBVPLD()
	{
		return BVPLD;
	}

	public void setBVPLD(String value)
	{
		BVPLD = value;
	}

	public String getBoot()
	{
		return Boot;
	}

	public void setBoot(String value)
	{
		Boot = value;
	}

	public String getIPL()
	{
		return IPL;
	}

	public void setIPL(String value)
	{
		IPL = value;
	}

	public String getFPGA()
	{
		return FPGA;
	}

	public void setFPGA(String value)
	{
		FPGA = value;
	}

	/**
	 * Index order here must match getPropertyInfo, because ksoap2 pairs the value at index i with
	 * the name given for i; for example index 6 yields Boot's value under the name Boot. Any index
	 * outside 0 to 8 gives null.
	 */
	@Override
	public Object getProperty(int index)
	{
		if (index == 0)
		{
			return AP;
		}
		else if (index == 1)
		{
			return BVControl;
		}
		else if (index == 2)
		{
			return BVDownload;
		}
		else if (index == 3)
		{
			return BVSetting;
		}
		else if (index == 4)
		{
			return BVFormat;
		}
		else if (index == 5)
		{
			return BVPLD;
		}
		else if (index == 6)
		{
			return Boot;
		}
		else if (index == 7)
		{
			return IPL;
		}
		else if (index == 8)
		{
			return FPGA;
		}
		return null;
	}

	/**
	 * Fixed at 9, the number of indices handled by getProperty and getPropertyInfo; adding a field
	 * means raising this and extending both chains.
	 */
	@Override
	public int getPropertyCount()
	{
		return 9;
	}

	/**
	 * Fills in type, name and namespace for one index; every field is declared a string in the
	 * same namespace. For an index outside 0 to 8 the info object is left exactly as passed in.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
	{
		
		if (index == 0)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "AP";
			info.namespace = "http://www.glory.co.jp/bruebox.xsd";
		}
		else if (index == 1)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "BVControl";
			info.namespace = "http://www.glory.co.jp/bruebox.xsd";
		}
		else if (index == 2)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "BVDownload";
			info.namespace = "http://www.glory.co.jp/bruebox.xsd";
		}
		else if (index == 3)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "BVSetting";
			info.namespace = "http://www.glory.co.jp/bruebox.xsd";
		}
		else if (index == 4)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "BVFormat";
			info.namespace = "http://www.glory.co.jp/bruebox.xsd";
		}
		else if (index == 5)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "BVPLD";
			info.namespace = "http://www.glory.co.jp/bruebox.xsd";
		}
		else if (index == 6)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Boot";
			info.namespace = "http://www.glory.co.jp/bruebox.xsd";
		}
		else if (index == 7)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "IPL";
			info.namespace = "http://www.glory.co.jp/bruebox.xsd";
		}
		else if (index == 8)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "FPGA";
			info.namespace = "http://www.glory.co.jp/bruebox.xsd";
		}
	}

	/**
	 * Matches the incoming element by exact, case-sensitive name and returns true when one of the
	 * nine fields claims it, false otherwise. A null value leaves the field as it was; a
	 * SoapPrimitive or String is copied as text; any other value, such as a nested SoapObject,
	 * sets the field to an empty string.
	 */
	protected boolean loadProperty(PropertyInfo info, SoapObject soapObject,
			ExtendedSoapSerializationEnvelope envelope)
	{
		Object value = info.getValue();

		if (info.name.equals("AP"))
		{
			if (value != null)
			{
				if (value instanceof SoapPrimitive)
				{
					SoapPrimitive soap = (SoapPrimitive) value;
					// When the primitive reports no text, this check keeps the field's earlier
					// value instead of overwriting it with null.
					if (soap.toString() != null)
					{
						this.AP = soap.toString();
					}

				}
				else
					if (value instanceof String)
					{
						this.AP = (String) value;
					}
					else
					{
						// A present but non-text element reads as empty here, while an absent or
						// null one keeps its earlier value.
						this.AP = "";
					}
			}
			return true;

		}
		else
			if (info.name.equals("BVControl"))
			{
				if (value != null)
				{
					if (value instanceof SoapPrimitive)
					{
						SoapPrimitive soap = (SoapPrimitive) value;
						if (soap.toString() != null)
						{
							this.BVControl = soap.toString();
						}

					}
					else
						if (value instanceof String)
						{
							this.BVControl = (String) value;
						}
						else
						{
							this.BVControl = "";
						}
				}
				return true;

			}
			else
				if (info.name.equals("BVDownload"))
				{
					if (value != null)
					{
						if (value instanceof SoapPrimitive)
						{
							SoapPrimitive soap = (SoapPrimitive) value;
							if (soap.toString() != null)
							{
								this.BVDownload = soap.toString();
							}

						}
						else
							if (value instanceof String)
							{
								this.BVDownload = (String) value;
							}
							else
							{
								this.BVDownload = "";
							}
					}
					return true;

				}
				else
					if (info.name.equals("BVSetting"))
					{
						if (value != null)
						{
							if (value instanceof SoapPrimitive)
							{
								SoapPrimitive soap = (SoapPrimitive) value;
								if (soap.toString() != null)
								{
									this.BVSetting = soap.toString();
								}

							}
							else
								if (value instanceof String)
								{
									this.BVSetting = (String) value;
								}
								else
								{
									this.BVSetting = "";
								}
						}
						return true;

					}
					else
						if (info.name.equals("BVFormat"))
						{
							if (value != null)
							{
								if (value instanceof SoapPrimitive)
								{
									SoapPrimitive soap = (SoapPrimitive) value;
									if (soap.toString() != null)
									{
										this.BVFormat = soap.toString();
									}

								}
								else
									if (value instanceof String)
									{
										this.BVFormat = (String) value;
									}
									else
									{
										this.BVFormat = "";
									}
							}
							return true;

						}
						else
							if (info.name.equals("BVPLD"))
							{
								if (value != null)
								{
									if (value instanceof SoapPrimitive)
									{
										SoapPrimitive soap = (SoapPrimitive) value;
										if (soap.toString() != null)
										{
											this.BVPLD = soap.toString();
										}

									}
									else
										if (value instanceof String)
										{
											this.BVPLD = (String) value;
										}
										else
										{
											this.BVPLD = "";
										}
								}
								return true;

							}
							else if (info.name.equals("Boot"))
							{
								if (value != null)
								{
									if (value instanceof SoapPrimitive)
									{
										SoapPrimitive soap = (SoapPrimitive) value;
										if (soap.toString() != null)
										{
											this.Boot = soap.toString();
										}

									}
									else
										if (value instanceof String)
										{
											this.Boot = (String) value;
										}
										else
										{
											this.Boot = "";
										}
								}
								return true;

							}else if (info.name.equals("IPL"))
							{
								if (value != null)
								{
									if (value instanceof SoapPrimitive)
									{
										SoapPrimitive soap = (SoapPrimitive) value;
										if (soap.toString() != null)
										{
											this.IPL = soap.toString();
										}

									}
									else
										if (value instanceof String)
										{
											this.IPL = (String) value;
										}
										else
										{
											this.IPL = "";
										}
								}
								return true;

							}else if (info.name.equals("FPGA"))
							{
								if (value != null)
								{
									if (value instanceof SoapPrimitive)
									{
										SoapPrimitive soap = (SoapPrimitive) value;
										if (soap.toString() != null)
										{
											this.FPGA = soap.toString();
										}

									}
									else
										if (value instanceof String)
										{
											this.FPGA = (String) value;
										}
										else
										{
											this.FPGA = "";
										}
								}
								return true;

							}

		// Reached only when no name matched; the element is ignored and no field changes.
		return false;
	}

	/**
	 * Returns whatever loadFromSoap last stored, or null if it never ran or was only ever given
	 * null.
	 */
	public Object getOriginalXmlSource()
	{
		return source;
	}

	/**
	 * Entry point for parsing a response. A null argument returns before source is touched,
	 * leaving earlier state intact. Any non-null argument is cast to AttributeContainer, so
	 * another type throws ClassCastException. Only a SoapObject has its children walked; for a
	 * SoapPrimitive, source is updated but no field changes.
	 */
	public void loadFromSoap(Object o, ExtendedSoapSerializationEnvelope encl)
	{
		if (null == o)
		{
			return;
		}

		AttributeContainer soap = (AttributeContainer) o;
		source = soap;

		if (soap instanceof SoapObject)
		{
			SoapObject soapObj = (SoapObject) soap;
			int propertyCount = soapObj.getPropertyCount();
			// Walks children in document order, so if a name appears twice the later value
			// overwrites the earlier one. The boolean from loadProperty is not checked, so unknown
			// elements pass without effect.
			for (int ix = 0; ix < propertyCount; ix++)
			{
				PropertyInfo toLoadProp = soapObj.getPropertyInfo(ix);
				loadProperty(toLoadProp, soapObj, encl);
			}
		}
	}

	@Override
	public void setProperty(int index, Object value)
	{

	}

}
