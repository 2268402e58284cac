/*
 * Single-method callback through which Module.execute delivers its answer.
 */
package com.eq4096.up.core;

/**
 * Answer of Module.execute. A success of 0 means success, any other value an error.
 */
public interface callback_interface {
	public void callback_fun(Object result, int success);
}
