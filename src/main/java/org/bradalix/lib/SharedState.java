/*
 * Pairs a volatile int flag with a plain, non-volatile string value.
 */
package org.bradalix.lib;

public class SharedState
{
	public volatile int flag;
	public String value;
}
