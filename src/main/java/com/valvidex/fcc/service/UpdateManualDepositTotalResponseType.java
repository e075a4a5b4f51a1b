/*
 * Carries a service response with three text child elements, Id, SeqNo and User, and a numeric
 * result attribute that starts at zero. loadFromSoap keeps the parsed container, routes each child
 * through loadProperty to fill the field with the same name, and then parses the result attribute.
 * For writing, the children are exposed by index 0 to 2 through getProperty and getPropertyInfo,
 * and result is exposed through getAttributeInfo.
 */
package com.valvidex.fcc.service;

import java.math.BigInteger;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class UpdateManualDepositTotalResponseType extends AttributeContainer implements KvmSerializable {

    @SuppressWarnings("unused")
	private transient Object __source;
    
    private String Id;
    
    private String SeqNo;
    
    private String User;
    
    /**
     * A zero default means a missing result attribute reads as 0 and is still written as 0.
     */
    private BigInteger result=BigInteger.ZERO;
    
  
    public UpdateManualDepositTotalResponseType() {
        super();
    }
    
    public String getId() {
        return this.Id;
    }
    
    public void setId(String value) {
        this.Id = value;
    }
    
    public String getSeqNo() {
        return this.SeqNo;
    }
    
    public void setSeqNo(String value) {
        this.SeqNo = value;
    }
    
    public String getUser() {
        return this.User;
    }
    
    public void setUser(String value) {
        this.User = value;
    }
    
    public BigInteger getResult() {
        return this.result;
    }
    
    public void setResult(BigInteger value) {
        this.result = value;
    }
    
   
    
    /**
     * Returns the original SOAPObject that the object was loaded from.
     * Intended for developers that need access to namespaces, undeclared
     * properties, etc.
     *
     *@return SoapObject sobject instance if deserialized from SoapObject, otherwise null
     */
    public Object getOriginalXmlSource(){
    	return __source;
    }
    
    /**
     * Constructs the object from a SoapObject.
     * @param current soapobject instance to load values from
     * @param envelope envelope combining this object
     */
    public void loadFromSoap(Object current, ExtendedSoapSerializationEnvelope envelope) {
 
    	// A null source changes nothing, including the stored source.
    	if(current == null){
			return;
		}
		
		AttributeContainer inst = (AttributeContainer)current;
		this.__source = inst;
		
		// Only a SoapObject has children to walk. They go to loadProperty in document order, so a
		// repeated name ends with its last non-null value.
		if(current instanceof SoapObject){
			SoapObject so = (SoapObject)inst;
    		int size = so.getPropertyCount();
    		PropertyInfo pi=null;
    		for (int i=0;i< size; i++) {
    			pi = so.getPropertyInfo(i);
    			loadProperty(pi, so, envelope);
    		}
    	}

	    // Parsed as a base-10 integer after the children are read. result="0" gives 0, and
	    // non-numeric text throws NumberFormatException once the text fields are already filled.
	    if (inst.hasAttribute("result")) {
	    	Object __attr = inst.getAttribute("result");
	    	if (__attr != null) {
	    		BigInteger __nc = null;
	    		__nc = new BigInteger(__attr.toString());
	    	
	    		this.result = __nc;
	    		
	    	}
	  }

    }
   

    /**
     * Returns true for the names Id, SeqNo and User and false for anything else, which is left
     * alone. For a matched name, a null value keeps the field, a SoapPrimitive or String supplies
     * its text, and any other type, such as a nested SoapObject, stores an empty string.
     */
    protected boolean loadProperty(PropertyInfo pi, SoapObject so, ExtendedSoapSerializationEnvelope env) {
	    	Object propertyValue = pi.getValue();
	    	String propertyName = pi.name;
        if (propertyName.equals("Id")) {

        	
        		if(propertyValue != null){
		     		 if(propertyValue instanceof SoapPrimitive){
						  SoapPrimitive prop = (SoapPrimitive)propertyValue;
						  if(prop.toString() != null){
							this.Id = prop.toString();
						  }
		     		 }
		     		 else if(propertyValue instanceof String){
						  this.Id = (String)propertyValue;
		     		 }
					 else{
		        		this.Id = "";
					 }
        		}
        	
        	return true;
        }
	    // Same rules as Id. Names must match exactly, including case.
	    if (propertyName.equals("SeqNo")) {

        	
        		if(propertyValue != null){
		     		 if(propertyValue instanceof SoapPrimitive){
						  SoapPrimitive prop = (SoapPrimitive)propertyValue;
						  if(prop.toString() != null){
							this.SeqNo = prop.toString();
						  }
		     		 }
		     		 else if(propertyValue instanceof String){
						  this.SeqNo = (String)propertyValue;
		     		 }
					 else{
		        		this.SeqNo = "";
					 }
        		}
        	
        	return true;
        }
	    if (propertyName.equals("User")) {

        	
        		if(propertyValue != null){
		     		 if(propertyValue instanceof SoapPrimitive){
						  SoapPrimitive prop = (SoapPrimitive)propertyValue;
						  if(prop.toString() != null){
							this.User = prop.toString();
						  }
		     		 }
		     		 else if(propertyValue instanceof String){
						  this.User = (String)propertyValue;
		     		 }
					 else{
		        		this.User = "";
					 }
        		}
        	
        	return true;
        }
	    
        

    	return false;
    }


	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.KvmSerializable#getProperty(int)
	 */
	public Object getProperty(int index) {
    	// When Id is null, index 0 gives SoapPrimitive.NullSkip, the ksoap2 marker for leaving the
    	// element out. SeqNo and User are returned unchanged, even when null.
    	switch(index){
    	
    	
		 case 0:
        	  return this.Id != null ? this.Id : SoapPrimitive.NullSkip;
        	  
	    	
        
	   case 1:
       	  return this.SeqNo;
       	  
   	
       
	   case 2:
       	  return this.User;
       	  
   	
       
    		default:
    			break;
		}

		return null;
	}

	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.KvmSerializable#getPropertyCount()
	 */
	public int getPropertyCount() {

		// Three children, which must match the index cases in getProperty and getPropertyInfo.
		return 3;
	}

	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.KvmSerializable#setProperty(int, java.lang.Object)
	 */
	public void setProperty(int index, Object value) {
		switch(index){
		
		default:
			break;
		}

	}

	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.KvmSerializable#getPropertyInfo(int, java.util.Hashtable, org.ksoap2.serialization.PropertyInfo)
	 */
	@SuppressWarnings("rawtypes")
	public void getPropertyInfo(int idx, Hashtable props, PropertyInfo info) {
		// Supplies the element name, the String type and the service namespace per index, in
		// getProperty's order. An unknown index leaves info unchanged.
		switch(idx){
    	
	    case 0:
	        info.type = PropertyInfo.STRING_CLASS;
	        info.name = "Id";
	        info.namespace= "http://www.glory.co.jp/bruebox.xsd";
	        break;
	        
	    case 1:
	        info.type = PropertyInfo.STRING_CLASS;
	        info.name = "SeqNo";
	        info.namespace= "http://www.glory.co.jp/bruebox.xsd";
	        break;
	        
	    case 2:
	        info.type = PropertyInfo.STRING_CLASS;
	        info.name = "User";
	        info.namespace= "http://www.glory.co.jp/bruebox.xsd";
	        break;
	        
    		default:
    			break;
		}
		
	}

	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.AttributeContainer#getAttributeCount()
	 */
	public int getAttributeCount() {
		
		// One attribute, matching the single branch in getAttributeInfo.
		return 1;	
	}

	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.AttributeContainer#getAttribute(int, org.ksoap2.serialization.AttributeInfo)
	 */
	public void getAttribute(int index, AttributeInfo info) {
		
	}

	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.AttributeContainer#getAttributeInfo(int, org.ksoap2.serialization.AttributeInfo)
	 */
	public void getAttributeInfo(int att_index, AttributeInfo info) {
		// Index 0 describes result. A null result leaves the value unset, and other indexes leave
		// info untouched.
		if (att_index == 0) {
	        // att_result
	        info.name = "result";
	        info.namespace = "http://www.glory.co.jp/bruebox.xsd";
	        BigInteger prop1 = this.result;
	        if(prop1 != null){
	            
	            info.setValue(prop1);
	            
	            
	        }
		}
	    
		
	}

	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.AttributeContainer#setAttribute(org.ksoap2.serialization.AttributeInfo)
	 */
	public void setAttribute(AttributeInfo info) {
		
	}
    
}
