/*
 * Binds an XML element that carries only an integer type attribute, and no child elements, to a
 * ksoap2 bean. loadFromSoap keeps the element, offers each child to loadProperty, which claims
 * none, and then parses the type attribute. For writing, the property count is zero and
 * getAttributeInfo describes type at index 0.
 */
package com.valvidex.fcc.service;

import java.math.BigInteger;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class SpecialAPIOptionType extends AttributeContainer implements KvmSerializable {
   private BigInteger type;
   private transient Object __source;

   public SpecialAPIOptionType() {
      // A missing type attribute therefore reads as zero.
      this.type = BigInteger.ZERO;
   }

   public BigInteger getType() {
      return this.type;
   }

   public void setType(BigInteger type) {
      this.type = type;
   }

   public void loadFromSoap(Object from, ExtendedSoapSerializationEnvelope envelope) {
      if (from != null) {
         // Null changes nothing; a non-null argument that is not an AttributeContainer throws
         // ClassCastException here.
         AttributeContainer __soapObject = (AttributeContainer)from;
         this.__source = __soapObject;
         if (__soapObject instanceof SoapObject) {
            SoapObject __ps = (SoapObject)__soapObject;
            int ___i = 0;

            for(int __length = __ps.getPropertyCount(); ___i < __length; ++___i) {
               this.loadProperty(__ps.getPropertyInfo(___i), __ps, envelope);
            }
         }

         if (__soapObject.hasAttribute("type")) {
            Object m_type_ = __soapObject.getAttribute("type");
            if (m_type_ != null) {
               // Parses the attribute's text, so "2" becomes 2; non-integer text throws
               // NumberFormatException and keeps the previous type.
               this.type = new BigInteger(m_type_.toString());
            }
         }

      }
   }

   protected boolean loadProperty(PropertyInfo pi, SoapObject ps, ExtendedSoapSerializationEnvelope envelope) {
      // Returns false for every child, so no child element alters this object.
      pi.getValue();
      return false;
   }

   public Object getOriginalXmlSource() {
      return this.__source;
   }

   public void setAttribute(AttributeInfo info) {
   }

   public void getAttribute(int index, AttributeInfo info) {
   }

   public void getAttributeInfo(int index, AttributeInfo info) {
      if (index == 0) {
         info.name = "type";
         info.namespace = "http://www.glory.co.jp/bruebox.xsd";
         BigInteger m_type = this.type;
         // With a null type, info keeps whatever value the caller put there.
         if (m_type != null) {
            info.setValue(m_type);
         }
      }

   }

   public int getAttributeCount() {
      return 1;
   }

   public void setProperty(int index, Object obj) {
   }

   public Object getProperty(int index) {
      return null;
   }

   public int getPropertyCount() {
      return 0;
   }

   public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
   }
}
