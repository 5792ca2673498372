// Stand-in for com.vivo.push.model.UPSNotificationMessage (vivo push SDK, not served): a clicked
// vivo notification; the app only receives it as a parameter.
package com.vivo.push.model;

public class UPSNotificationMessage {
}
