/*
 * Callback interface through which a listener is handed the Channel that changed.
 */
package com.zentevia.interfaces;

import com.zentevia.objects.Channel;

public interface ChannelListener {
    public void channelChanged(Channel channel);
}
