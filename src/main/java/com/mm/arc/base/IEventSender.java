/*
 * Sends an event code and Bundle from a fragment to its host.
 */
package com.mm.arc.base;

import android.os.Bundle;

public interface IEventSender
{
    public void sendToActivity(int eventId, Bundle data);
}
