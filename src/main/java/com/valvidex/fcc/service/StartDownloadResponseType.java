/*
 * Maps an XML element carrying Id, SeqNo and User string children and an integer result attribute
 * onto a ksoap2 bean and back. loadFromSoap feeds each child element to loadProperty and then
 * parses the result attribute. When serializing, the counts come from getPropertyCount and
 * getAttributeCount, and the items from getProperty, getPropertyInfo and getAttributeInfo by
 * index. These methods must keep a matching order: Id 0, SeqNo 1, User 2, and result 0.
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

public class StartDownloadResponseType extends AttributeContainer implements KvmSerializable {
   private String Id;
   private String SeqNo;
   private String User;
   private BigInteger result;
   /**
    * Stores the element from the last loadFromSoap so getOriginalXmlSource can return it;
    * transient, so Java serialization omits it.
    */
   private transient Object __source;

   public StartDownloadResponseType() {
      // If the loaded element has no result attribute, result stays zero rather than null.
      this.result = BigInteger.ZERO;
   }

   public String getId() {
      return this.Id;
   }

   public void setId(String Id) {
      this.Id = Id;
   }

   public String getSeqNo() {
      return this.SeqNo;
   }

   public void setSeqNo(String SeqNo) {
      this.SeqNo = SeqNo;
   }

   public String getUser() {
      return this.User;
   }

   public void setUser(String User) {
      this.User = User;
   }

   public BigInteger getResult() {
      return this.result;
   }

   public void setResult(BigInteger result) {
      this.result = result;
   }

   /**
    * A null argument is ignored; a non-null one that is not an AttributeContainer makes the cast
    * throw ClassCastException.
    */
   public void loadFromSoap(Object from, ExtendedSoapSerializationEnvelope envelope) {
      if (from != null) {
         AttributeContainer __soapObject = (AttributeContainer)from;
         this.__source = __soapObject;
         if (__soapObject instanceof SoapObject) {
            SoapObject __ps = (SoapObject)__soapObject;
            int ___i = 0;

            for(int __length = __ps.getPropertyCount(); ___i < __length; ++___i) {
               // The return value of loadProperty is not used, so unrecognized children are
               // skipped without error.
               this.loadProperty(__ps.getPropertyInfo(___i), __ps, envelope);
            }
         }

         if (__soapObject.hasAttribute("result")) {
            Object m_result_ = __soapObject.getAttribute("result");
            if (m_result_ != null) {
               // Reads the attribute through its string form, so "5" becomes BigInteger 5;
               // non-integer text throws NumberFormatException, and result keeps its earlier
               // value.
               this.result = new BigInteger(m_result_.toString());
            }
         }

      }
   }

   /**
    * Selects the field by exact, case-sensitive child name, answering true for Id, SeqNo and User
    * and false for other names; an Id child with SoapPrimitive text "9" sets Id to "9".
    */
   protected boolean loadProperty(PropertyInfo pi, SoapObject ps, ExtendedSoapSerializationEnvelope envelope) {
      Object obj = pi.getValue();
      if (pi.name.equals("Id")) {
         // A null value leaves the field unchanged, and a value that is neither a SoapPrimitive
         // nor a String sets the field to the empty string.
         if (obj != null) {
            if (obj instanceof SoapPrimitive) {
               SoapPrimitive primitive = (SoapPrimitive)obj;
               if (primitive.toString() != null) {
                  this.Id = primitive.toString();
               }
            } else if (obj instanceof String) {
               this.Id = (String)obj;
            } else {
               this.Id = "";
            }
         }

         return true;
      } else if (pi.name.equals("SeqNo")) {
         if (obj != null) {
            if (obj instanceof SoapPrimitive) {
               SoapPrimitive primitive = (SoapPrimitive)obj;
               if (primitive.toString() != null) {
                  this.SeqNo = primitive.toString();
               }
            } else if (obj instanceof String) {
               this.SeqNo = (String)obj;
            } else {
               this.SeqNo = "";
            }
         }

         return true;
      } else if (pi.name.equals("User")) {
         if (obj != null) {
            if (obj instanceof SoapPrimitive) {
               SoapPrimitive primitive = (SoapPrimitive)obj;
               if (primitive.toString() != null) {
                  this.User = primitive.toString();
               }
            } else if (obj instanceof String) {
               this.User = (String)obj;
            } else {
               this.User = "";
            }
         }

         return true;
      } else {
         return false;
      }
   }

   public Object getOriginalXmlSource() {
      return this.__source;
   }

   public void setAttribute(AttributeInfo info) {
   }

   public void getAttribute(int index, AttributeInfo info) {
   }

   public void getAttributeInfo(int index, AttributeInfo info) {
      // Only index 0 is described, as result; its value is set when result is non-null, and
      // otherwise info keeps the caller's value.
      if (index == 0) {
         info.name = "result";
         info.namespace = "http://www.glory.co.jp/bruebox.xsd";
         BigInteger m_result = this.result;
         if (m_result != null) {
            info.setValue(m_result);
         }
      }

   }

   public int getAttributeCount() {
      return 1;
   }

   public void setProperty(int index, Object obj) {
   }

   public Object getProperty(int index) {
      if (index == 0) {
         Object value = this.Id;
         // A null Id is returned as the SoapPrimitive.NullSkip marker rather than null; SeqNo and
         // User are returned unchanged, even when null, and indexes past 2 return null.
         return value == null ? SoapPrimitive.NullSkip : value;
      } else if (index == 1) {
         return this.SeqNo;
      } else {
         return index == 2 ? this.User : null;
      }
   }

   public int getPropertyCount() {
      return 3;
   }

   public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
      // All children are typed as strings in one namespace; an index outside 0 to 2 does not touch
      // info.
      if (index == 0) {
         info.type = PropertyInfo.STRING_CLASS;
         info.name = "Id";
         info.namespace = "http://www.glory.co.jp/bruebox.xsd";
      } else if (index == 1) {
         info.type = PropertyInfo.STRING_CLASS;
         info.name = "SeqNo";
         info.namespace = "http://www.glory.co.jp/bruebox.xsd";
      } else if (index == 2) {
         info.type = PropertyInfo.STRING_CLASS;
         info.name = "User";
         info.namespace = "http://www.glory.co.jp/bruebox.xsd";
      }

   }
}
