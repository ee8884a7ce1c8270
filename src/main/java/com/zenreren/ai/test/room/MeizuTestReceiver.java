/*
 * A push receiver that inherits all behavior from MeizuPushReceiver unchanged.
 */
package com.zenreren.ai.test.room;

import org.android.agoo.mezu.MeizuPushReceiver;

public class MeizuTestReceiver extends MeizuPushReceiver {
    }
