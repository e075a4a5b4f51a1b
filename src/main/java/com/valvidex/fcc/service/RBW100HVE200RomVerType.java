/*
 * Holds eighteen string values and converts them to and from ksoap2 SOAP structures. Incoming data
 * flows through loadFromSoap, which walks each child property of a SoapObject and hands it to
 * loadProperty; that method matches the element name to a field and stores the value as text.
 * Outgoing data is read by the ksoap2 serializer through the KvmSerializable methods:
 * getPropertyCount fixes the number of slots, getPropertyInfo names and types each slot, and
 * getProperty returns its value. These three methods share one index order, 0 for BV_GENERAL1 up
 * to 17 for SPEC_INFO, so a field added or moved must be changed in all three together.
 */
package com.valvidex.fcc.service;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Plain data holder whose fields are filled either by the setters or by loadFromSoap, and read
 * back by the serializer through the index-based KvmSerializable methods.
 */
public class RBW100HVE200RomVerType extends AttributeContainer implements KvmSerializable
{
	/**
	 * Keeps the container last passed to loadFromSoap and returns it from getOriginalXmlSource;
	 * being transient, it is left out of Java object serialization.
	 */
	private transient Object source;
	/**
	 * Each of the eighteen fields below maps to an element of the same name; a null field means
	 * the element is absent and is left out when writing.
	 */
	private String BV_GENERAL1;
	private String BV_GENERAL2;
	private String IPL;
	private String BV_AP;
	private String BV_SNAP;
	private String FPGA;
	private String BV_PARAM1;
	private String BV_PARAM2;
	private String BV_SETTINGVALUE;
	private String UN_OPALL1;
	private String UN_OPALL2;
	private String UN_GENERAL;
	private String UN_FUNC;
	private String UN_CC;
	private String UN_CMB;
	private String MAIN_AP;
	private String COLLECT_SERIAL;
	private String SPEC_INFO;

	/**
	 * Getters and setters only read and write the field; storing null makes getProperty report the
	 * element as skipped on output.
	 */
	public String getBV_GENERAL1()
	{
		return this.BV_GENERAL1;
	}

	public void setBV_GENERAL1( String BV_GENERAL1 )
	{
		this.BV_GENERAL1 = BV_GENERAL1;
	}

	public String getBV_GENERAL2()
	{
		return this.BV_GENERAL2;
	}

	public void setBV_GENERAL2( String BV_GENERAL2 )
	{
		this.BV_GENERAL2 = BV_GENERAL2;
	}

	public String getIPL()
	{
		return this.IPL;
	}

	public void setIPL( String IPL )
	{
		this.IPL = IPL;
	}

	public String getBV_AP()
	{
		return this.BV_AP;
	}

	public void setBV_AP( String BV_AP )
	{
		this.BV_AP = BV_AP;
	}

	public String getBV_SNAP()
	{
		return this.BV_SNAP;
	}

	public void setBV_SNAP( String BV_SNAP )
	{
		this.BV_SNAP = BV_SNAP;
	}

	public String getFPGA()
	{
		return this.FPGA;
	}

	public void setFPGA( String FPGA )
	{
		this.FPGA = FPGA;
	}

	public String getBV_PARAM1()
	{
		return this.BV_PARAM1;
	}

	public void setBV_PARAM1( String BV_PARAM1 )
	{
		this.BV_PARAM1 = BV_PARAM1;
	}

	public String getBV_PARAM2()
	{
		return this.BV_PARAM2;
	}

	public void setBV_PARAM2( String BV_PARAM2 )
	{
		this.BV_PARAM2 = BV_PARAM2;
	}

	public String getBV_SETTINGVALUE()
	{
		return this.BV_SETTINGVALUE;
	}

	public void setBV_SETTINGVALUE( String BV_SETTINGVALUE )
	{
		this.BV_SETTINGVALUE = BV_SETTINGVALUE;
	}

	public String getUN_OPALL1()
	{
		return this.UN_OPALL1;
	}

	public void setUN_OPALL1( String UN_OPALL1 )
	{
		this.UN_OPALL1 = UN_OPALL1;
	}

	public String getUN_OPALL2()
	{
		return this.UN_OPALL2;
	}

