// Stand-in for the OpenFeint service's User (the service and its SDK can't be had here).
// Written from this project's callers only: a score's player name.
package com.openfeint.api.resource;

public class User {
	public String name;
	
	public User(String name) {
		this.name = name;
	}
}
