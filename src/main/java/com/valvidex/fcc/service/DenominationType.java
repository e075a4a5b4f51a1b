/*
 * Describes one denomination entry as two child elements, Piece and Status, and four attributes,
 * cc, fv, rev and devid. loadFromSoap hands each child of the parsed element to loadProperty,
 * which converts Piece and Status to BigInteger. It then reads the attributes, keeping cc as text
 * and parsing the other three as integers. For output, getPropertyCount, getProperty and
 * getPropertyInfo expose the two children by index as decimal strings. getAttributeCount and
 * getAttributeInfo expose the four attributes, and each count must match its index branches.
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

@SuppressWarnings("unchecked")
public class DenominationType extends AttributeContainer implements KvmSerializable {    
    /**
     * Keeps the element last passed to loadFromSoap for getOriginalXmlSource; it is transient, so
     * Java serialization skips it.
     */
    private transient Object __source;
    
    private BigInteger Piece = null;
    
    private BigInteger Status = null;
    
    /**
     * cc is the only field the constructor leaves null; the other five start at zero, so a missing
     * numeric value reads as 0.
     */
    private String cc = null;
    
    private BigInteger fv = null;
    
    private BigInteger rev = null;
    
    private BigInteger devid = null;
    
    public DenominationType() {
        Piece = new BigInteger("0");
        
        Status = new BigInteger("0");
        
        fv = new BigInteger("0");
        
        rev = new BigInteger("0");
        
        devid = new BigInteger("0");
        
    }
    
    public BigInteger getPiece() {
        return Piece;
    }
    
    public void setPiece(BigInteger Piece) {
        this.Piece = Piece;
    }
    
    public BigInteger getStatus() {
        return Status;
    }
    
    public void setStatus(BigInteger Status) {
        this.Status = Status;
    }
    
    public String getCc() {
        return cc;
    }
    
    public void setCc(String cc) {
        this.cc = cc;
    }
    
    public BigInteger getFv() {
        return fv;
    }
    
    public void setFv(BigInteger fv) {
        this.fv = fv;
    }
    
    public BigInteger getRev() {
        return rev;
    }
    
    public void setRev(BigInteger rev) {
        this.rev = rev;
    }
    
    public BigInteger getDevid() {
        return devid;
    }
    
    public void setDevid(BigInteger devid) {
        this.devid = devid;
    }
    
    public void loadFromSoap(Object soapObject, ExtendedSoapSerializationEnvelope envelope) {
        if(soapObject == null)
            return;
        AttributeContainer ac = (AttributeContainer) soapObject;
        this.__source = ac;
        
        if(ac instanceof SoapObject) {
            SoapObject rootElement = (SoapObject) ac;

            int countProperties = rootElement.getPropertyCount();
            for (int i = 0; i < countProperties; i++) {
                PropertyInfo propertyInfo = rootElement.getPropertyInfo(i);
                
                loadProperty(propertyInfo, rootElement, envelope);
            }
        }
        
        // Attribute values overwrite whatever the field held, and an absent or null attribute
        // leaves the field unchanged. For example, fv="100" becomes 100, while non-numeric text in
        // fv, rev or devid throws NumberFormatException.
        if(ac.hasAttribute("cc")) {
            Object attribute = ac.getAttribute("cc");
            if(attribute != null) {
                
                this.cc = attribute.toString();
                
            }
        }
        
        if(ac.hasAttribute("fv")) {
            Object attribute = ac.getAttribute("fv");
            if(attribute != null) {
                
                this.fv = new BigInteger(attribute.toString());
                
            }
        }
        
        if(ac.hasAttribute("rev")) {
            Object attribute = ac.getAttribute("rev");
            if(attribute != null) {
                
                this.rev = new BigInteger(attribute.toString());
                
            }
        }
        
        if(ac.hasAttribute("devid")) {
            Object attribute = ac.getAttribute("devid");
            if(attribute != null) {
                
                this.devid = new BigInteger(attribute.toString());
                
            }
        }
        
    }
    
    /**
     * Returns true whenever the element name matches, even if the value is null or of an unhandled
     * type, and false for any other name. loadFromSoap ignores the result, so unknown children are
     * simply skipped.
     */
    protected boolean loadProperty(PropertyInfo propertyInfo, SoapObject rootElement, ExtendedSoapSerializationEnvelope envelope) {
        
        Object thisValue = propertyInfo.getValue();
        
        if(propertyInfo.name.equals("Piece")) {
            
            if(thisValue != null) {
                
                // The value may arrive as SoapPrimitive text, which is parsed with
                // BigInteger(String), or already as a BigInteger. Any other type leaves Piece as
                // it was.
                if(thisValue instanceof SoapPrimitive) {
                    
                    SoapPrimitive soapPrimitive = (SoapPrimitive) thisValue;
                    if(soapPrimitive.toString() != null)
                        this.Piece = new BigInteger(soapPrimitive.toString());
                    
                } else if (thisValue instanceof BigInteger){
                    this.Piece = (BigInteger) thisValue;
                    
                }
            }
            
            return true;
        }
        
        // Status follows the same rules as Piece: primitive text is parsed, a BigInteger is taken
        // as is, and anything else is ignored.
        if(propertyInfo.name.equals("Status")) {
            
            if(thisValue != null) {
                
                if(thisValue instanceof SoapPrimitive) {
                    
                    SoapPrimitive soapPrimitive = (SoapPrimitive) thisValue;
                    if(soapPrimitive.toString() != null)
                        this.Status = new BigInteger(soapPrimitive.toString());
                    
                } else if (thisValue instanceof BigInteger){
                    this.Status = (BigInteger) thisValue;
                    
                }
            }
            
            return true;
        }
        
        return false;
    }
    
    public Object getOriginalXmlSource() {
        return this.__source;
    }
    
    @Override
    public int getPropertyCount() {
        return 2;
    }

    @Override
    public Object getProperty(int index) {
        // Numbers are returned as decimal strings to match the STRING_CLASS type declared in
        // getPropertyInfo. A null field yields NullSkip, which ksoap2 uses to omit the element.
        // Any index other than 0 or 1 returns null.
        if(index == 0) {
            if(this.Piece != null) {
                return this.Piece.toString();
            } else {
                return SoapPrimitive.NullSkip;
            }
        }
        
        if(index == 1) {
            if(this.Status != null) {
                return this.Status.toString();
            } else {
                return SoapPrimitive.NullSkip;
            }
        }
        
        return null;
    }

    @Override
    public void setProperty(int index, Object value) {
        
    }
    
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo table) {
        // Index 0 and index 1 follow the same order as getProperty. Both elements use the schema
        // namespace that the attributes also use.
        if(index == 0) {
            table.type = PropertyInfo.STRING_CLASS;
            table.name = "Piece";
            table.namespace = "http://www.glory.co.jp/bruebox.xsd";
        }

        if(index == 1) {
            table.type = PropertyInfo.STRING_CLASS;
            table.name = "Status";
            table.namespace = "http://www.glory.co.jp/bruebox.xsd";
        }

    }

    @Override
    public void getAttributeInfo(int index, AttributeInfo info) {
        // Indexes 0 to 3 map to cc, fv, rev and devid, matching getAttributeCount returning 4. A
        // null field gets a name and namespace but no value.
        if(index == 0) {
            
            info.name = "cc";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
            
            if(this.cc != null)
                info.setValue(this.cc);
        }
        
        if(index == 1) {
            
            info.name = "fv";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
            
            if(this.fv != null)
                info.setValue(this.fv);
        }
        
        if(index == 2) {
            
            info.name = "rev";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
            
            if(this.rev != null)
                info.setValue(this.rev);
        }
        
        if(index == 3) {
            
            info.name = "devid";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
            
            if(this.devid != null)
                info.setValue(this.devid);
        }
        
    }

    @Override
    public int getAttributeCount() {
        return 4;
    }

    @Override
    public void getAttribute(int index, AttributeInfo info) {
        
    }

    @Override
    public void setAttribute(AttributeInfo info) {
        
    }

}