	public void setUN_OPALL2( String UN_OPALL2 )
	{
		this.UN_OPALL2 = UN_OPALL2;
	}

	public String getUN_GENERAL()
	{
		return this.UN_GENERAL;
	}

	public void setUN_GENERAL( String UN_GENERAL )
	{
		this.UN_GENERAL = UN_GENERAL;
	}

	public String getUN_FUNC()
	{
		return this.UN_FUNC;
	}

	public void setUN_FUNC( String UN_FUNC )
	{
		this.UN_FUNC = UN_FUNC;
	}

	public String getUN_CC()
	{
		return this.UN_CC;
	}

	public void setUN_CC( String UN_CC )
	{
		this.UN_CC = UN_CC;
	}

	public String getUN_CMB()
	{
		return this.UN_CMB;
	}

	public void setUN_CMB( String UN_CMB )
	{
		this.UN_CMB = UN_CMB;
	}

	public String getMAIN_AP()
	{
		return this.MAIN_AP;
	}

	public void setMAIN_AP( String MAIN_AP )
	{
		this.MAIN_AP = MAIN_AP;
	}

	public String getCOLLECT_SERIAL()
	{
		return this.COLLECT_SERIAL;
	}

	public void setCOLLECT_SERIAL( String COLLECT_SERIAL )
	{
		this.COLLECT_SERIAL = COLLECT_SERIAL;
	}

	public String getSPEC_INFO()
	{
		return this.SPEC_INFO;
	}

	public void setSPEC_INFO( String SPEC_INFO )
	{
		this.SPEC_INFO = SPEC_INFO;
	}


