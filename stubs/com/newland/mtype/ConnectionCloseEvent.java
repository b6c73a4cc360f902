/* Stand-in for the card reader vendor SDK (com.newland.*), which cannot be had: see com.newland.me.ME3xDriver. */
package com.newland.mtype;

/** The reader closed the connection. */
public class ConnectionCloseEvent {
}
