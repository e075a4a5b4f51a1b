/*
 * Pins the server's TLS certificates: each certificate in the presented chain needs its public-key
 * SHA-256 hash, Base64-encoded, in validPins and its lowercased subject name in validCN. Only then
 * is the chain handed to the platform's default X509 trust manager for normal validation. The
 * constructor finds that default manager once, and client checks and accepted issuers go straight
 * to it.
 */
package com.norvatec.mpos.tools;

import android.util.Base64;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class SPwebX509TrustManager implements X509TrustManager
{
    // Empreintes SHA-256 (Base64) des cles publiques acceptees
    private static List<String> validPins = Arrays.asList(
                    "yUZX46uNTHF69doC88KoCtSK7MPEWrFMwR6whAAY8gE=",
                    "WGJkyYjx1QMdMe0UqlyOKXtydPDVrk7sl2fV+nNm1r4=",
                    "x4QzPSC810K5/cMjb05Qm4k3Bw5zBn4lTdO/nEW/Td4=",
                    "wv4jMY4pjUojoZetKd2uYPlMRv5SUU66ule5McSq784="
                );

    /**
     * Entries must equal the whole subject name as getName() prints it (comma-separated, no
     * spaces), lowercased, so attribute order counts.
     */
    private static List<String> validCN = Arrays.asList(
                    "cn=*.terminal-eu.example,ou=gandi standard wildcard ssl,ou=domain control validated",
                    "cn=*.terminal-com.example,ou=gandi standard wildcard ssl,ou=domain control validated",
                    "cn=gandi standard ssl ca 2,o=gandi,l=paris,st=paris,c=fr",
                    "cn=usertrust rsa certification authority,o=the usertrust network,l=jersey city,st=new jersey,c=us"
    );

    private X509TrustManager x509TrustManager = null;
    private Logger logger = Logger.getLogger("WinPayment");
    
    public SPwebX509TrustManager(TLSSocketFactory tls) throws NoSuchAlgorithmException, KeyStoreException, Exception { 

    	logger.info("  Creating SPwebX509TrustManager ...");
    	
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the system's default trusted certificates.
        factory.init((KeyStore) null);

        // The first X509TrustManager found is kept; if none exists the constructor throws rather
        // than leave the delegate null.
        for (TrustManager trustManager : factory.getTrustManagers()) 
        {
            if (trustManager instanceof X509TrustManager) 
            {
                x509TrustManager = (X509TrustManager) trustManager;
                return;
            }
        }        
        throw new Exception("Couldn't initialize SPwebX509TrustManager");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException 
    {
        x509TrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException 
    {
    	// With fewer than two certificates the chain is refused, even when a lone leaf's key is
    	// pinned.
    	if (chain == null || chain.length < 2) 
    	{
    		throw new CertificateException("Certificate pinning failure\n chain==null or chain.length < 2");
    	}

    	// Every certificate must pass both checks, and the first mismatch throws.
    	for (int i=0; i< chain.length; i++)
    	{
    		String pin = null;
    		MessageDigest md;
    		byte[] publicKey;
        
    		// The hash covers the encoded public key, not the whole certificate, so a reissued
    		// certificate keeps its pin if its key is unchanged.
    		publicKey = chain[i].getPublicKey().getEncoded();
        
    		try 
    		{
    			md = MessageDigest.getInstance("SHA-256");
    			// NO_WRAP keeps the Base64 text on one line with no trailing newline, as the exact
    			// list lookup requires.
    			pin = Base64.encodeToString(md.digest(publicKey), Base64.NO_WRAP);
    		} 
    		catch (NoSuchAlgorithmException e) 
    		{
    			throw new CertificateException("Certificate pinning failure\n  NoSuchAlgorithmException");
    		}
        
    		String certInfo = "    sha256/"+pin+" : "+chain[i].getSubjectDN().toString()+"\n";
    		if (!validPins.contains(pin)) 
    		{
    			throw new CertificateException("Certificate pinning failure\n  Peer certificate chain:\n" + certInfo);
    		}
    		
			String commonName = chain[i].getSubjectX500Principal().getName().toLowerCase();	
    		if (!validCN.contains(commonName))
    		{
    			throw new CertificateException("Certificate pinning failure\n  Commun Name:\n" + chain[0].getSubjectX500Principal().getName());
    		}
    	}
    	// Dates, signatures and trust anchors are still checked here after pinning, and any
    	// failure propagates.
    	x509TrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() 
    {
        return x509TrustManager.getAcceptedIssuers();
    }
}
