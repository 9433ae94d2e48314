/*
 * An empty marker interface with no methods to implement.
 */
package com.belrevex.open.fastaccess.channel;

public interface BindPhoneCallback {

}
