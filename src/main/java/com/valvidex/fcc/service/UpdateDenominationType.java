/*
 * Holds ten values that travel only as XML attributes of one element in the service's namespace:
 * the text values cc and cst_type, and eight BigInteger values that start at zero. loadFromSoap
 * keeps the parsed ksoap2 container as the source and copies each attribute it finds into the
 * matching field. When the object is written back out, getAttributeCount and getAttributeInfo
 * expose the same ten fields by index. The property side of KvmSerializable reports no entries, so
 * no field is written as a child element.
 */
package com.valvidex.fcc.service;

import java.math.BigInteger;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class UpdateDenominationType extends AttributeContainer implements KvmSerializable {

    @SuppressWarnings("unused")
	private transient Object __source;
    
    /**
     * The eight BigInteger fields start at zero rather than null. An element without the matching
     * attribute therefore still writes 0 from getAttributeInfo.
     */
    private BigInteger no=BigInteger.ZERO;
    
    private BigInteger nc=BigInteger.ZERO;
    
    private BigInteger dc=BigInteger.ZERO;
    
    /**
     * The two String fields have no default. They stay null until an attribute or a setter fills
     * them, and while null getAttributeInfo sets no value for them.
     */
    private String cc;
    
    private BigInteger fv=BigInteger.ZERO;
    
    private BigInteger rev=BigInteger.ZERO;
    
    private BigInteger max=BigInteger.ZERO;
    
    private BigInteger nf=BigInteger.ZERO;
    
    private BigInteger ne=BigInteger.ZERO;
    
    private String cst_type;
    
  
    public UpdateDenominationType() {
        super();
    }
    
    public BigInteger getNo() {
        return this.no;
    }
    
    public void setNo(BigInteger value) {
        this.no = value;
    }
    
    public BigInteger getNc() {
        return this.nc;
    }
    
    public void setNc(BigInteger value) {
        this.nc = value;
    }
    
    public BigInteger getDc() {
        return this.dc;
    }
    
    public void setDc(BigInteger value) {
        this.dc = value;
    }
    
    public String getCc() {
        return this.cc;
    }
    
    public void setCc(String value) {
        this.cc = value;
    }
    
    public BigInteger getFv() {
        return this.fv;
    }
    
    public void setFv(BigInteger value) {
        this.fv = value;
    }
    
    public BigInteger getRev() {
        return this.rev;
    }
    
    public void setRev(BigInteger value) {
        this.rev = value;
    }
    
    public BigInteger getMax() {
        return this.max;
    }
    
    public void setMax(BigInteger value) {
        this.max = value;
    }
    
    public BigInteger getNf() {
        return this.nf;
    }
    
    public void setNf(BigInteger value) {
        this.nf = value;
    }
    
    public BigInteger getNe() {
        return this.ne;
    }
    
    public void setNe(BigInteger value) {
        this.ne = value;
    }
    
    public String getCst_type() {
        return this.cst_type;
    }
    
    public void setCst_type(String value) {
        this.cst_type = value;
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
 
    	// A null source is a no-op: the fields keep their current values and the stored source is
    	// not replaced.
    	if(current == null){
			return;
		}
		
		// The cast requires an AttributeContainer; any other non-null type throws
		// ClassCastException before anything is stored.
		AttributeContainer inst = (AttributeContainer)current;
		this.__source = inst;
		
		// Child properties are walked only for a SoapObject. Each child goes to loadProperty,
		// which returns false for every name here, so all field values come from the attribute
		// reads below.
		if(current instanceof SoapObject){
			SoapObject so = (SoapObject)inst;
    		int size = so.getPropertyCount();
    		PropertyInfo pi=null;
    		for (int i=0;i< size; i++) {
    			pi = so.getPropertyInfo(i);
    			loadProperty(pi, so, envelope);
    		}
    	}

	    // Attributes are read in this fixed order, and each one overwrites its field only when it
	    // is present and non-null. The text is parsed as a base-10 integer, so no="42" gives 42
	    // and no="-3" gives -3. Text such as "4.5" throws NumberFormatException, which stops the
	    // method and leaves this attribute and all later ones at their earlier values.
	    if (inst.hasAttribute("no")) {
	    	Object __attr = inst.getAttribute("no");
	    	if (__attr != null) {
	    		BigInteger __nc = null;
	    		__nc = new BigInteger(__attr.toString());
	    	
	    		this.no = __nc;
	    		
	    	}
	  }
	    if (inst.hasAttribute("nc")) {
	    	Object __attr = inst.getAttribute("nc");
	    	if (__attr != null) {
	    		BigInteger __nc = null;
	    		__nc = new BigInteger(__attr.toString());
	    	
	    		this.nc = __nc;
	    		
	    	}
	  }
	    if (inst.hasAttribute("dc")) {
	    	Object __attr = inst.getAttribute("dc");
	    	if (__attr != null) {
	    		BigInteger __nc = null;
	    		__nc = new BigInteger(__attr.toString());
	    	
	    		this.dc = __nc;
	    		
	    	}
	  }
	    // cc is copied as text and never parsed, so any attribute value is accepted.
	    if (inst.hasAttribute("cc")) {
	    	Object __attr = inst.getAttribute("cc");
	    	if (__attr != null) {
	    		String __nc = null;
	    		__nc = __attr.toString();
	    	
	    		this.cc = __nc;
	    		
	    	}
	  }
	    if (inst.hasAttribute("fv")) {
	    	Object __attr = inst.getAttribute("fv");
	    	if (__attr != null) {
	    		BigInteger __nc = null;
	    		__nc = new BigInteger(__attr.toString());
	    	
	    		this.fv = __nc;
	    		
	    	}
	  }
	    if (inst.hasAttribute("rev")) {
	    	Object __attr = inst.getAttribute("rev");
	    	if (__attr != null) {
	    		BigInteger __nc = null;
	    		__nc = new BigInteger(__attr.toString());
	    	
	    		this.rev = __nc;
	    		
	    	}
	  }
	    if (inst.hasAttribute("max")) {
	    	Object __attr = inst.getAttribute("max");
	    	if (__attr != null) {
	    		BigInteger __nc = null;
	    		__nc = new BigInteger(__attr.toString());
	    	
	    		this.max = __nc;
	    		
	    	}
	  }
	    if (inst.hasAttribute("nf")) {
	    	Object __attr = inst.getAttribute("nf");
	    	if (__attr != null) {
	    		BigInteger __nc = null;
	    		__nc = new BigInteger(__attr.toString());
	    	
	    		this.nf = __nc;
	    		
	    	}
	  }
	    if (inst.hasAttribute("ne")) {
	    	Object __attr = inst.getAttribute("ne");
	    	if (__attr != null) {
	    		BigInteger __nc = null;
	    		__nc = new BigInteger(__attr.toString());
	    	
	    		this.ne = __nc;
	    		
	    	}
	  }
	    // cst_type is kept as text like cc, but because it is read last, a parse failure in any
	    // earlier numeric attribute leaves it unread.
	    if (inst.hasAttribute("cst_type")) {
	    	Object __attr = inst.getAttribute("cst_type");
	    	if (__attr != null) {
	    		String __nc = null;
	    		__nc = __attr.toString();
	    	
	    		this.cst_type = __nc;
	    		
	    	}
	  }

    }
   

    /**
     * Called once per child property by loadFromSoap. It matches no property name and returns
     * false for every child.
     */
    protected boolean loadProperty(PropertyInfo pi, SoapObject so, ExtendedSoapSerializationEnvelope env) {
	    	Object propertyValue = pi.getValue();

    	return false;
    }


	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.KvmSerializable#getProperty(int)
	 */
	public Object getProperty(int index) {
    	// No child-element properties are declared, so every index falls through to null, in line
    	// with getPropertyCount returning 0.
    	switch(index){
    	
    		default:
    			break;
		}

		return null;
	}

	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.KvmSerializable#getPropertyCount()
	 */
	public int getPropertyCount() {

		// Zero tells the ksoap2 writer there are no child elements to fetch through getProperty or
		// getPropertyInfo.
		return 0;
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
		switch(idx){
    	
    		default:
    			break;
		}
		
	}

	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.AttributeContainer#getAttributeCount()
	 */
	public int getAttributeCount() {
		
		// Must equal the number of index branches in getAttributeInfo, 0 through 9. A new
		// attribute needs both a higher count and its own branch.
		return 10;	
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
		// Index order follows the fields: no, nc, dc, cc, fv, rev, max, nf, ne, cst_type, so index
		// 4 yields the name fv with the current fv value. An index outside 0 to 9 matches no
		// branch and leaves info untouched.
		if (att_index == 0) {
	        // att_no
	        info.name = "no";
	        info.namespace = "http://www.glory.co.jp/bruebox.xsd";
	        BigInteger prop1 = this.no;
	        // A null field leaves the value in info unset, while the name and namespace are still
	        // filled in.
	        if(prop1 != null){
	            
	            info.setValue(prop1);
	            
	            
	        }
		}
	    if (att_index == 1) {
	        // att_nc
	        info.name = "nc";
	        info.namespace = "http://www.glory.co.jp/bruebox.xsd";
	        BigInteger prop2 = this.nc;
	        if(prop2 != null){
	            
	            info.setValue(prop2);
	            
	            
	        }
		}
	    if (att_index == 2) {
	        // att_dc
	        info.name = "dc";
	        info.namespace = "http://www.glory.co.jp/bruebox.xsd";
	        BigInteger prop3 = this.dc;
	        if(prop3 != null){
	            
	            info.setValue(prop3);
	            
	            
	        }
		}
	    if (att_index == 3) {
	        // att_cc
	        info.name = "cc";
	        info.namespace = "http://www.glory.co.jp/bruebox.xsd";
	        String prop4 = this.cc;
	        if(prop4 != null){
	            
	            info.setValue(prop4);
	            
	            
	        }
		}
	    if (att_index == 4) {
	        // att_fv
	        info.name = "fv";
	        info.namespace = "http://www.glory.co.jp/bruebox.xsd";
	        BigInteger prop5 = this.fv;
	        if(prop5 != null){
	            
	            info.setValue(prop5);
	            
	            
	        }
		}
	    if (att_index == 5) {
	        // att_rev
	        info.name = "rev";
	        info.namespace = "http://www.glory.co.jp/bruebox.xsd";
	        BigInteger prop6 = this.rev;
	        if(prop6 != null){
	            
	            info.setValue(prop6);
	            
	            
	        }
		}
	    if (att_index == 6) {
	        // att_max
	        info.name = "max";
	        info.namespace = "http://www.glory.co.jp/bruebox.xsd";
	        BigInteger prop7 = this.max;
	        if(prop7 != null){
	            
	            info.setValue(prop7);
	            
	            
	        }
		}
	    if (att_index == 7) {
	        // att_nf
	        info.name = "nf";
	        info.namespace = "http://www.glory.co.jp/bruebox.xsd";
	        BigInteger prop8 = this.nf;
	        if(prop8 != null){
	            
	            info.setValue(prop8);
	            
	            
	        }
		}
	    if (att_index == 8) {
	        // att_ne
	        info.name = "ne";
	        info.namespace = "http://www.glory.co.jp/bruebox.xsd";
	        BigInteger prop9 = this.ne;
	        if(prop9 != null){
	            
	            info.setValue(prop9);
	            
	            
	        }
		}
	    if (att_index == 9) {
	        // att_cst_type
	        info.name = "cst_type";
	        info.namespace = "http://www.glory.co.jp/bruebox.xsd";
	        String prop10 = this.cst_type;
	        if(prop10 != null){
	            
	            info.setValue(prop10);
	            
	            
	        }
		}
	    
		
	}

	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.AttributeContainer#setAttribute(org.ksoap2.serialization.AttributeInfo)
	 */
	public void setAttribute(AttributeInfo info) {
		
	}
    
}