	/**
	 * Fills fields from a parsed response, overwriting only those whose element names appear and
	 * are recognised by loadProperty.
	 */
	public void loadFromSoap(Object source, ExtendedSoapSerializationEnvelope envelope)
	{
		// A null source returns at once, leaving both the fields and the stored source as they
		// were.
		if(source == null){
			return;
		}
		// The source must be an AttributeContainer; any other type makes this cast throw
		// ClassCastException.
		AttributeContainer inObj = (AttributeContainer) source;
		// The source is stored before the type test, so a container that is not a SoapObject is
		// still kept even though no fields are read from it.
		this.source = inObj;  
		if (inObj instanceof SoapObject)
		{
			SoapObject soapObject = (SoapObject) inObj;
			int size = soapObject.getPropertyCount(); 
			// Children are handled in document order, and loadProperty's result is ignored, so
			// unknown elements are dropped silently; if a name appears twice, the later value
			// wins.
			for (int i=0;i<size;i++){
				PropertyInfo info = soapObject.getPropertyInfo(i) ;
				loadProperty(info, soapObject, envelope);
			}
		}
		
	}
	/**
	 * loads a propertyInfo
	 */
	protected boolean loadProperty(PropertyInfo info, SoapObject soapObject, ExtendedSoapSerializationEnvelope envelope){
		   	// Returns true when the property name equals one of the eighteen field names
		   	// (case-sensitive), false otherwise; the value is read once and converted in each
		   	// branch.
		   	Object obj = info.getValue();
	//load  from a PropertyInfo  		
			if (info.name.equals("BV_GENERAL1"))
			  {
					  // A null value leaves the field unchanged, so an earlier value, whether from
					  // a setter or a previous load, survives a missing or nil element.
					  if(obj!= null){
							// Conversion rule used in every branch: a SoapPrimitive stores its
							// toString text, a String is stored as is, and any other object, such
							// as a nested SoapObject, stores the empty string. For example, a
							// primitive holding 1.02 stores "1.02".
							if (obj instanceof SoapPrimitive) {									
								SoapPrimitive j =(SoapPrimitive) obj;
								if(j.toString() != null){
									this.BV_GENERAL1 = j.toString(); 
								}										
							}else if (obj instanceof String){
								this.BV_GENERAL1=(String) obj;
							}else{
								this.BV_GENERAL1 = ""; 
							}
					 }
				  // True is returned once the name matches, even when the value was null and
				  // nothing was stored.
				  return true;
			  }
			else if (info.name.equals("BV_GENERAL2"))
			  {
					  // Same null check and three-way conversion as the first branch, applied to
					  // BV_GENERAL2; the branches below repeat it for each remaining field.
					  if(obj!= null){
							if (obj instanceof SoapPrimitive) {									
								SoapPrimitive j =(SoapPrimitive) obj;
								if(j.toString() != null){
									this.BV_GENERAL2 = j.toString(); 
								}										
							}else if (obj instanceof String){
								this.BV_GENERAL2=(String) obj;
							}else{
								this.BV_GENERAL2 = ""; 
							}
					 }
				  return true;
			  }
			else if (info.name.equals("IPL"))
			  {
					  if(obj!= null){
							if (obj instanceof SoapPrimitive) {									
								SoapPrimitive j =(SoapPrimitive) obj;
								if(j.toString() != null){
									this.IPL = j.toString(); 
								}										
							}else if (obj instanceof String){
								this.IPL=(String) obj;
							}else{
								this.IPL = ""; 
							}
					 }
				  return true;
			  }
			else if (info.name.equals("BV_AP"))
			  {
					  if(obj!= null){
							if (obj instanceof SoapPrimitive) {									
								SoapPrimitive j =(SoapPrimitive) obj;
								if(j.toString() != null){
									this.BV_AP = j.toString(); 
								}										
							}else if (obj instanceof String){
								this.BV_AP=(String) obj;
							}else{
								this.BV_AP = ""; 
							}
					 }
				  return true;
			  }
			else if (info.name.equals("BV_SNAP"))
			  {
					  if(obj!= null){
							if (obj instanceof SoapPrimitive) {									
								SoapPrimitive j =(SoapPrimitive) obj;
								if(j.toString() != null){
									this.BV_SNAP = j.toString(); 
								}										
							}else if (obj instanceof String){
								this.BV_SNAP=(String) obj;
							}else{
								this.BV_SNAP = ""; 
							}
					 }
				  return true;
			  }
			else if (info.name.equals("FPGA"))
			  {
					  if(obj!= null){
							if (obj instanceof SoapPrimitive) {									
								SoapPrimitive j =(SoapPrimitive) obj;
								if(j.toString() != null){
									this.FPGA = j.toString(); 
								}										
							}else if (obj instanceof String){
								this.FPGA=(String) obj;
							}else{
								this.FPGA = ""; 
							}
					 }
				  return true;
			  }
			else if (info.name.equals("BV_PARAM1"))
			  {
					  if(obj!= null){
							if (obj instanceof SoapPrimitive) {									
								SoapPrimitive j =(SoapPrimitive) obj;
								if(j.toString() != null){
									this.BV_PARAM1 = j.toString(); 
								}										
							}else if (obj instanceof String){
								this.BV_PARAM1=(String) obj;
							}else{
								this.BV_PARAM1 = ""; 
							}
					 }
				  return true;
			  }
			else if (info.name.equals("BV_PARAM2"))
			  {
					  if(obj!= null){
							if (obj instanceof SoapPrimitive) {									
								SoapPrimitive j =(SoapPrimitive) obj;
								if(j.toString() != null){
									this.BV_PARAM2 = j.toString(); 
								}										
							}else if (obj instanceof String){
								this.BV_PARAM2=(String) obj;
							}else{
								this.BV_PARAM2 = ""; 
							}
					 }
				  return true;
			  }
			else if (info.name.equals("BV_SETTINGVALUE"))
			  {
					  if(obj!= null){
							if (obj instanceof SoapPrimitive) {									
								SoapPrimitive j =(SoapPrimitive) obj;
								if(j.toString() != null){
									this.BV_SETTINGVALUE = j.toString(); 
								}										
							}else if (obj instanceof String){
								this.BV_SETTINGVALUE=(String) obj;
							}else{
								this.BV_SETTINGVALUE = ""; 
							}
					 }
				  return true;
			  }
			else if (info.name.equals("UN_OPALL1"))
			  {
					  // From here on the branches load the UN_ fields, with the same conversion
					  // and the same true result on a name match.
					  if(obj!= null){
							if (obj instanceof SoapPrimitive) {									
								SoapPrimitive j =(SoapPrimitive) obj;
								if(j.toString() != null){
									this.UN_OPALL1 = j.toString(); 
								}										
							}else if (obj instanceof String){
								this.UN_OPALL1=(String) obj;
							}else{
								this.UN_OPALL1 = ""; 
							}
					 }
				  return true;
			  }
			else if (info.name.equals("UN_OPALL2"))
			  {
					  if(obj!= null){
							if (obj instanceof SoapPrimitive) {									
								SoapPrimitive j =(SoapPrimitive) obj;
								if(j.toString() != null){
									this.UN_OPALL2 = j.toString(); 
								}										
							}else if (obj instanceof String){
								this.UN_OPALL2=(String) obj;
							}else{
								this.UN_OPALL2 = ""; 
							}
					 }
				  return true;
			  }
			else if (info.name.equals("UN_GENERAL"))
			  {
					  if(obj!= null){
							if (obj instanceof SoapPrimitive) {									
								SoapPrimitive j =(SoapPrimitive) obj;
								if(j.toString() != null){
									this.UN_GENERAL = j.toString(); 
								}										
							}else if (obj instanceof String){
								this.UN_GENERAL=(String) obj;
							}else{
								this.UN_GENERAL = ""; 
							}
					 }
				  return true;
			  }
			else if (info.name.equals("UN_FUNC"))
			  {
					  if(obj!= null){
							if (obj instanceof SoapPrimitive) {									
								SoapPrimitive j =(SoapPrimitive) obj;
								if(j.toString() != null){
									this.UN_FUNC = j.toString(); 
								}										
							}else if (obj instanceof String){
								this.UN_FUNC=(String) obj;
							}else{
								this.UN_FUNC = ""; 
							}
					 }
				  return true;
			  }
			else if (info.name.equals("UN_CC"))
			  {
					  if(obj!= null){
							if (obj instanceof SoapPrimitive) {									
								SoapPrimitive j =(SoapPrimitive) obj;
								if(j.toString() != null){
									this.UN_CC = j.toString(); 
								}										
							}else if (obj instanceof String){
								this.UN_CC=(String) obj;
							}else{
								this.UN_CC = ""; 
							}
					 }
				  return true;
			  }
			else if (info.name.equals("UN_CMB"))
			  {
					  if(obj!= null){
							if (obj instanceof SoapPrimitive) {									
								SoapPrimitive j =(SoapPrimitive) obj;
								if(j.toString() != null){
									this.UN_CMB = j.toString(); 
								}										
							}else if (obj instanceof String){
								this.UN_CMB=(String) obj;
							}else{
								this.UN_CMB = ""; 
							}
					 }
				  return true;
			  }
			else if (info.name.equals("MAIN_AP"))
			  {
					  if(obj!= null){
							if (obj instanceof SoapPrimitive) {									
								SoapPrimitive j =(SoapPrimitive) obj;
								if(j.toString() != null){
									this.MAIN_AP = j.toString(); 
								}										
							}else if (obj instanceof String){
								this.MAIN_AP=(String) obj;
							}else{
								this.MAIN_AP = ""; 
							}
					 }
				  return true;
			  }
			else if (info.name.equals("COLLECT_SERIAL"))
			  {
					  if(obj!= null){
							if (obj instanceof SoapPrimitive) {									
								SoapPrimitive j =(SoapPrimitive) obj;
								if(j.toString() != null){
									this.COLLECT_SERIAL = j.toString(); 
								}										
							}else if (obj instanceof String){
								this.COLLECT_SERIAL=(String) obj;
							}else{
								this.COLLECT_SERIAL = ""; 
							}
					 }
				  return true;
			  }
			else if (info.name.equals("SPEC_INFO"))
			  {
					  // Last recognised name; like the others, a null value keeps the current
					  // SPEC_INFO.
					  if(obj!= null){
							if (obj instanceof SoapPrimitive) {									
								SoapPrimitive j =(SoapPrimitive) obj;
								if(j.toString() != null){
									this.SPEC_INFO = j.toString(); 
								}										
							}else if (obj instanceof String){
								this.SPEC_INFO=(String) obj;
							}else{
								// A non-text value here also becomes the empty string rather than
								// null, so after loading, getProperty will write an empty
								// SPEC_INFO element instead of skipping it.
								this.SPEC_INFO = ""; 
							}
					 }
				  return true;
			  }
			// Reached only for names outside the eighteen fields, with no field changed.
			return false;
			
	}

