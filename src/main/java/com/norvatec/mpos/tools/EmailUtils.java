/*
 * Sends one HTML email through the SMTP server described by an SmtpParameter and reports the
 * outcome as a map instead of throwing. init must store the code message bundle first, because the
 * failure path reads the SEND_EMAIL_FAILS label from it. A success map holds only responseCode
 * "000". A failure map holds the SEND_EMAIL_FAILS code and its label, and the exception is logged
 * at SEVERE.
 */
package com.norvatec.mpos.tools;

import com.norvatec.mpos.bean.SmtpParameter;

import java.util.HashMap;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class EmailUtils
{
	private static ResourceBundle codeMsg= null;
	
	public static void init(ResourceBundle cMsg)
	{
	  codeMsg = cMsg;
	}
	
	public static HashMap<String,Object> send(SmtpParameter smtp, String to, String obj, String body, Logger log, Boolean lTestNetwork)
	{
		HashMap<String,Object> ret = new HashMap<>();
		try
		{
			// Diagnostic dump: the password is reported only as null or not null, and the body
			// only by its length.
			if(lTestNetwork)
			{
				log.info("  host : "+smtp.getHost());
				log.info("  port : "+smtp.getPort());
				log.info("  login : "+smtp.getLogin());
				log.info("  password : "+(smtp.getPassword()==null?"null":"not null"));
				log.info("  from : "+smtp.getSender());
				log.info("  to : "+to);
				log.info("  subject : "+obj);
				log.info("  body : "+body.length());
			}
			Properties props = new Properties();
			props.put("mail.smtp.host", smtp.getHost());
			props.put("mail.smtp.port", smtp.getPort());
      // JavaMail reads these values as milliseconds: 10 s to connect and 5 s for each socket read.
      props.put("mail.smtp.connectiontimeout", "10000");
      props.put("mail.smtp.timeout", "5000");
      Session session = null;
			// Port 25 sends without authentication. Any other port turns on SMTP AUTH and
			// STARTTLS, with login and password copied into final locals so the anonymous
			// Authenticator can return them.
			if(smtp.getPort()!=25)
			{
			  props.put("mail.smtp.auth", "true");
			  props.put("mail.smtp.starttls.enable", "true");
			  final String sLogin = smtp.getLogin();
			  final String sPassword = smtp.getPassword();
			  session = Session.getInstance(props, new javax.mail.Authenticator() 
					{
						protected PasswordAuthentication getPasswordAuthentication() 
						{ 
							return new PasswordAuthentication(sLogin, sPassword);
						}
					});
			} 
			else
			  session = Session.getInstance(props);
			
			Message message = new MimeMessage(session);
			
			if(smtp.getAlias() == null)
	      message.setFrom(new InternetAddress(smtp.getSender())); //Expéditeur
	    else
	      message.setFrom(new InternetAddress(smtp.getSender(), smtp.getAlias())); //Expéditeur
			// InternetAddress.parse accepts a comma-separated list, so to may name several
			// recipients; a malformed address throws and ends in the failure branch.
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to)); //Destinataire
			
			message.setSubject(obj); //Sujet
			message.setContent(body, "text/html; charset=utf-8"); //Envoi du contenu (html)
			Transport.send(message);
			ret.put("responseCode", "000");
		}
		catch (Exception e)
		{
      log.log(Level.SEVERE, e.getMessage(), e);
      ret.put("responseCode", ErrorDefinition.SEND_EMAIL_FAILS.getStringCode());
      ret.put("responseLabel", codeMsg.getString(ErrorDefinition.SEND_EMAIL_FAILS.getStringCode()));
		}
		return ret;
	}
}
