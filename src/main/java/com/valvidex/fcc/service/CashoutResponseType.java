/*
 * Maps a cash-out reply element to Java fields and back for the ksoap2 serializer: three string
 * children (Id, SeqNo, User), a nested Cash element of CashType and an integer result attribute.
 * loadFromSoap keeps the source node, hands each child to loadProperty, which picks the field by
 * the child's name, and then parses the result attribute. For output, getPropertyCount,
 * getPropertyInfo and getProperty describe the same four children by index 0 to 3, and
 * getAttributeInfo describes the single result attribute, so the indices in these methods must
 * stay in step when a field is added or moved.
 */
package com.valvidex.fcc.service;

import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class CashoutResponseType extends org.ksoap2.serialization.AttributeContainer implements KvmSerializable
{
   

    /**
     * Node last given to loadFromSoap, returned by getOriginalXmlSource; transient keeps it out of
     * Java serialization.
     */
    private transient java.lang.Object __source;

    private java.lang.String Id;

    private java.lang.String SeqNo;

    private java.lang.String User;

    private CashType Cash;

    /**
     * Stays zero when the reply carries no result attribute.
     */
    private java.math.BigInteger result = java.math.BigInteger.ZERO;

    public java.lang.String getId() {
		return Id;
	}

	public void setId(java.lang.String id) {
		Id = id;
	}

	public java.lang.String getSeqNo() {
		return SeqNo;
	}

	public void setSeqNo(java.lang.String seqNo) {
		SeqNo = seqNo;
	}

	public java.lang.String getUser() {
		return User;
	}

	public void setUser(java.lang.String user) {
		User = user;
	}

	public CashType getCash() {
		return Cash;
	}

	public void setCash(CashType cash) {
		Cash = cash;
	}

	public java.math.BigInteger getResult() {
		return result;
	}

	public void setResult(java.math.BigInteger result) {
		this.result = result;
	}

	public CashoutResponseType() {
    }

    
    public void loadFromSoap(java.lang.Object source, ExtendedSoapSerializationEnvelope envelope){
        if(source==null)
            return;
        org.ksoap2.serialization.AttributeContainer inObj=(org.ksoap2.serialization.AttributeContainer)source;
        __source = inObj;

        // Only a SoapObject has child elements to walk; the boolean from loadProperty, true when a
        // name matched, is ignored here, so unknown children are simply passed over.
        if(inObj instanceof SoapObject)
        {
            SoapObject soapObject=(SoapObject)inObj;
            int size = soapObject.getPropertyCount();
            for (int i=0;i<size;i++){
               loadProperty(soapObject.getPropertyInfo(i),soapObject,envelope);
            }
       }
       // Parsed after the children; result="0" gives BigInteger 0, and text that is not a whole
       // decimal number throws NumberFormatException out of loadFromSoap.
       if(inObj.hasAttribute("result"))
       {
            java.lang.Object value_any0 = inObj.getAttribute("result");
            if (value_any0 != null)
            {
                this.result = new java.math.BigInteger(value_any0.toString());
            }
       }
    }
    protected boolean loadProperty(PropertyInfo propertyInfo,SoapObject soapObject,ExtendedSoapSerializationEnvelope envelope){
        java.lang.Object property = propertyInfo.getValue();

           // Names are matched exactly and case-sensitively. A SoapPrimitive yields its text, a
           // String is taken as is, any other non-null value becomes an empty string, and a null
           // value leaves the field as it was; each known name returns true to mark the child as
           // handled.
           if(propertyInfo.name.equals("Id"))
           {
            java.lang.Object value=property;
            if(value!=null){
                        if (value instanceof SoapPrimitive) {
                            SoapPrimitive primitive = (SoapPrimitive) value;
                            if(primitive.toString()!=null){
                               
                                 this.Id = primitive.toString();
                            }
                        }
                        else if (value instanceof java.lang.String) {
                            String text = (java.lang.String) value;
                            this.Id = text;
                            
                        } else {
                            this.Id = java.lang.String.valueOf("");
                        }
                    }
                return true;
           }
           else if(propertyInfo.name.equals("SeqNo"))
           {
            java.lang.Object value=property;
            if(value!=null){
                        if (value instanceof SoapPrimitive) {
                            SoapPrimitive primitive = (SoapPrimitive) value;
                            if(primitive.toString()!=null){
                               
                                 this.SeqNo = primitive.toString();
                            }
                        }
                        else if (value instanceof java.lang.String) {
                            String text = (java.lang.String) value;
                            this.SeqNo = text;
                            
                        } else {
                            this.SeqNo = java.lang.String.valueOf("");
                        }
                    }
                return true;
           }
           else if(propertyInfo.name.equals("User"))
           {
            java.lang.Object value=property;
            if(value!=null){
                        if (value instanceof SoapPrimitive) {
                            SoapPrimitive primitive = (SoapPrimitive) value;
                            if(primitive.toString()!=null){
                               
                                 this.User = primitive.toString();
                            }
                        }
                        else if (value instanceof java.lang.String) {
                            String text = (java.lang.String) value;
                            this.User = text;
                            
                        } else {
                            this.User = java.lang.String.valueOf("");
                        }
                    }
                return true;
           }
           else if(propertyInfo.name.equals("Cash"))
           {
            java.lang.Object value=property;
            if(value!=null){
                                // The envelope turns the nested element into a CashType; a null
                                // value leaves Cash unchanged.
                                this.Cash = (CashType)envelope.get(property,CashType.class,false);
                                
                    }
                return true;
           }

        // False means the child name is none of the four known ones.
        return false;
    }


    /**
    *@return Returns the original xml source for this object.
    */
    public java.lang.Object getOriginalXmlSource(){
        return __source;
    }


    public java.lang.Object getProperty(int propertyIndex) {
        if(propertyIndex==0)
        {
            // A null Id is returned as ksoap2's NullSkip marker so the serializer leaves that
            // element out; the other three indices return their field as is.
            return this.Id!=null?this.Id:SoapPrimitive.NullSkip;
        }
        if(propertyIndex==1)
        {
            return this.SeqNo;
        }
        if(propertyIndex==2)
        {
            return this.User;
        }
        if(propertyIndex==3)
        {
            return this.Cash;
        }
        // Any index outside 0 to 3 yields null.
        return null;
    }

    public int getPropertyCount() {
        return 4;
    }
    /**
     * Indices match getProperty: 0 to 2 are strings in the service namespace and 3 is a CashType
     * with an empty namespace; any other index leaves info unchanged.
     */
    public void getPropertyInfo(int propertyIndex, java.util.Hashtable properties, PropertyInfo info) {
        if(propertyIndex==0)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Id";
            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
        }
        else if(propertyIndex==1)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "SeqNo";
            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
        }
        else if(propertyIndex==2)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "User";
            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
        }
        else if(propertyIndex==3)
        {
            info.type = CashType.class;
            info.name = "Cash";
            info.namespace= "";
        }
    }

    public void setProperty(int index, java.lang.Object value) {
    }
    public void getAttribute(int index, AttributeInfo attributeInfo) {
    }

    @Override
    public void getAttributeInfo(int index, AttributeInfo attributeInfo)
    {
        // Only index 0 is described, matching the attribute count of 1; a null result leaves the
        // AttributeInfo value unset.
        if(index==0)
        {
            attributeInfo.name="result";
            attributeInfo.namespace="http://www.glory.co.jp/bruebox.xsd";
            
                if (this.result != null)
                   attributeInfo.setValue(this.result);
        }
    }

    @Override
    public int getAttributeCount() {
        return 1;
    }

    @Override
    public void setAttribute(AttributeInfo attributeInfo) {
        
    }
}
