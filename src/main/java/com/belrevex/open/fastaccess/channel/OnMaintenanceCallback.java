/*
 * Called with a single message string for a maintenance notice.
 */
package com.belrevex.open.fastaccess.channel;

public interface OnMaintenanceCallback {

	public void onMaintenance(String message);

}