	/**
	 * Returns the container saved by loadFromSoap, or null if loadFromSoap never ran or only ever
	 * received null.
	 */
	public Object getOriginalXmlSource(){
		return this.source;
	}

	/**
	 * Returns the value for slot propIdx in the shared index order; the index must lie in 0 to 17
	 * to match getPropertyInfo.
	 */
	@Override
	public Object getProperty( int propIdx )
	{
		if  ( propIdx == 0 )
		{
			// A null field yields SoapPrimitive.NullSkip instead of null; the ksoap2 writer skips
			// that marker, so no element is written for an unset field.
			return this.BV_GENERAL1 != null ? this.BV_GENERAL1 : SoapPrimitive.NullSkip;
		}
		else if  ( propIdx == 1 )
		{
			return this.BV_GENERAL2 != null ? this.BV_GENERAL2 : SoapPrimitive.NullSkip;
		}
		else if  ( propIdx == 2 )
		{
			return this.IPL != null ? this.IPL : SoapPrimitive.NullSkip;
		}
		else if  ( propIdx == 3 )
		{
			return this.BV_AP != null ? this.BV_AP : SoapPrimitive.NullSkip;
		}
		else if  ( propIdx == 4 )
		{
			return this.BV_SNAP != null ? this.BV_SNAP : SoapPrimitive.NullSkip;
		}
		else if  ( propIdx == 5 )
		{
			// Slot 5 is FPGA, matching the name set for index 5 in getPropertyInfo; the two
			// methods must stay aligned slot by slot.
			return this.FPGA != null ? this.FPGA : SoapPrimitive.NullSkip;
		}
		else if  ( propIdx == 6 )
		{
			return this.BV_PARAM1 != null ? this.BV_PARAM1 : SoapPrimitive.NullSkip;
		}
		else if  ( propIdx == 7 )
		{
			return this.BV_PARAM2 != null ? this.BV_PARAM2 : SoapPrimitive.NullSkip;
		}
		else if  ( propIdx == 8 )
		{
			return this.BV_SETTINGVALUE != null ? this.BV_SETTINGVALUE : SoapPrimitive.NullSkip;
		}
		else if  ( propIdx == 9 )
		{
			return this.UN_OPALL1 != null ? this.UN_OPALL1 : SoapPrimitive.NullSkip;
		}
		else if  ( propIdx == 10 )
		{
			return this.UN_OPALL2 != null ? this.UN_OPALL2 : SoapPrimitive.NullSkip;
		}
		else if  ( propIdx == 11 )
		{
			return this.UN_GENERAL != null ? this.UN_GENERAL : SoapPrimitive.NullSkip;
		}
		else if  ( propIdx == 12 )
		{
			return this.UN_FUNC != null ? this.UN_FUNC : SoapPrimitive.NullSkip;
		}
		else if  ( propIdx == 13 )
		{
			return this.UN_CC != null ? this.UN_CC : SoapPrimitive.NullSkip;
		}
		else if  ( propIdx == 14 )
		{
			return this.UN_CMB != null ? this.UN_CMB : SoapPrimitive.NullSkip;
		}
		else if  ( propIdx == 15 )
		{
			return this.MAIN_AP != null ? this.MAIN_AP : SoapPrimitive.NullSkip;
		}
		else if  ( propIdx == 16 )
		{
			return this.COLLECT_SERIAL != null ? this.COLLECT_SERIAL : SoapPrimitive.NullSkip;
		}
		else if  ( propIdx == 17 )
		{
			// Highest slot, 17, which is getPropertyCount minus one.
			return this.SPEC_INFO != null ? this.SPEC_INFO : SoapPrimitive.NullSkip;
		}
		// Any index outside 0 to 17 falls through to null.
		return null;
	}

