package com.dalrador.android.fcgeneral;

// Unchecked exception used throughout this library:
public class FCException extends RuntimeException {
	/**
	 * Fixed serial ID for this serializable exception type.
	 */
	private static final long serialVersionUID = 7363933175000367362L;

	public FCException( String message ) {
		super( message );
	}
}
