/*
 * Maps a change-cancel reply element to Java fields and back for the ksoap2 serializer: three
 * string children named Id, SeqNo and User plus an integer result attribute. loadFromSoap keeps
 * the source node, sends each child through loadProperty, which fills a field by the child's name,
 * and then parses the result attribute. For output, getPropertyCount, getPropertyInfo and
 * getProperty describe the same three children by index 0 to 2, and getAttributeInfo describes the
 * one attribute, so these index tables must change together.
 */
package com.valvidex.fcc.service;

import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class ChangeCancelResponseType extends org.ksoap2.serialization.AttributeContainer implements KvmSerializable
{
   

    /**
     * Node last given to loadFromSoap, returned by getOriginalXmlSource; transient keeps it out of
     * Java serialization.
     */
    private transient java.lang.Object __source;

    private java.lang.String Id;

    private java.lang.String SeqNo;

    private java.lang.String User;

    /**
     * Remains zero when the reply has no result attribute.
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

	public java.math.BigInteger getResult() {
		return result;
	}

	public void setResult(java.math.BigInteger result) {
		this.result = result;
	}

	public ChangeCancelResponseType() {
    }

    
    public void loadFromSoap(java.lang.Object source, ExtendedSoapSerializationEnvelope envelope){
        if(source==null)
            return;
        // A source that is not an AttributeContainer throws ClassCastException here.
        org.ksoap2.serialization.AttributeContainer inObj=(org.ksoap2.serialization.AttributeContainer)source;
        __source = inObj;

        // Children exist only on a SoapObject; the match flag from loadProperty is discarded, so
        // children with other names are passed over.
        if(inObj instanceof SoapObject)
        {
            SoapObject soapObject=(SoapObject)inObj;
            int size = soapObject.getPropertyCount();
            for (int i=0;i<size;i++){
               loadProperty(soapObject.getPropertyInfo(i),soapObject,envelope);
            }
       }
       // Read after the children; result="2" gives BigInteger 2, and non-numeric text throws
       // NumberFormatException out of loadFromSoap.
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

           // Names must match exactly, case included. A SoapPrimitive gives its text, a String is
           // used directly, any other non-null value sets an empty string, and a null value keeps
           // the old field value; a true return marks the child as consumed.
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

        // False means the child is not Id, SeqNo or User.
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
            // A null Id becomes ksoap2's NullSkip marker so the serializer omits that element;
            // SeqNo and User are returned as they are.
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
        // Indices outside 0 to 2 yield null.
        return null;
    }

    public int getPropertyCount() {
        return 3;
    }
    /**
     * Same index order as getProperty, all three strings in the service namespace; other indices
     * leave info as it was.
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
    }

    public void setProperty(int index, java.lang.Object value) {
    }
    public void getAttribute(int index, AttributeInfo attributeInfo) {
    }

    @Override
    public void getAttributeInfo(int index, AttributeInfo attributeInfo)
    {
        // Index 0 is the single result attribute, matching getAttributeCount; a null result leaves
        // the AttributeInfo value unset.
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