	@Override
	public void setProperty( int index, Object value )
	{
		
	}

	/**
	 * The serializer asks for slots 0 up to this count minus 1, so the value must equal the number
	 * of indices handled in getProperty and getPropertyInfo.
	 */
	@Override
	public int getPropertyCount( )
	{
		return 18;
	}

	/**
	 * Fills the caller's PropertyInfo with the name, type and namespace for slot propIdx; the
	 * properties table is not read.
	 */
	@Override
	public void getPropertyInfo( int propIdx, Hashtable properties, PropertyInfo info )
	{
    	if  (propIdx == 0){
    		// Every slot is declared as a string in the same namespace, so each element is written
    		// as text under that namespace.
    		info.type = PropertyInfo.STRING_CLASS;
    		info.name = "BV_GENERAL1";
    		info.namespace= "http://www.glory.co.jp/bruebox.xsd";
    	}
    	else if  (propIdx == 1){
    		info.type = PropertyInfo.STRING_CLASS;
    		info.name = "BV_GENERAL2";
    		info.namespace= "http://www.glory.co.jp/bruebox.xsd";
    	}
    	else if  (propIdx == 2){
    		info.type = PropertyInfo.STRING_CLASS;
    		info.name = "IPL";
    		info.namespace= "http://www.glory.co.jp/bruebox.xsd";
    	}
    	else if  (propIdx == 3){
    		info.type = PropertyInfo.STRING_CLASS;
    		info.name = "BV_AP";
    		info.namespace= "http://www.glory.co.jp/bruebox.xsd";
    	}
    	else if  (propIdx == 4){
    		info.type = PropertyInfo.STRING_CLASS;
    		info.name = "BV_SNAP";
    		info.namespace= "http://www.glory.co.jp/bruebox.xsd";
    	}
    	else if  (propIdx == 5){
    		info.type = PropertyInfo.STRING_CLASS;
    		info.name = "FPGA";
    		info.namespace= "http://www.glory.co.jp/bruebox.xsd";
    	}
    	else if  (propIdx == 6){
    		info.type = PropertyInfo.STRING_CLASS;
    		info.name = "BV_PARAM1";
    		info.namespace= "http://www.glory.co.jp/bruebox.xsd";
    	}
    	else if  (propIdx == 7){
    		info.type = PropertyInfo.STRING_CLASS;
    		info.name = "BV_PARAM2";
    		info.namespace= "http://www.glory.co.jp/bruebox.xsd";
    	}
    	else if  (propIdx == 8){
    		info.type = PropertyInfo.STRING_CLASS;
    		info.name = "BV_SETTINGVALUE";
    		info.namespace= "http://www.glory.co.jp/bruebox.xsd";
    	}
    	else if  (propIdx == 9){
    		info.type = PropertyInfo.STRING_CLASS;
    		info.name = "UN_OPALL1";
    		info.namespace= "http://www.glory.co.jp/bruebox.xsd";
    	}
    	else if  (propIdx == 10){
    		info.type = PropertyInfo.STRING_CLASS;
    		info.name = "UN_OPALL2";
    		info.namespace= "http://www.glory.co.jp/bruebox.xsd";
    	}
    	else if  (propIdx == 11){
    		info.type = PropertyInfo.STRING_CLASS;
    		info.name = "UN_GENERAL";
    		info.namespace= "http://www.glory.co.jp/bruebox.xsd";
    	}
    	else if  (propIdx == 12){
    		info.type = PropertyInfo.STRING_CLASS;
    		info.name = "UN_FUNC";
    		info.namespace= "http://www.glory.co.jp/bruebox.xsd";
    	}
    	else if  (propIdx == 13){
    		info.type = PropertyInfo.STRING_CLASS;
    		info.name = "UN_CC";
    		info.namespace= "http://www.glory.co.jp/bruebox.xsd";
    	}
    	else if  (propIdx == 14){
    		info.type = PropertyInfo.STRING_CLASS;
    		info.name = "UN_CMB";
    		info.namespace= "http://www.glory.co.jp/bruebox.xsd";
    	}
    	else if  (propIdx == 15){
    		info.type = PropertyInfo.STRING_CLASS;
    		info.name = "MAIN_AP";
    		info.namespace= "http://www.glory.co.jp/bruebox.xsd";
    	}
    	else if  (propIdx == 16){
    		info.type = PropertyInfo.STRING_CLASS;
    		info.name = "COLLECT_SERIAL";
    		info.namespace= "http://www.glory.co.jp/bruebox.xsd";
    	}
    	else if  (propIdx == 17){
    		// Index 17 is the last slot; any other index leaves the caller's PropertyInfo exactly
    		// as it was passed in.
    		info.type = PropertyInfo.STRING_CLASS;
    		info.name = "SPEC_INFO";
    		info.namespace= "http://www.glory.co.jp/bruebox.xsd";
    	}
	}
}
