/*
 * Checks in the background whether a newer release exists: the constructor starts the thread only
 * when hostname, product name and callback are all non-null, and run fetches the product's version
 * record over HTTP port 80, reads it into a StreamTable and reports the result to the callback.
 */
package com.welvevia.util;

import java.net.URLEncoder;
import java.util.Enumeration;

public class VersionVerifier extends Thread{
	private String hostname;
	private String productName;
	private VersionVerifierCallback callback;
	String[] newFeatures=new String[0];
	
	double newVersion=0, thisVersion=0;
	String message="";
	public void run(){
		try{
			final String browser = HTTPCommunicator.getPageForRef(hostname, 80, "/products/versions/"+URLEncoder.encode(productName));
			final StreamTable table=new StreamTable();
			table.readFrom(browser);
			//parse whether user should update
			//parse update message
			newVersion=new Double((String)table.get("current_version")).doubleValue();
			// Only a strictly higher current_version counts as newer; an equal one, e.g. 1.5
			// against 1.5, reports the user as current.
			if(newVersion>thisVersion){
				final String message=(String)table.get("message");
				final String desc=(String)table.get("version_description");
				final StreamVector vector=(StreamVector)table.get("new_features");
				int count=0;
				newFeatures=new String[vector.size()];
				
				for(final Enumeration enumeration=vector.elements(); enumeration.hasMoreElements();){
					newFeatures[count]=""+enumeration.nextElement();
					count++;
				}
				
				callback.userHasOldVersion(message, desc, newFeatures);
			}else{
				callback.userHasCurrentVersion();
			}
		}catch(Exception e){
			callback.errorCheckingVersion(e.toString());
		}
	}
	public VersionVerifier(final String hostname, final String productName, final VersionVerifierCallback callback, final double thisVersion){
		this.hostname=hostname;
		this.thisVersion=thisVersion;
		this.productName=productName;
		this.callback=callback;
		if(this.hostname!=null && this.productName!=null && this.callback!=null){
			start();
		}
	}
}
