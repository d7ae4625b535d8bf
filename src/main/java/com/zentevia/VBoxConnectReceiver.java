/*
 * Subclasses the library's VBoxReceiver with its three scheduling hooks, and every override here
 * has an empty body.
 */
package com.zentevia;

import android.content.Context;

import com.ralverio.connect.VBoxReceiver;

public class VBoxConnectReceiver extends VBoxReceiver
{
    @Override
    protected void schedulePeriodicSync(Context context)
    {
    
    }
    
    @Override
    protected void scheduleShowDeviceSelection(Context context)
    {
    
    }
    
    @Override
    protected void requestImmediateSync(Context context)
    {
    
    }
}
