/*
 * Receiver subclass that adds no members, so all of its behaviour is inherited from the push
 * receiver it extends.
 */
package com.mirelor.service.receiver;

import org.android.agoo.mezu.MeizuPushReceiver;

public class MeizuTestReceiver extends MeizuPushReceiver {
}
