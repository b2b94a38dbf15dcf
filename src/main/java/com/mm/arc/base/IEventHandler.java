/*
 * Receives events that fragments send to their host activity.
 */
package com.mm.arc.base;

import android.os.Bundle;

public interface IEventHandler
{
    public void handleFragmentEvent(int eventId, Bundle data);
}
