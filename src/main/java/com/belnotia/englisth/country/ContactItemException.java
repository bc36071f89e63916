/*
 * Checked exception for contact-item errors, with or without a message.
 */
package com.belnotia.englisth.country;

public class ContactItemException extends Exception {
	
	public ContactItemException(){
		super();
	}
	
	public ContactItemException(String message){
		super(message);
	}
}
